/*
 * Declares an activity that adds nothing to what BaseActivity provides.
 */
package com.fenverio.aspen.fish;

import com.bridania.master.base.BaseActivity;

public class FanScanCameraActivity extends BaseActivity
{
}
