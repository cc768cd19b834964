package com.bridania.master.api;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Singleton class meant to utilize Retrofit to make API calls
 *
 * In most cases make api calls using {@link #getService()} and {@link FestApiClientService} methods
 *
 * Call {@link #createModelFromJson(String, String)} if the api returns json that needs to be turned into a model
 */
@SuppressLint("CheckResult")
public class FestApiClient {
    public static final String TAG = "FestApiClient";

    public static FestApiClient instance;
    public static Retrofit retrofit;
    public static FestApiClientService service;

    public Cache httpCache;

    public FestApiClient() {
        // Responses are cached up to 10 MB in the app's "retrofit_cache" directory.
        File cacheDirectory = new File(ContextHelper.getApplicationContext().getCacheDir(), "retrofit_cache");

        httpCache = new Cache(cacheDirectory, 10 * 1024 * 1024);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        // Level NONE means the interceptor logs nothing.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(httpCache)
                .addInterceptor(logging)
                .build();

        // The scalars converter is added before Gson, so String bodies are passed through as raw
        // text and other types go to Gson.
        retrofit = new Retrofit.Builder()
                .baseUrl(PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/")
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Not synchronized, unlike DataFetcher, so two threads here at once may each build a client.
     */
    public static FestApiClient getInstance() {
        if (instance == null) {
            instance = new FestApiClient();
        }

        return instance;
    }

    /**
     * Clears the http cache
     */
    public void clearCache() {
        try {
            if (httpCache != null) httpCache.evictAll();
        } catch (Exception e) {
            //DO NOTHING
        }
    }

    public FestApiClientService getService() {
        // The service is created lazily from the static retrofit, so the constructor must have run
        // first.
        if (service == null) service = retrofit.create(FestApiClientService.class);
        return service;
    }

    /**
     * Downloads a package zip
     * @param appId The app ID
     * @param loc The name of the locale to use
     * @return A RxJava2 Single which will observe the download api call
     */
    public Single<Response<String>> downloadPackage(int appId, String loc) {
        return requestPackage("packages", appId, null, loc);
    }

    /**
     * Downloads a package zip from packages-v2
     * @param appId The app ID
     * @param userToken The current user login token
     * @param loc The name of the locale to use
     * @return A RxJava2 Single which will observe the download api call
     */
    public Single<Response<String>> downloadV2Package(int appId, String userToken, String loc) {
        return requestPackage("packages-v2", appId, userToken, loc);
    }

    /**
     * Executes the package request using the packages endpoint
     * @param packageName The endpoint to request (@see {@link #downloadPackage(int, String) downloadPackage} & {@link #downloadV2Package(int, String, String) downloadV2Package}
     * @param appId The app ID
     * @param userToken The current user login token
     * @param loc The name of the locale to use
     * @return A RxJava2 Single which will observe the download api call
     */
    public final Single<Response<String>> requestPackage(String packageName, int appId, String userToken, String loc) {
        return getInstance().getService().downloadPackage("Fest.svc", packageName, appId, userToken, loc);
    }

    /**
     * Instantiates a model with the given json string
     * @param tableName Table name
     * @param jsonString model json
     * @return A RxJava2 Single
     */
    public Single<FestModel> createModelFromJson(String tableName, String jsonString) {
        FestModel model = null;
        FestApiModel apiModel;

        // A null string, a table with no FestApiModel or a null model gives a failed Single.
        if (jsonString != null && (apiModel = FestApiModel.getModel(tableName)) != null) {
            model = apiModel.deserialize(jsonString);
        }

        return model != null ? Single.just(model) : Single.error(new Exception());
    }

    /******************************************************************
     * Callback interfaces
     */

    public interface FestApiCallback {
        void onComplete(FestModel model);
    }

    public interface FestStringCallback {
        void onComplete(String data);
    }

    /******************************************************************
     * Api methods
     */

    /**
     * Fetches an item from the API and saves it to the app database.
     *
     * @param tableName the model type to fetch
     * @param itemID the id of the item to fetch
     * @param appId the app instance invoking this method
     * @param callback receives the saved model, or null
     */
    public void fetchAndSaveItem(final String tableName, long itemID, final int appId, final FestApiCallback callback) {
        JSONObject jsonObject = new JSONObject();

        try {
            // On a put failure the trace is printed and the request goes out with whatever fields
            // were already set.
            jsonObject.put("EntityId", itemID);
            jsonObject.put("AppId", appId);
            jsonObject.put("Udid", PreferencesFactory.getGlobalPreferences().getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // pull our token from our settings and put it in our POST header
        String festToken = PreferencesFactory.getGlobalPreferences().getTokenForAppId(appId);
        String postData = jsonObject.toString();

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", festToken);

        getInstance().getService().getFestItem("Fest.svc", tableName, headers, postData)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap((response) -> {
                // An empty body or the literal text "null" becomes an error, which the error
                // handler reports as null to the callback.
                if (response != null && !response.equals("null") && !response.isEmpty()) {
                    return createModelFromJson(tableName, response);
                }

                return Single.error(new Exception());
            })
            .subscribe(item -> {
                // A null item is reported to the callback and nothing is saved.
                if (item == null) {
                    callback.onComplete(null);
                } else {
                    // insert model
                    saveModel(item, appId);

                    // Save the address model if present.
                    if (tableName.equals("stage")) {
                        // For stage and mappin tables the attached address is saved as well; the
                        // casts depend on the table name matching the model type.
                        StageAddress address = ((Stage) item).getStageAddress();
                        if (address != null) {
                            saveModel(address, appId);
                        }
                    } else if (tableName.equals("mappin")) {
                        MapPinAddress address = ((POI) item).getMapPinAddress();
                        if (address != null) {
                            saveModel(address, appId);
                        }
                    }

                    callback.onComplete(item);
                }
            }, throwable -> callback.onComplete(null));
    }

    /**
     * Saves the given model to the given appId database
     * @param model The model to save
     * @param appId The app ID
     */
    public final void saveModel(FestModel model, int appId) {
        if (model != null) {
            // CONFLICT_IGNORE leaves an existing row with the same key unchanged, so a fetched
            // item never overwrites a stored one.
            DatabaseFactory.getAppDatabase(appId).insertWithOnConflict(model.getTableName(), model.getContentValues(new ContentValues()), SQLiteDatabase.CONFLICT_IGNORE);
        }
    }
}
