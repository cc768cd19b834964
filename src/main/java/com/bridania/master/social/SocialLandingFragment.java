/*
 * Shows a social-links page in two sections, one for account pages and one for hashtags, built
 * from the active social preferences. onCreateView inflates the layout. onViewCreated checks which
 * values are non-empty, builds a row for each through createSocialItem, and appends each row
 * followed by a 1 dp separator; a section with nothing configured is hidden. Tapping a row logs a
 * socials analytics event, then opens the given app URI when the platform's app is installed,
 * opens the web URL through ACTION_VIEW for Spotify, or otherwise opens WebActivity. onResume logs
 * a screen view.
 */
package com.bridania.master.social;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class SocialLandingFragment extends BaseFragment{

    public final RelativeLayout createSocialItem(int iconResId, final String title, final String username, final String appUri, final String webUrl, final String platform, final boolean hasNativeApp){
        // Inflating with a null root ignores the layout params on the XML root, so the row takes
        // the default params of the LinearLayout it is added to.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.social_landing_item, null, false);

        FestImageView iconImageView = (FestImageView) view.findViewById(R.id.social_icon);
        TextView titleTextView = (TextView) view.findViewById(R.id.title_text);
        TextView userNameTextView = (TextView) view.findViewById(R.id.hashtag_text);

        iconImageView.setImageResource(iconResId);
        titleTextView.setText(title);
        userNameTextView.setText(username);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_main));
                bundle.putString(getString(R.string.analytics_param_key_platform), platform);

                AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_socials), bundle);

                // The branch order matters: an installed native app wins over everything else.
                // Spotify is recognised by its platform string matching R.string.spotify.
                if (hasNativeApp) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(appUri));
                    startActivity(intent);
                } else if (platform.equals(getString(R.string.spotify))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(webUrl));
                    startActivity(intent);
                } else {
                    // Other platforms without their app open inside WebActivity, with the URL and
                    // the row title as extras.
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("webview_url", webUrl);
                    intent.putExtra("title_string", title);
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.social_section, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout socialPagesLayout = (LinearLayout) view.findViewById(R.id.social_pages_layout);
        LinearLayout socialHashtagsLayout = (LinearLayout) view.findViewById(R.id.social_hashtags_layout);

        // Each flag is true when its preference string is non-empty. These getters must not return
        // null, because equals is called on the result.
        boolean hasInstagram = !PreferencesFactory.getActiveSocialPreferences().getInstagramUsername().equals("");
        boolean hasFacebook = !PreferencesFactory.getActiveSocialPreferences().getFacebookUserName().equals("");
        boolean hasSnapchat = !PreferencesFactory.getActiveSocialPreferences().getSnapchatUsername().equals("");
        boolean hasTwitter = !PreferencesFactory.getActiveSocialPreferences().getTwitterAtName().equals("");
        boolean hasSpotifyURL = !PreferencesFactory.getActiveSocialPreferences().getSpotifySocialUrl().equals("");
        boolean hasSpotifyDisplayName = !PreferencesFactory.getActiveSocialPreferences().getSpotifyDisplayName().equals("");
        boolean hasSpotifyDeepLinkURL = !PreferencesFactory.getActiveSocialPreferences().getSpotifyDeepLinkUrl().equals("");
        // YouTube needs both a username and a channel URL.
        boolean hasYoutube = !PreferencesFactory.getActiveSocialPreferences().getYoutubeUsername().equals("") && !PreferencesFactory.getActiveSocialPreferences().getYoutubeChannelUrl().equals("");


        // The pages section is hidden only when no platform qualifies. Spotify counts only when
        // its URL, display name and deep link are all set, the same test used before its row is
        // built.
        if(!hasInstagram && !hasFacebook && !hasSnapchat && !hasTwitter && !hasYoutube && !(hasSpotifyURL && hasSpotifyDisplayName && hasSpotifyDeepLinkURL)) {
            socialPagesLayout.setVisibility(View.GONE);
        }

        ///////////SocialPages
        LinearLayout linearLayout = (LinearLayout) socialPagesLayout.findViewById(R.id.social_pages_layout);
        // The linearLayout lookup just above searches socialPagesLayout for its own id, which
        // returns socialPagesLayout itself, so rows are appended directly to it in the order
        // listed here.
        List<RelativeLayout> socialViewList = new ArrayList<>();

        View separatorLine;

        if(hasInstagram){
            final String platform = getString(R.string.instagram);
            // The page URL is used for the web and the URI for the native app, both ending in the
            // username. The subtitle shows the username with an @ prefix.
            final String webUrl = getString(R.string.base_instagram_page_url) + PreferencesFactory.getActiveSocialPreferences().getInstagramUsername();
            final String webUri = getString(R.string.base_instagram_page_uri) + PreferencesFactory.getActiveSocialPreferences().getInstagramUsername();
            final boolean hasNativeApp = Utils.isAppInstalled(getContext(), getString(R.string.instagram_package_name));

            RelativeLayout instagramView = createSocialItem(R.drawable.instagram_ic, getString(R.string.instagram), "@" + PreferencesFactory.getActiveSocialPreferences().getInstagramUsername(), webUri, webUrl, platform, hasNativeApp);
            socialViewList.add(instagramView);
        }

        if(hasFacebook){
            final String platform = getString(R.string.facebook);
            // Facebook links use the page ID, while hasFacebook tests only the user name, which is
            // shown as the subtitle.
            final String webUrl = getString(R.string.base_facebook_page_url) + PreferencesFactory.getActiveSocialPreferences().getFacebookPageID();
            final String webUri = getString(R.string.base_facebook_page_uri) + PreferencesFactory.getActiveSocialPreferences().getFacebookPageID();
            final boolean hasNativeApp = Utils.isAppInstalled(getContext(), getString(R.string.facebook_package_name));

            RelativeLayout facebookView = createSocialItem(R.drawable.facebook_social_ic, getString(R.string.facebook), PreferencesFactory.getActiveSocialPreferences().getFacebookUserName(), webUri, webUrl, platform, hasNativeApp);
            socialViewList.add(facebookView);
        }

        if(hasSnapchat){
            final String platform = getString(R.string.snapchat);
            // The Snapchat web URL is the bare base string with no username. Only the app URI gets
            // the username appended.
            final String webUrl = getString(R.string.base_snapchat_page_url);
            final String webUri = getString(R.string.base_snapchat_page_uri) + PreferencesFactory.getActiveSocialPreferences().getSnapchatUsername();
            final boolean hasNativeApp = Utils.isAppInstalled(getContext(), getString(R.string.snapchat_package_name));
            RelativeLayout snapchatView = createSocialItem(R.drawable.snapchat_ic, getString(R.string.snapchat), PreferencesFactory.getActiveSocialPreferences().getSnapchatUsername(), webUri, webUrl, platform, hasNativeApp);
            socialViewList.add(snapchatView);
        }

        if(hasTwitter){
            final String platform = getString(R.string.twitter);
            final String webUrl = getString(R.string.base_twitter_page_url) + PreferencesFactory.getActiveSocialPreferences().getTwitterAtName();
            final boolean hasNativeApp = Utils.isAppInstalled(getContext(), getString(R.string.twitter_package_name));
            // Twitter passes the web URL as both the app URI and the web URL, so the native branch
            // opens that URL with ACTION_VIEW.
            RelativeLayout twitterView = createSocialItem(R.drawable.twitter_ic, getString(R.string.twitter), "@" + PreferencesFactory.getActiveSocialPreferences().getTwitterAtName(), webUrl, webUrl, platform, hasNativeApp);
            socialViewList.add(twitterView);
        }
        
        if(hasYoutube){
            final String platform = getString(R.string.youtube);
            final String webUrl = PreferencesFactory.getActiveSocialPreferences().getYoutubeChannelUrl();
            final boolean hasNativeApp = Utils.isAppInstalled(getContext(), getString(R.string.youtube_package_name));
            RelativeLayout youtubeView = createSocialItem(R.drawable.youtube_ic, getString(R.string.youtube), PreferencesFactory.getActiveSocialPreferences().getYoutubeUsername(), webUrl, webUrl, platform, hasNativeApp);
            socialViewList.add(youtubeView);
        }

        if(hasSpotifyURL && hasSpotifyDisplayName && hasSpotifyDeepLinkURL){
            final String platform = getString(R.string.spotify);
            final String webUrl = PreferencesFactory.getActiveSocialPreferences().getSpotifySocialUrl();
            final String deepLinkUrl = PreferencesFactory.getActiveSocialPreferences().getSpotifyDeepLinkUrl();
            final boolean hasNativeApp = Utils.isAppInstalled(getContext(), getString(R.string.spotify_package_name));
            // The Spotify deep link serves as the app URI, and the social URL as the web fallback.
            RelativeLayout spotifyView = createSocialItem(R.drawable.spotify_social_ic, getString(R.string.spotify), PreferencesFactory.getActiveSocialPreferences().getSpotifyDisplayName(), deepLinkUrl, webUrl, platform, hasNativeApp);
            socialViewList.add(spotifyView);
        }

        // Every row, including the last, is followed by a separator.
        for(int i = 0; i < socialViewList.size(); i++){
            linearLayout.addView(socialViewList.get(i));
            separatorLine = new View(getContext());

            float scale = getResources().getDisplayMetrics().density;

            // The separator is 1 dp tall, converted to pixels by density and truncated. For
            // example, density 2.625 gives 2 px.
            int height = (int) (1 * scale);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height
            );

            separatorLine.setLayoutParams(params);
            // A fixed light gray, independent of the theme.
            separatorLine.setBackgroundColor(Color.parseColor("#eeeeee"));

            linearLayout.addView(separatorLine);
        }

        ///////////SocialHashtags
        boolean hasInstagramHashtag = !PreferencesFactory.getActiveSocialPreferences().getInstagramHashTag().equals("");
        // The hashtags section follows the same pattern: hide it when neither hashtag is set, then
        // add rows with separators.
        boolean hasTwitterHashtag = !PreferencesFactory.getActiveSocialPreferences().getTwitterHashName().equals("");

        if(!hasInstagramHashtag && !hasTwitterHashtag){
            socialHashtagsLayout.setVisibility(View.GONE);
        }

        // As in the pages section, this lookup returns socialHashtagsLayout itself.
        LinearLayout linearLayout2 = (LinearLayout) socialHashtagsLayout.findViewById(R.id.social_hashtags_layout);
        List<RelativeLayout> socialHashtagViewList = new ArrayList<>();

        if(hasInstagramHashtag){
            final String platform = getString(R.string.instagram);
            final String webUrl =  getString(R.string.base_instagram_hashtag_url) + PreferencesFactory.getActiveSocialPreferences().getInstagramHashTag();
            final String webUri =  getString(R.string.base_instagram_hashtag_uri) + PreferencesFactory.getActiveSocialPreferences().getInstagramHashTag();
            final boolean hasNativeApp = Utils.isAppInstalled(getContext(), getString(R.string.instagram_package_name));

            // Hashtag rows show "#" plus the tag as the title and an empty subtitle.
            RelativeLayout instagramHashtagView = createSocialItem(R.drawable.instagram_ic, "#" + PreferencesFactory.getActiveSocialPreferences().getInstagramHashTag(), "", webUri, webUrl, platform, hasNativeApp);
            socialHashtagViewList.add(instagramHashtagView);
        }

        if(hasTwitterHashtag){
            final String platform = getString(R.string.twitter);
            final String webUrl =  getString(R.string.base_twitter_hashtag_url) + PreferencesFactory.getActiveSocialPreferences().getTwitterHashName();
            final boolean hasNativeApp = Utils.isAppInstalled(getContext(), getString(R.string.twitter_package_name));

            // As with the Twitter page row, the web URL is passed as both the app URI and the web
            // URL.
            RelativeLayout twitterHashtagView = createSocialItem(R.drawable.twitter_ic, "#" + PreferencesFactory.getActiveSocialPreferences().getTwitterHashName(),"", webUrl, webUrl, platform, hasNativeApp);
            socialHashtagViewList.add(twitterHashtagView);
        }

        for(int i = 0; i < socialHashtagViewList.size(); i++){
            linearLayout2.addView(socialHashtagViewList.get(i));
            separatorLine = new View(getContext());

            float scale = getResources().getDisplayMetrics().density;

            int height = (int) (1 * scale);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height
            );

            separatorLine.setLayoutParams(params);
            separatorLine.setBackgroundColor(Color.parseColor("#eeeeee"));

            linearLayout2.addView(separatorLine);
        }

    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Logs a social screen view each time the fragment resumes.
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_social));
    }
}
