/*
 * A single callback by which a step asks its host to advance.
 */
package com.bridania.master.onboarding;

/**
 * Implemented by the host of an onboarding step; the step calls it when the user moves on.
 */
public interface OnboardingListener {
    void onClickNext();
}
