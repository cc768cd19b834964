/*
 * Turns form JSON into the Form held in the form field. parseJson reads the top-level keys and
 * passes the Sections array to parseSections, which routes each item by its Type string. Header,
 * terms and submit button items are stored on the form rather than in a section. Every other type
 * is resolved with FormItemType.valueOf and deserialized into a FormItem. Each parser fills a
 * single Form instance, and FormUtils creates a new parser for each load.
 */
package com.bridania.master.form;

import app.json.JsonMapper;

import com.bridania.master.form.models.Form;
import com.bridania.master.form.models.Header;
import com.bridania.master.form.models.Section;
import com.bridania.master.form.models.SubmitButton;
import com.bridania.master.form.models.TermsAndConditions;
import com.bridania.master.form.models.items.FormItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a JSON representation of a form and maps it to our internal Form model
 */
public class FormParser {
    public Form form = new Form();

    /**
     * Any exception, such as an unknown Type, a missing SectionId or Items, or bad item JSON,
     * stops the loop. The sections collected so far are returned and parseJson does not fail.
     */
    public final List<Section> parseSections(JSONArray sectionsJsonArray) {
        List<Section> sections = new ArrayList<>();
        List<TermsAndConditions> termsAndConditions = new ArrayList<>();

        try {
            for (int i = 0; i < sectionsJsonArray.length(); i++) {
                JSONObject sectionJsonObject = sectionsJsonArray.getJSONObject(i);

                String sectionId = sectionJsonObject.getString("SectionId");
                List<FormItem> items = new ArrayList<>();
                JSONArray itemsJsonArray = sectionJsonObject.getJSONArray("Items");
                boolean addSection = false;

                for (int j = 0; j < itemsJsonArray.length(); j++) {
                    JSONObject itemObject = itemsJsonArray.getJSONObject(j);

                    String type = itemObject.getString("Type");

                    switch (type) {
                        // Both header sizes map to the same Header. A later header item replaces
                        // an earlier one, and the same holds for a later submit button.
                        case "BigHeader":
                        case "SmallHeader":
                            Header header = JsonMapper.fromJson(itemObject.toString(), Header.class);
                            form.setHeader(header);
                            break;
                        case "TermsAndConditions":
                            TermsAndConditions conditions = JsonMapper.fromJson(itemObject.toString(), TermsAndConditions.class);
                            termsAndConditions.add(conditions);
                            break;
                        case "SubmitButton":
                            SubmitButton submitButton = JsonMapper.fromJson(itemObject.toString(), SubmitButton.class);
                            form.setSubmitButton(submitButton);
                            break;
                        default:
                            FormItemType formItemType = FormItemType.valueOf(type);
                            FormItem formItem = formItemType.deserializeJson(itemObject.toString());
                            items.add(formItem);
                            addSection = true;
                            break;
                    }
                }

                // Add the terms and conditions to the form
                form.setTermsAndConditions(termsAndConditions);

                // If the section has at least one form item, add the section
                if (addSection) {
                    // A section holding only headers, terms or buttons is dropped, e.g. a section
                    // with just a SubmitButton adds no Section. The section ids of dropped
                    // sections are lost.
                    Section section = new Section();
                    section.setSectionId(sectionId);
                    section.setFormItemList(items);
                    sections.add(section);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sections;
    }

    public Form parseJson(String json) {
        Form output = null;

        try {
            JSONObject formJson = new JSONObject(json);

            // AppFormId, ViewTitle and Sections are required and throw when missing. IsRequired
            // and IsResubmittable default to false, and ResubmitButtonTitle to null.
            int appformId = formJson.getInt("AppFormId");
            boolean isRequired = false;

            if (formJson.has("IsRequired")) {
                isRequired = formJson.getBoolean("IsRequired");
            }

            boolean resubmittable = false;
            if (formJson.has("IsResubmittable")) {
                resubmittable = formJson.getBoolean("IsResubmittable");
            }

            String resubmitButtonTitle = null;
            if (formJson.has("ResubmitButtonTitle")) {
                resubmitButtonTitle = formJson.getString("ResubmitButtonTitle");
            }
            String viewTitle = formJson.getString("ViewTitle");

            JSONArray sectionsJsonArray = formJson.getJSONArray("Sections");
            List<Section> sections = parseSections(sectionsJsonArray);

            form.setAppFormId(appformId);
            form.setRequired(isRequired);
            form.setResubmittable(resubmittable);
            form.setViewTitle(viewTitle);
            form.setResubmitButtonTitle(resubmitButtonTitle);
            form.setSectionList(sections);

            output = form;
        } catch (Exception e) {
            e.printStackTrace();
            form = null;
        }

        return output;
    }
}
