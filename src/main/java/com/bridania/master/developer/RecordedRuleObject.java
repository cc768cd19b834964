/*
 * A plain holder, filled from one recorded_rules row by RecordedRuleObjectDao.getAll and read by
 * the logs list.
 */
package com.bridania.master.developer;

/**
 * One firing of a presence rule, kept for the developer view: the rule, whether the device entered
 * or left its place, when (ms) and the beacon signal strength (0 for a geofence).
 */
public class RecordedRuleObject {

    public long mRuleId;
    public String mRuleName;
    public String mRuleType;
    public boolean mEnter;
    public long mTime;
    public int mRssi;
}
