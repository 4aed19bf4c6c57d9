/*
 * Watches the authorization dialog's web view for the callback URL and turns it into a parameter
 * bundle for the dialog's callback. Both onPageStarted and shouldOverrideUrlLoading detect it, and
 * callback is nulled after the first delivery so only one of them fires it. Other pages show the
 * loading overlay until they finish. tel: links open the dialer, and with interceptHttp plain http
 * links are held in pendingUri.
 */
package com.galvonex.lab.ar.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PlurkWebViewClient extends WebViewClient {

    final PlurkAuthDialog dialog;

    PlurkWebViewClient(PlurkAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPageFinished(WebView v, String url) {
        dialog.loadingOverlay.hide();
    }

    @Override
    public void onPageStarted(
            WebView v, String url, Bitmap favicon) {
        if (url.startsWith(dialog.callbackUrl) && dialog.callback != null) {
            Bundle params = PlurkOAuthBase.parseQueryFromUrl(
                    url, url.substring(0, url.indexOf("://")));
            dialog.dismiss();
            dialog.callback.onDataReceived(params);
            dialog.callback = null; // Avoid dispatching twice.
        } else {
            dialog.loadingOverlay.show();
        }
    }

    @Override
    public void onReceivedError(
            WebView v, int errorCode, String description, String url) {
        super.onReceivedError(v, errorCode, description, url);

        // Reports the load error's description and closes the dialog even when no callback
        // remains.
        if (dialog.callback != null) {
            dialog.callback.onMessageReceived(description);
        }

        dialog.dismiss();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView v, String url) {
        if (url.startsWith(dialog.callbackUrl) && dialog.callback != null) {
            Bundle params = PlurkOAuthBase.parseQueryFromUrl(
                    url, url.substring(0, url.indexOf("://")));
            dialog.dismiss();
            dialog.callback.onDataReceived(params);
            dialog.callback = null; // Avoid dispatching twice.
        } else {
            if (dialog.interceptHttp) {
                Uri uri = Uri.parse(url);

                if (uri != null) {
                    String scheme = uri.getScheme();

                    if (scheme != null && scheme.equals("http")) {
                        dialog.pendingUri = uri;
                        dialog.loadingOverlay.hide();
                        return true;
                    }
                }
            }

            if (url.startsWith("tel:")) {
                Uri uri = Uri.parse(url.replace("/", ""));
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                Context context = dialog.getContext();
                context.startActivity(intent);
            } else {
                // Loads the URL in this web view; returning true stops the system from also
                // handling it.
                v.loadUrl(url);
            }
        }

        return true;
    }
}
