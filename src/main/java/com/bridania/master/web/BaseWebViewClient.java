/*
 * Ties a web view's page loading to an optional progress dialog and sends non-web links out of the
 * view. onPageStarted shows the dialog; onPageFinished and onReceivedError close it through
 * dismissProgress. shouldOverrideUrlLoading keeps http and https links in the view and hands every
 * other scheme to an ACTION_VIEW intent.
 */
package com.bridania.master.web;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the app's web pages. The progress dialog, when one is given, shows while a
 * page loads. Web links load in the same view; links of other schemes (mailto:, tel:, market:,
 * app links) go to the app that handles them.
 */
public class BaseWebViewClient extends WebViewClient {

    public final Context context;
    public final ProgressDialog progressDialog;

    public BaseWebViewClient(Context context, ProgressDialog progressDialog) {
        this.context = context;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The isShowing check makes a second page start while the dialog is already up do nothing.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dismissProgress();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        dismissProgress();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the web view load the link itself. The prefix test is
        // case-sensitive, so an upper-case scheme is sent to the intent path.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        }
        try {
            // When no app takes the link, the exception is only printed, and true is still
            // returned, so the web view never tries to load that link.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    public final void dismissProgress() {
        // Both load-ending callbacks come here; the null check covers clients made without a
        // dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
