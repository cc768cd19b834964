/*
 * A single callback; the host decides how the lineup is shown.
 */
package com.bridania.master.lineup.schedule;

/**
 * Implemented by the activity that hosts MyScheduleFragment: the empty schedule's lineup button
 * asks it to show the lineup.
 */
public interface ScheduleCallback {

    void onClickLineup();
}
