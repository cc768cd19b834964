/*
 * Plain holder of the values one asset file is found by. Callers such as the tab screen fill it
 * through its setters before handing it to the file fetcher. It has no defaults: unset strings are
 * null and the app id is zero.
 */
package com.bridania.master.filefetcher;

/**
 * Names one JSON asset file of an app: where it sits on the asset server (app id, optional S3
 * folder, language, file name) and in the bundled assets (assets folder).
 */
public class AssetFile {

    public int appId;
    public String fileName;
    public String languageCode;
    /**
     * The server folder is set separately from assetsFolder, even when both carry the same name.
     */
    public String s3FolderName;
    public String assetsFolder;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getS3FolderName() {
        return s3FolderName;
    }

    public void setS3FolderName(String s3FolderName) {
        this.s3FolderName = s3FolderName;
    }

    public String getAssetsFolder() {
        return assetsFolder;
    }

    public void setAssetsFolder(String assetsFolder) {
        this.assetsFolder = assetsFolder;
    }
}
