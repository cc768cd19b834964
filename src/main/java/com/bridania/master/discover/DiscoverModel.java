/*
 * Lets any model give a discover tile its type, title text and image address, so the tile needs
 * nothing else from it.
 */
package com.bridania.master.discover;

import com.bridania.master.modelcore.Model;

/**
 * A model shown as a tile on the discover screen: a title over an image.
 */
public interface DiscoverModel {

    Model.ModelType getModelType();

    String getDiscoverTitle();

    String getDiscoverImageUrl();
}
