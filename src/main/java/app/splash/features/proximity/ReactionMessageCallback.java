/*
 * Turns a retrieved live reaction into an on-site news item. It stores the message in the active
 * app's database, then raises a new-message notification with the same id. Failure, a null
 * reaction and a message whose text is "null" are ignored.
 */
package app.splash.features.proximity;

import android.content.ContentValues;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.util.TimeUtils;

public final class ReactionMessageCallback implements ProximityClient.LiveMsgRetrieverCallback {
    public final String feedSource;

    public ReactionMessageCallback(final String feedSource) {
        this.feedSource = feedSource;
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onSuccess(Reaction reaction) {
        // plainMessage must be non-null because equals is called on it, and the literal text
        // "null" counts as no message.
        if (reaction != null && !reaction.plainMessage.equals("null")) {
            // Store the reaction as a news item in the on-site feed
            long id = TimeUtils.getCurrentTime() + reaction.id;
            int activeAppId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
            News news = new News(id, reaction.plainMessage, reaction.richMessage, TimeUtils.getCurrentTime(), TimeUtils.getCurrentTime(), PreferencesFactory.getActiveAppPreferences().getOnSiteFeedTypeId(), "");
            ModelCore modelCore = ModelCore.getCore();
            modelCore.persistData(DatabaseFactory.getAppDatabase(activeAppId), News.LOADER.getTableName(), News.LOADER.getIdColumnName(), news.getContentValues(new ContentValues()));
            ProximityManager.notifyNewMessage(id, reaction.plainMessage, activeAppId);
        }
    }
}
