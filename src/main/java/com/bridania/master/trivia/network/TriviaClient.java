/*
 * Downloads trivia questions from the game server on a background task and caches them in a static
 * list. retrieveTrivia builds the request URL from the global and active-app preferences and
 * parses the JSON "Questions" array into Question objects. It replaces the cache only when a whole
 * response parses. It then reports through RetrievalCallback, passing whatever the cache holds at
 * that moment. getQuestions and getCachedQuestions both read that same shared field.
 */
package com.bridania.master.trivia.network;

import android.os.AsyncTask;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.trivia.model.Question;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TriviaClient {
    /**
     * Shared cache, null until the first successful retrieval; retrieveTrivia swaps in a newly
     * built list rather than adding to the old one.
     */
    public static List<Question> questions;

    public static List getCachedQuestions() {
        return questions;
    }

    public interface RetrievalCallback {
        public void onFailure(List<Question> questions);

        public void onSuccess(boolean fromServer, List<Question> questions);
    }

    public static final List<Question> getQuestions() {
        return questions;
    }

    public static final void retrieveTrivia(final TriviaClient.RetrievalCallback retrievalCallback) {
        Utils.executeSafely(new AsyncTask() {
            @Override
            public Boolean doInBackground(Object... params) {
                Boolean success;
                HttpClient client = new DefaultHttpClient(Utils.getHttpConnectionParams());
                try {
                    // Example shape: gameHost + "/api/Game.svc/questions/" + appId, with "?loc=" +
                    // the best-match language appended only for localized packages.
                    HttpGet request = new HttpGet(PreferencesFactory.getGlobalPreferences().getGameHost() + "/api/Game.svc/questions/" + PreferencesFactory.getGlobalPreferences().getActiveAppId()
                            + (PreferencesFactory.getActiveAppPreferences().isLocalizedPackage() ? "?loc=" + LanguageUtils.getBestMatchLanguage() : ""));
                    HttpResponse response = client.execute(request);
                    if(response.getStatusLine().getStatusCode() == 200) {
                        JSONObject json = new JSONObject(Utils.interpretServerResponse(response));
                        // Questions are gathered in a local list and published at the end, so an
                        // exception partway through the array leaves the previous cache untouched.
                        List<Question> parsed = new ArrayList();
                        JSONArray questionArray = json.getJSONArray("Questions");
                        for (int i = 0; i < questionArray.length(); ++i) {
                            Question question = Question.parseQuestion(questionArray.getJSONObject(i));
                            // Entries for which parseQuestion returns null are dropped rather than
                            // failing the whole response.
                            if (question != null) {
                                parsed.add(question);
                            }
                        }
                        questions = parsed;
                        success = true;
                    }
                    else {
                        success = false;
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                    success = false;
                }
                return success;
            }

            @Override
            public void onPostExecute(Object result) {
                Boolean success = (Boolean) result;
                super.onPostExecute(success);
                // doInBackground assigns success on every path, so result is always a Boolean. On
                // failure the callback still receives the previous cache, which is null if no
                // fetch has succeeded yet.
                if(success != false) {
                    retrievalCallback.onSuccess(true, TriviaClient.getCachedQuestions());
                }
                else {
                    retrievalCallback.onFailure(TriviaClient.getCachedQuestions());
                }
            }
        });
    }
}
