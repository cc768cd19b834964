/*
 * Links form preferences with asynchronous form loading. The static helpers read the active app id
 * and read or record completed form ids in the active app's preferences. FormLoadTask fetches the
 * form JSON through FileFetcher.getJsonFile off the main thread, parses it with a new FormParser,
 * and passes the result to its listener on the main thread. That result is null on any failure.
 */
package com.bridania.master.form;

import android.content.Context;
import android.os.AsyncTask;

import com.bridania.master.filefetcher.AssetFile;
import com.bridania.master.filefetcher.FileFetcher;
import com.bridania.master.form.models.Form;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.LanguageUtils;

public class FormUtils {

    public static int getActiveAppId2() {
        return PreferencesFactory.getGlobalPreferences().getActiveAppId();
    }

    /**
     * Completion is stored per active app, so the same form id can be completed in one app and
     * open in another.
     */
    public static boolean hasCompletedForm(int formId) {
        return PreferencesFactory.getActiveAppPreferences().hasCompletedForm(formId);
    }

    public static void setCompletedForm(int formId) {
        PreferencesFactory.getActiveAppPreferences().setCompletedFormId(formId);
    }

    public static class FormLoadTask extends AsyncTask<Void, Void, Form> {

        public interface FormLoadListener {
            void onPostLoad(Form form);
        }

        public FormLoadListener listener;
        public AssetFile assetFile = new AssetFile();
        public Context context;
        public String assetsFolder;
        public String s3FolderName;

        /**
         * The S3 folder is always "forms", whatever assetsFolder is passed. The language is picked
         * once, at construction.
         */
        public FormLoadTask(Context context, String assetsFolder, String assetFileName, int appId, FormLoadListener listener) {
            this.context = context;
            this.assetsFolder = assetsFolder;
            this.s3FolderName = "forms";
            assetFile.setAppId(appId);
            assetFile.setFileName(assetFileName);
            assetFile.setAssetsFolder(this.assetsFolder);
            assetFile.setS3FolderName(this.s3FolderName);
            assetFile.setLanguageCode(LanguageUtils.getBestMatchLanguage());
            this.listener = listener;
        }

        @Override
        public Form doInBackground(Void... args) {
            Form form = null;
            // Runs on a background thread because getJsonFile may download and read files. A null
            // result skips parsing and reaches the listener as null.
            String json = FileFetcher.getJsonFile(context, assetFile);

            if (json != null) {
                FormParser formParser = new FormParser();
                form = formParser.parseJson(json);
            }

            return form;
        }

        @Override
        public void onPostExecute(Form form) {
            // Called on the main thread, so the listener can update views directly.
            listener.onPostLoad(form);
        }
    }


}
