/*
 * Holds one Volley RequestQueue, built on first use with a disk cache in the app cache directory
 * and started at once. Requests get a tag so they can be cancelled as a group, and cache entries
 * are read or removed by keys of the form "appId:url".
 */
package com.bridania.master.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

public class DataFetcher {
	public static final String TAG = "DataFetcher";

	public static DataFetcher instance;
	public RequestQueue requestQueue;

	public static Context appContext;

	/** Singleton -- use {@link #getInstance(Context)} instead */
	public DataFetcher(Context context) {
		// Stored in a static field, so each construction replaces the context used by every later
		// cache call.
		appContext = context;
	}

	public static synchronized DataFetcher getInstance(Context context) {
		if (instance == null) {
			instance = new DataFetcher(context);
		}

		return instance;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// 5 * 1024 * 1024 is 5,242,880 bytes.
			Cache cache = new DiskBasedCache(appContext.getCacheDir(), 5 * 1024 * 1024); // 5 MB cap on cache
			Network network = new BasicNetwork(new HurlStack());
			// 8 is the number of network dispatcher threads.
			requestQueue = new RequestQueue(cache, network, 8);
			requestQueue.start();
		}

		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// Does nothing if no queue has been built yet, rather than creating one just to cancel.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	public Cache.Entry getURLFromCache(String url, int appId) {
		// For app 3 and url "u" the key is "3:u".
		String cacheKey = appId + ":" + url;
		return getRequestQueue().getCache().get(cacheKey);
	}

	public void removeFromCache(String url) {
		// Uses app id 0, giving the key "0:" followed by the url.
		removeFromCache(url, 0);
	}
	
	public void removeFromCache(String url, int appId) {
		if(getURLFromCache(url, appId) != null) {
		      String cacheKey =appId+":"+ url;
		      getInstance(appContext.getApplicationContext()).getRequestQueue().getCache().remove(cacheKey);
		}
	}

}
