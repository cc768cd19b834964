/*
 * There are no setters, so values arrive through the public fields, and any the form leaves out
 * stay null.
 */
package com.bridania.master.form.models;

/**
 * The form's header item ("BigHeader" or "SmallHeader"): title, description and an optional
 * sponsor image that links to the sponsor's page.
 */
public class Header {
    public String mTitle;
    public String mDescription;
    public String mSponsorImage;
    public String mSponsorUrl;

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getSponsorImage() {
        return mSponsorImage;
    }

    public String getSponsorUrl() {
        return mSponsorUrl;
    }
}
