/*
 * A mutable holder for one search index row: setters fill it, and the SearchResultItem getters
 * expose it to result lists. mWords has a getter and setter but is not part of SearchResultItem,
 * so code that sees only the interface cannot reach it.
 */
package com.bridania.master.search;

/**
 * A row of a search index: the words it is found by, its name (the key), the model type and id it
 * stands for, and its list image.
 */
public class SearchResult implements SearchResultItem {

    public String mWords;
    public String mKey;
    public String mType;
    public long mEntityId;
    public String mImage;

    public String getWords() {
        return mWords;
    }

    public void setWords(String words) {
        mWords = words;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    @Override
    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public long getEntityId() {
        return mEntityId;
    }

    public void setEntityId(long entityId) {
        mEntityId = entityId;
    }

    @Override
    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }
}
