/*
 * Shows a dialog that hosts a sign-in web page and, later, a text editor for composing a post.
 * onCreate inflates a layout, finds every widget by resource name, wires both buttons to the
 * caller's click listener, installs a web view client that watches for the callback URL, and loads
 * the start URL. That client reads callbackUrl, callback, loadingOverlay, pendingUri and
 * interceptHttp directly, which is why those fields are package-visible. getText and showEditor
 * use widgets found in onCreate, so they need the dialog to have been created first.
 */
package com.galvonex.lab.ar.social;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.augmentedreality.LoadingViewHolder;
import com.galvonex.lab.ar.util.CommonUtils;

public class PlurkAuthDialog extends Dialog {

    private static final String TAG =
            PlurkAuthDialog.class.getSimpleName();

    private String startUrl;
    /**
     * Prefix that the web view client compares each loaded URL against; a match ends the sign-in
     * page.
     */
    String callbackUrl;
    /**
     * Receives the parsed callback parameters; the web view client sets it to null after the first
     * delivery.
     */
    DataCallbacks callback;
    LoadingViewHolder loadingOverlay;
    Uri pendingUri;
    /**
     * When true, the web view client stops plain http links from loading and records them in
     * pendingUri instead.
     */
    boolean interceptHttp;

    private WebView webView;
    private ViewGroup editGroup, loginGroup;
    private EditText editText, loginUser, loginPass;
    private TextView loginTitle;
    private Button publishButton, loginButton;
    private View.OnClickListener clickListener;

    public PlurkAuthDialog(
            Context context,
            String startUrl,
            String callbackUrl,
            DataCallbacks callback,
            View.OnClickListener clickListener) {
        super(context);
        this.startUrl = startUrl;
        this.callbackUrl = callbackUrl;
        this.callback = callback;
        this.clickListener = clickListener;
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Switches the dialog from the web page and login form to the editor. A maxLength of zero or
     * less leaves the editor's filters as they were; a positive value replaces all filters with
     * one length cap, so with 140 a longer message is cut to 140 characters when it is set.
     */
    public void showEditor(String message, int maxLength) {
        webView.setVisibility(View.INVISIBLE);
        loginGroup.setVisibility(View.INVISIBLE);
        editGroup.setVisibility(View.VISIBLE);

        if (maxLength > 0) {
            InputFilter[] fa = {
                new InputFilter.LengthFilter(maxLength)};
            editText.setFilters(fa);
        }

        editText.setText(message);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        setContentView(
                AppUtils.getResourceId(context, "layout", "social_dialog"));

        // Look up all widgets by resource name.
        webView = (WebView)findViewById(
                AppUtils.getResourceId(context, "id", "social_webview"));
        editGroup = (ViewGroup)findViewById(
                AppUtils.getResourceId(context, "id", "social_edit_group"));
        editText = (EditText)findViewById(
                AppUtils.getResourceId(context, "id", "social_edit"));
        publishButton = (Button)findViewById(
                AppUtils.getResourceId(context, "id", "social_publish_submit"));
        loginGroup = (ViewGroup)findViewById(
                AppUtils.getResourceId(context, "id", "social_login_group"));
        loginTitle = (TextView)findViewById(
                AppUtils.getResourceId(context, "id", "social_login_title"));
        loginUser = (EditText)findViewById(
                AppUtils.getResourceId(context, "id", "social_login_user"));
        loginPass = (EditText)findViewById(
                AppUtils.getResourceId(context, "id", "social_login_pass"));
        loginButton = (Button)findViewById(
                AppUtils.getResourceId(context, "id", "social_login_submit"));

        // The overlay is built before the first URL loads because the web view client shows and
        // hides it on page start and finish.
        loadingOverlay = new LoadingViewHolder(getContext(),
                (ViewGroup)webView.getRootView());
        publishButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);

        // The editor shows four lines and accepts multi-line text.
        editText.setLines(4);
        editText.setSingleLine(false);
        webView.setWebViewClient(new PlurkWebViewClient(this));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);

        // A null start URL leaves the web view blank.
        if (startUrl != null) {
            webView.loadUrl(startUrl);
        }

        // loadConfigOrientation fills AppUtils.screenOrientation, which the portrait check below
        // reads.
        AppUtils.loadConfigOrientation(context);
        AppUtils.loadDensity(context);
        boolean isPortrait =
                AppUtils.screenOrientation == Configuration.ORIENTATION_PORTRAIT;
        Point size = AppUtils.getScreenSize(context);

        // Sizes the web view's parent to the screen less a margin: 40 dp across in portrait, 20 dp
        // in landscape, and 60 dp down. For example, on a 1080x1920 px portrait screen where 1 dp
        // is 3 px, the width becomes 1080-120=960 px and the height 1920-180=1740 px.
        ViewGroup webViewParent = (ViewGroup)webView.getParent();
        ViewGroup.LayoutParams params = webViewParent.getLayoutParams();
        params.width = size.x - CommonUtils.dpToPx(isPortrait ? 40.0F : 20.0F);
        params.height = size.y - CommonUtils.dpToPx(60.0F);
        webViewParent.setLayoutParams(params);
    }
}
