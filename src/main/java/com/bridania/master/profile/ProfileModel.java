/*
 * A read-only view of a profile-page model: identity through getId, getName and getType,
 * descriptive text, and one getter per social or web link. Implementations report missing fields
 * as either null or "", so callers must check for both.
 */
package com.bridania.master.profile;

/**
 * A model with a profile page: an artist, an event, a stage or a map pin. The profile and share
 * screens read these fields; a model returns null (or "") for what it does not have.
 */
public interface ProfileModel {

    long getId();

    String getName();

    /**
     * Lower case type used in share links, for example "artist" or "stage".
     */
    String getType();

    String getModelName();

    String getAbout();

    String getAddress();

    String getTwitter();

    String getFacebook();

    String getInstagram();

    String getSoundcloud();

    String getSpotify();

    String getVideo();

    String getWebsite();
}
