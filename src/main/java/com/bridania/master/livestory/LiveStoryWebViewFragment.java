/*
 * Shows the live story page in a WebView, with overlays for no connection, bluetooth and location
 * state. onViewCreated binds the views, sets up the WebView and its client, and starts the first
 * load through loadOrShowOffline. The load builds a URL from the stored base, device id and user
 * token, saves it in user preferences and loads it. The client swaps the web view and the retry
 * layout on errors and page finishes, and it handles share and Facebook login links itself.
 * Permission results and every onResume refresh the overlays through updateStatusViews.
 */
package com.bridania.master.livestory;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.web.BaseWebViewClient;

public class LiveStoryWebViewFragment extends DialogFragment {
	
	/**
	 * These fields are bound in onViewCreated and stay null before it, so every method that
	 * touches them needs the view to exist.
	 */
	public LinearLayout errorContainer, noConnectionLayout, bluetoothLayout, locationLayout, exitButtonLayout;
	public WebView webView;
	public Toolbar timelineToolbar;
	
	/**
	 * These static helpers forward to the instance methods and are called from the anonymous
	 * callbacks.
	 */
	public static void refreshStatusViews(LiveStoryWebViewFragment fragment) {
		fragment.updateStatusViews();
	}
	
	public static boolean checkLocationEnabled(LiveStoryWebViewFragment fragment) {
		return fragment.isLocationEnabled();
	}
	
	public static void reloadContent(LiveStoryWebViewFragment fragment) {
		fragment.loadOrShowOffline();
	}
	
	public static void loadLiveStoryPage(LiveStoryWebViewFragment fragment) {
		fragment.loadLiveStoryUrl();
	}
	
    /**
     * The progress dialog is passed through to BaseWebViewClient, and onViewCreated passes null.
     */
    public BaseWebViewClient getWebViewClient(Context context, ProgressDialog progressDialog) {
        return new BaseWebViewClient(context, progressDialog) {
        	 @Override
        	 public void onPageFinished(WebView view, String url) {
        		 super.onPageFinished(view, url);
        		 noConnectionLayout.setVisibility(View.GONE);
        		 webView.setVisibility(View.VISIBLE);
        	 }

        	 // A load error hides the web view and shows the retry layout. onPageFinished hides
        	 // the retry layout and shows the web view again.
        	 @Override
             public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                 webView.setVisibility(View.GONE);
                 noConnectionLayout.setVisibility(View.VISIBLE);
             }
        	 
             @Override
             public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            	 // Any URL that contains share_message anywhere is handled as a share. For
            	 // example, share_message=Hi and share_url=u give the text "Hi u". A missing
            	 // parameter becomes the text null through string concatenation.
            	 if (url.contains("share_message")) {
            		 //it's a share intent; handle it here
            		 Uri parsedUri = Uri.parse(url);
            		 String message = parsedUri.getQueryParameter("share_message");
            		 String url_uri = parsedUri.getQueryParameter("share_url");
            		 
            		 Intent sendIntent = new Intent();
            		 sendIntent.setAction(Intent.ACTION_SEND);
            		 sendIntent.putExtra(Intent.EXTRA_TEXT, message + " " + url_uri);
            		 sendIntent.setType("text/plain");
            		 startActivity(Intent.createChooser(sendIntent, LiveStoryWebViewFragment.this.getString(R.string.share_using)));
            		 
            		 // Returning true keeps the WebView from navigating to the share URL.
            		 return true;
            	 } else if (url.contains("timeline-facebook-login")) {
            		//it's facebook authenticate request; handle it
            		 
            		 FacebookFragment.getInstance(getFragmentManager()).loginWithCallback(new FacebookFragment.FacebookCallbackListener() {
							@Override
							public void onFinished() {
								// After a finished Facebook login the page is reloaded through
								// loadLiveStoryUrl, which rebuilds the URL with the current user
								// token.
								loadLiveStoryPage(LiveStoryWebViewFragment.this);
							}
							
							// Cancel and error leave the web view on its current page.
							@Override
							public void onCanceled() {
								//no-op
								
							}

                         @Override
                         public void onError() {
                             //no-op
                         }
                     });
            		 
            		 // Returning true keeps the WebView from loading the login URL itself.
            		 return true;
            	 }
            	 
            	 // Any other URL is handled by the base client.
            	 return super.shouldOverrideUrlLoading(webView, url);
             }
        };
    }

	/**
	 * Checks if we're able to go back within the WebView we're displaying.
	 * @return True if we're able to go back and this method took care of it; 
	 * false if this view can't go back and you need to take care of it some other way
	 */
	public boolean onBackPressed() {
	    if (webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    } else {
	    	return false;
	    }
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Inflate and set the layout for the dialog
		builder.setView(R.layout.livestory_webview_layout);
		// Create the AlertDialog object and return it
		return builder.create();
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.sponsor_menu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setStyle(DialogFragment.STYLE_NORMAL, R.style.timeline_landing_dialog);
		
		return inflater.inflate(R.layout.livestory_webview_layout, container, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 123 is handled, the same code that requestLocationPermission uses. A
		// result with no grants, as from an interrupted request, is ignored.
		if (grantResults.length > 0 && requestCode == 123) {
			// All three outcomes refresh the overlays so the location row shows the new permission
			// state.
			PermissionsManager.handleLocationPermissionsResults(getContext(), permissions, grantResults, new PermissionsManager.OnLocationPermissionsResultsCallback() {
				@Override
				public void onAccepted() {
					refreshStatusViews(LiveStoryWebViewFragment.this);
				}

				@Override
				public void onCanceled() {
					refreshStatusViews(LiveStoryWebViewFragment.this);
				}

				@Override
				public void onDenied() {
					refreshStatusViews(LiveStoryWebViewFragment.this);
				}
			});
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The overlays are refreshed on every resume, so changes made in the system location
		// settings show when the user comes back.
		updateStatusViews();
		
		AnalyticsManagerVersion4.trackScreenView(getActivity(), LiveStoryWebViewFragment.class);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		Dialog d = getDialog();
		
		// getDialog returns null when the fragment sits in a layout container, as
		// LiveStoryActivity places it. In that case the window is not resized.
		if (d != null) {
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
		    int height = ViewGroup.LayoutParams.MATCH_PARENT;
		    d.getWindow().setLayout(width, height);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		FacebookFragment.getInstance(getFragmentManager());
		
		onCreateDialog(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		webView = (WebView) view.findViewById(R.id.webview);
		exitButtonLayout = (LinearLayout) view.findViewById(R.id.exit_btn_layout);
		
		noConnectionLayout = (LinearLayout) view.findViewById(R.id.no_connection_layout);
        FestButton retryButton = (FestButton) view.findViewById(R.id.retry_btn);
        
        errorContainer = (LinearLayout) view.findViewById(R.id.error_container);
        bluetoothLayout = (LinearLayout) view.findViewById(R.id.bluetooth_layout);
        locationLayout = (LinearLayout) view.findViewById(R.id.location_layout);
        
        timelineToolbar = (Toolbar) view.findViewById(R.id.timeline_toolbar);
		
		// The first load starts from the web view shown and the retry layout hidden.
		webView.setVisibility(View.VISIBLE);
		noConnectionLayout.setVisibility(View.GONE);
		
		CookieManager cookieManager = CookieManager.getInstance();
		
		// Cookies are accepted so the loaded page can set them.
		CookieSyncManager.createInstance(getContext());
		cookieManager.setAcceptCookie(true);
		
		// A fixed user agent string replaces the device default.
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Chrome/4.0 Mobile Safari/534.30");
		webView.getSettings().setBuiltInZoomControls(false);
		
		webView.setWebViewClient(getWebViewClient(getActivity(), null));
        webView.getSettings().setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
		
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        
        // This is checked only once, here. When offline, cached copies are used even if stale, and
        // the network is used only when nothing is cached.
        if (Utils.hasNetwork(getContext())) {
        	webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
        	webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
		
		exitButtonLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The host adds this fragment without a back stack entry, so exit closes the screen.
				getActivity().finish();
			}
		});
		
		bluetoothLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				// With no adapter, or when enable() reports that the turn-on did not start, the
				// tap does nothing. Otherwise the turn-on continues in the background, so the
				// state is polled below.
				if (adapter == null || !adapter.enable()) {
					return;
				}
				
				//if it isn't on right away, keep checking until it is
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Checked again every 100 ms on the main thread until bluetooth reports on.
                        if (getView() == null) {
                            return;
                        }
                        // Polling stops when the view is gone or bluetooth is on, and only the
                        // latter refreshes the overlays.
                        if (!Utils.hasBluetoothOn()) {
                            handler.postDelayed(this, 100);
                            return;
                        }
                        refreshStatusViews(LiveStoryWebViewFragment.this);
					}
				}, 100);
			}
		});
		
		loadOrShowOffline();
		
		locationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If location services are off, the tap opens the system settings. If they are on
				// but permission is missing, permission is requested. If both are fine, the tap
				// does nothing.
				if (!checkLocationEnabled(LiveStoryWebViewFragment.this)) {
					Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(locationSettingsIntent);
				} else if (!PermissionsManager.areLocationPermissionsGranted(getContext())) {
					requestLocationPermission();
				}
			}
		});
		
		retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Retry runs the same offline check as the first load.
                reloadContent(LiveStoryWebViewFragment.this);
            }

        });
		
		// The toolbar is always hidden in this screen.
		timelineToolbar.setVisibility(View.GONE);
	}

	public void requestLocationPermission() {
		// The guard skips the request when permission is already granted, and code 123 is the one
		// onRequestPermissionsResult checks.
		if (!PermissionsManager.areLocationPermissionsGranted(getContext())) {
			requestPermissions(PermissionsManager.getRequestableLocationPermissions(getContext()), 123);
		}
	}
	
	public final boolean isLocationEnabled() {
        // Reads the legacy location providers setting, where an empty list means location is off.
        // A null return is treated as off.
        String providers = Settings.Secure.getString(getActivity().getContentResolver(), "location_providers_allowed");
        return providers != null && !providers.isEmpty();
	}
	
	/**
	 * The URL is built fresh on each call, and none of its values are encoded. For example, base B
	 * gives B?device_id=D&fest_token=T&is_native=true. The URL is saved before it is loaded.
	 */
	public final void loadLiveStoryUrl() {
		String loadingUrl = PreferencesFactory.getActiveAppPreferences().getLiveStoryUrl();
        loadingUrl += "?device_id=" + CitizenManager.getDeviceId();
		loadingUrl += "&fest_token=" + CitizenManager.getUserToken();
		loadingUrl += "&is_native=true";

		PreferencesFactory.getFestUserPreferences().setLiveStoryCacheUrl(loadingUrl);
		
		webView.loadUrl(loadingUrl);
	}
	
	/**
	 * The retry layout is shown only when there is no network and no URL has ever been saved.
	 * Otherwise a freshly built URL is loaded, and offline it is served from cache under the mode
	 * set in onViewCreated.
	 */
	public final void loadOrShowOffline() {
		String mCacheUrl = PreferencesFactory.getFestUserPreferences().getLivestoryCacheUrl();
		
		if (!Utils.hasNetwork(getActivity()) && mCacheUrl == null) {
			noConnectionLayout.setVisibility(View.VISIBLE);
		} else {
			noConnectionLayout.setVisibility(View.GONE);
			loadLiveStoryUrl();
		}
	}
	
	/**
	 * The error container is hidden only when permission is granted, bluetooth is on and location
	 * is enabled. The location and bluetooth rows each follow their own condition. For example,
	 * with bluetooth off and location fine, the container and the bluetooth row show and the
	 * location row is hidden.
	 */
	public final void updateStatusViews() {
		boolean locationPermissionsGranted = PermissionsManager.areLocationPermissionsGranted(getContext());
		boolean bluetoothOn = Utils.hasBluetoothOn();
		
		if (locationPermissionsGranted && bluetoothOn && isLocationEnabled()) {
			errorContainer.setVisibility(View.GONE);
		} else {
			errorContainer.setVisibility(View.VISIBLE);
		}
		
		if (locationPermissionsGranted && isLocationEnabled()) {
			locationLayout.setVisibility(View.GONE);
		} else {
			locationLayout.setVisibility(View.VISIBLE);
		}

		if (!bluetoothOn) {
			bluetoothLayout.setVisibility(View.VISIBLE);
		} else {
			bluetoothLayout.setVisibility(View.GONE);
		}
	}

}
