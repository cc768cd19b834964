/*
 * Gets the text of a JSON asset for an AssetFile from up to three sources: a download built from
 * the global assets URL, a cache file, and the copy bundled in the app's assets. getJsonFile tries
 * the download when Utils.hasNetwork reports a connection and caches what it gets; offline it
 * reads the cache instead. Either way it falls back to the bundled asset when the result is null
 * or empty. getCachedJsonFile never touches the network, and refreshJsonFile only downloads and
 * overwrites the cache.
 */
package com.bridania.master.filefetcher;

import android.content.Context;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import app.util.MessageBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileFetcher {

    public static String getCachedFileContent(Context context, AssetFile assetFile) {
        // The cache key joins app id, language code and file name with underscores, e.g. app 12,
        // "en" and "signup_form.json" give "12_en_signup_form.json". getJsonFile and
        // refreshJsonFile build the same key inline, so all three must change together.
        return Utils.getStringFromCacheFile(context, assetFile.getAppId() + "_" + assetFile.getLanguageCode() + "_" + assetFile.getFileName());
    }

    public static String getCachedJsonFile(Context context, AssetFile assetFile) {
        String cachedFileContent = getCachedFileContent(context, assetFile);

        if (cachedFileContent == null || cachedFileContent.isEmpty()) {
            cachedFileContent = getJsonFileFromAssets(context, assetFile);
        }

        return cachedFileContent;
    }

    public static String getJsonFile(Context context, AssetFile assetFile) {
        String filename = assetFile.getAppId() + "_" + assetFile.getLanguageCode() + "_" + assetFile.getFileName();
        String fileContent;

        if (Utils.hasNetwork(context)) {
            fileContent = downloadJsonFile(assetFile);

            // A null download leaves the existing cache untouched. An empty string is still
            // written here, unlike in refreshJsonFile, and then falls through to the bundled asset
            // below.
            if (fileContent != null) {
                Utils.saveToCacheFile(context, filename, fileContent);
            }
        } else {
            fileContent = getCachedFileContent(context, assetFile);
        }

        // When online, the cache is not read at all, so a null or empty download goes straight to
        // the bundled asset.
        if (fileContent == null || fileContent.isEmpty()) {
            fileContent = getJsonFileFromAssets(context, assetFile);
        }

        return fileContent;
    }

    public static String getJsonFileFromAssets(Context context, AssetFile assetFile) {
        BufferedReader reader = null;

        try {
            // The asset path is folder/appId/language/fileName, e.g.
            // "forms/12/en/signup_form.json". An IOException, such as a missing asset, is printed
            // and the method returns null.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetFile.getAssetsFolder() + File.separator + assetFile.getAppId() + File.separator + assetFile.getLanguageCode() + File.separator + assetFile.getFileName())));

            StringBuilder sb = new StringBuilder();
            String line;

            // readLine drops line terminators and lines are appended with no separator, so the
            // result is the file's lines joined end to end.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            try {
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the reader even after the return from inside the try.
            if
                    (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Downloads the file again and overwrites its cached copy; returns whether it was saved
     */
    public static boolean refreshJsonFile(Context context, AssetFile assetFile) {
        if (Utils.hasNetwork(context)) {
            String fileContent = downloadJsonFile(assetFile);

            // An empty download is not cached here. The returned flag is the result of the cache
            // write, not of the download.
            if (fileContent != null && !fileContent.isEmpty()) {
                return Utils.saveToCacheFile(context, assetFile.getAppId() + "_" + assetFile.getLanguageCode() + "_" + assetFile.getFileName(), fileContent);
            }
        }

        return false;
    }

    public static String downloadJsonFile(AssetFile assetFile) {
        InputStream inputStream;

        // With an S3 folder name the URL is base + appId/folder/language/fileName, e.g. base +
        // "12/forms/en/signup_form.json". Without one it is base + appId/fileName, with no
        // language segment. No separator is inserted between the base URL and the app id.
        if (assetFile.getS3FolderName() != null && !assetFile.getS3FolderName().isEmpty()) {
            inputStream = Utils.download(MessageBuilder.of(PreferencesFactory.getGlobalPreferences().getAssetsUrl())
                    .append(assetFile.getAppId()).append("/")
                    .append(assetFile.getS3FolderName()).append("/")
                    .append(assetFile.getLanguageCode()).append("/")
                    .append(assetFile.getFileName())
                    .toString());
        } else {
            inputStream = Utils.download(MessageBuilder.of(PreferencesFactory.getGlobalPreferences().getAssetsUrl())
                    .append(assetFile.getAppId()).append("/")
                    .append(assetFile.getFileName())
                    .toString());
        }

        String json = null;
        // A null stream yields null, which getJsonFile and refreshJsonFile both treat as a failed
        // download.
        if (inputStream != null) {
            json = Utils.streamToString(inputStream);
        }

        return json;
    }
}
