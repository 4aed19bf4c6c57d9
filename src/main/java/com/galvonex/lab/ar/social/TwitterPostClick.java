/*
 * Posts the text typed in the provider's web dialog as a status update, signing the request with
 * the stored access token; the reply goes to the response handler.
 */
package com.galvonex.lab.ar.social;

import android.os.Bundle;
import android.view.View;

import com.galvonex.lab.ar.util.CommonUtils;

import java.net.URLEncoder;

class TwitterPostClick implements View.OnClickListener {
	final TwitterProvider owner;
	TwitterPostClick(TwitterProvider provider) {
		owner = provider;
	}
	
	@Override
	public void onClick(View view) {
		// The "+" that URL encoding produces for spaces is rewritten as %20 before the text is
		// signed and sent.
		String param = CommonUtils.urlEncode(owner.webDialog.getText()).replace("+", "%20");
		
		owner.oauthParams.putParam("oauth_nonce", PlurkOAuthBase.randomString(30));
		owner.oauthParams.putParam("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));

		Bundle params = owner.oauthParams.buildTokenParams();
		params.putString("status", param);
		
		StringBuilder builder = new StringBuilder();
		builder.append("POST&").append(URLEncoder.encode("https://api.twitter.com/1/statuses/update.json")).append("&");
		String joinParams = PlurkOAuthBase.joinParams(params, CommonUtils.urlEncode("=", "="), CommonUtils.urlEncode("&", "&"), true);
		builder.append(joinParams);

		String hash = PlurkOAuthBase.hmacSha1(builder.toString(), TwitterProvider.CONSUMER_SECRET + "&" + owner.oauthParams.getParam("oauth_token_secret"));
		params.putString("oauth_signature", hash);

		// status is part of the signature but not of the Authorization header; it travels in the
		// request body as status=<encoded text> instead.
		params.remove("status");
		joinParams = PlurkOAuthBase.joinParams(params, "=\"", "\", ", true);
		joinParams = "OAuth " + joinParams + "\"";
		
		String text = String.format("%s=%s", "status", param);
		
		TwitterRequestQueue requester = owner.requester;
		requester.setListener(owner.responseHandler);
		requester.requestPost(joinParams, "https://api.twitter.com/1/statuses/update.json", null, text.getBytes());
	}
}
