/*
 * Web client for the info pane's embedded browser. It shows the load toolbar while a page loads
 * and dims the back and forward buttons when no history exists in that direction. Telephone and
 * mail links are turned into intents. In open-in-browser mode, web links to other hosts and links
 * hit by a tap are routed to dialog 3.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PaneWebViewClient extends WebViewClient {
  final SPPOIMoreInfoPane pane;

  PaneWebViewClient(final SPPOIMoreInfoPane pane) {
    super();
    this.pane = pane;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    if (this.pane.webView.canGoBack()) {
      this.pane.firstButton.setColorFilter(null);
    } else {
      // A translucent black SRC_ATOP tint greys the button out; setting a null filter restores it.
      this.pane.firstButton.setColorFilter(0xaa000000, PorterDuff.Mode.SRC_ATOP);
    }

    if (this.pane.webView.canGoForward()) {
      this.pane.secondButton.setColorFilter(null);
    } else {
      this.pane.secondButton.setColorFilter(0xaa000000, PorterDuff.Mode.SRC_ATOP);
    }

    this.pane.webToolbar.hide();
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    this.pane.webToolbar.show();
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    boolean ret = false;
    Uri uri = Uri.parse(url);
    // Matches "tel:" at the start of the URL; slashes are removed before dialing.
    if (url.startsWith("tel:")) {
      Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.replace("/", "")));
      this.pane.startActivity(intent);
      ret = true;
    } else if (url.startsWith("mailto:")) {
      MailTo mailto = MailTo.parse(url);
      Intent email = new Intent(Intent.ACTION_SEND);
      email.setType("plain/text");
      email.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto.getTo()});
      email.putExtra(Intent.EXTRA_SUBJECT, mailto.getSubject());
      email.putExtra(Intent.EXTRA_CC, mailto.getCc());
      email.putExtra(Intent.EXTRA_TEXT, mailto.getBody());
      this.pane.startActivity(email);
      // Reloads the page after the email intent is started, and the override is reported as
      // handled.
      view.reload();
      ret = true;
    } else {
      // Only http or https links whose host differs from pageHost are stored in pageUri and sent
      // to dialog 3.
      if ((this.pane.openInBrowser)
          && (uri != null && uri.getHost() != null && !uri.getHost().equals(this.pane.pageHost))) {
        String scheme = uri.getScheme();
        if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
          this.pane.pageUri = uri;
          this.pane.showDialog(3);
          this.pane.webToolbar.hide();
          ret = true;
        }
      }
      if (!ret && this.pane.openInBrowser) {
        // A hit-test type above 0 (not unknown) means the navigation came from a tapped element,
        // so such links go to dialog 3 even on the same host.
        WebView.HitTestResult result = view.getHitTestResult();
        if (result.getType() > 0 && uri != null) {
          String scheme = uri.getScheme();
          if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
            this.pane.pageUri = uri;
            this.pane.showDialog(3);
            this.pane.webToolbar.hide();
            ret = true;
          }
        }
      }

      // Anything not handled falls back to the default WebViewClient decision.
      if (!ret) {
        ret = super.shouldOverrideUrlLoading(view, url);
      }
    }

    return ret;
  }
}
