/*
 * Plain mutable holder that the parser fills through its setters and the form screen reads through
 * its getters. It does no checks and sets no defaults, so an unset list or header stays null, the
 * id stays zero and both flags stay false. The getters return the held lists themselves, so
 * changes made through them change the form.
 */
package com.bridania.master.form.models;

import java.util.List;

/**
 * A form as FormParser reads it: its settings, header, sections of items, terms and submit
 * button.
 */
public class Form {
    public int mAppFormId;
    public boolean mRequired;
    public boolean mResubmittable;
    public String mViewTitle;
    public String mResubmitButtonTitle;
    public Header mHeader;
    public SubmitButton mSubmitButton;
    /**
     * A list, because a form can carry several terms items, each with its own text.
     */
    public List<TermsAndConditions> mTermsAndConditions;
    /**
     * Each section is one row, and the items in it share that row by their widths.
     */
    public List<Section> mSectionList;

    public int getAppFormId() {
        return mAppFormId;
    }

    public void setAppFormId(int appFormId) {
        mAppFormId = appFormId;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public void setRequired(boolean required) {
        mRequired = required;
    }

    public boolean isResubmittable() {
        return mResubmittable;
    }

    public void setResubmittable(boolean resubmittable) {
        mResubmittable = resubmittable;
    }

    public String getViewTitle() {
        return mViewTitle;
    }

    public void setViewTitle(String viewTitle) {
        mViewTitle = viewTitle;
    }

    public String getResubmitButtonTitle() {
        return mResubmitButtonTitle;
    }

    public void setResubmitButtonTitle(String resubmitButtonTitle) {
        mResubmitButtonTitle = resubmitButtonTitle;
    }

    public Header getHeader() {
        return mHeader;
    }

    public void setHeader(Header header) {
        mHeader = header;
    }

    public SubmitButton getSubmitButton() {
        return mSubmitButton;
    }

    public void setSubmitButton(SubmitButton submitButton) {
        mSubmitButton = submitButton;
    }

    public List<TermsAndConditions> getTermsAndConditions() {
        return mTermsAndConditions;
    }

    public void setTermsAndConditions(List<TermsAndConditions> termsAndConditions) {
        mTermsAndConditions = termsAndConditions;
    }

    public List<Section> getSectionList() {
        return mSectionList;
    }

    public void setSectionList(List<Section> sectionList) {
        mSectionList = sectionList;
    }
}
