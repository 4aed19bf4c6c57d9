/*
 * WebView client for the pane's web panel: it shows progress while a page loads and turns tel and
 * mailto links into dial and send intents. Tapped http or https links, when the pane allows
 * details, are stored as pendingUri and offered through dialog 3; other loads go to the default
 * handling.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PoiWebViewClient extends WebViewClient
{
	final SPPOIBasicInfoPane pane;

	PoiWebViewClient( final SPPOIBasicInfoPane pane )
	{
		this.pane = pane;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		this.pane.webPanel.hideProgress();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		this.pane.webPanel.showProgress();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		boolean handled = true;
		Uri uri = Uri.parse( url );
		// The scheme is matched at the start of the URL only.
		if (url.startsWith("tel:"))
		{
			this.pane.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(url.replace("/", ""))));
		}
		else if (url.startsWith("mailto:"))
		{
			MailTo mailTo = MailTo.parse(url);
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("plain/text");
			intent.putExtra("android.intent.extra.EMAIL", new String[] { mailTo.getTo() });
			intent.putExtra("android.intent.extra.SUBJECT", mailTo.getSubject());
			intent.putExtra("android.intent.extra.CC", mailTo.getCc());
			intent.putExtra("android.intent.extra.TEXT", mailTo.getBody());
			this.pane.startActivity(intent);
			
			// The mailto address is not loaded, since handled stays true; reload refreshes the
			// page that held the link.
			view.reload();
		}
		else
		{
			// links the user tapped are offered for the external browser
			if ((this.pane.shouldShowDetail) && (view.getHitTestResult().getType() > 0) && (uri != null))
			{
				String scheme = uri.getScheme();
				if ((scheme != null) && ((scheme.equals("http")) || (scheme.equals("https"))) )
				{
					this.pane.pendingUri = uri;
					this.pane.showDialog(3);
					this.pane.webPanel.hideProgress();
					// Returning true keeps the WebView from loading the link itself.
					return handled;
				}
			}
			handled = super.shouldOverrideUrlLoading( view, url);
		}
		return handled;
	}
}
