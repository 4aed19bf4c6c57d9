/*
 * Signs in to Facebook through the Facebook Android SDK and copies the SDK session's token and
 * expiry into the shared provider base. The constructor restores any saved session. requestLogin
 * asks for publish permission, and setResultHandler fetches the user's id asynchronously behind a
 * progress dialog. requestLogout starts an asynchronous logout behind a second dialog. Session
 * events reach one handler object, which startListening adds and stopListening removes.
 */
package com.galvonex.lab.ar.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.ar.search.SearchBase;
import com.galvonex.lab.ar.search.SearchUi;

public class FacebookProvider extends PlurkOAuthBase {
	@SuppressWarnings("unused")
	private static final String TAG = FacebookProvider.class.getSimpleName();
	
	private static final String APP_ID = AppUtils.getInstance().getConfig().optString("oauth_facebook_app_id");
	private static final String[] PERMISSIONS = new String[] {"publish_stream"};
	
	Facebook session;
	/**
	 * Guards startListening so the handler is added to SessionEvents at most once, until
	 * stopListening clears it.
	 */
	private boolean listening;
	@SuppressWarnings("deprecation")
	private AsyncFacebookRunner asyncRunner;
	private Dialog progressDialog;
	Dialog loginDialog;
	private PlurkStepHandler callbacks = new PlurkStepHandler(this);
	Handler handler = new Handler();
	
	public FacebookProvider(Context context) {
		super(context);
		
		session = new Facebook(APP_ID);
		@SuppressWarnings("deprecation")
        AsyncFacebookRunner manager = new AsyncFacebookRunner(session);
		asyncRunner = manager;
		// Restoring before copying lets a previously saved token and expiry reach the base class
		// at construction.
		SessionStore.restore(session, context);
		
		setToken(session.getAccessToken());
		setExpiresIn(session.getAccessExpires());
	}

	public final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	public void startListening() {
		if (!listening) {
			listening = true;
			// The one handler is registered once per interface.
			SessionEvents.addAuthListener(callbacks);
			SessionEvents.addLogoutListener(callbacks);
		}
	}
	
	public void publishFeed(Bundle params) {
		params.putString("access_token", getToken());
		session.dialog(getContext(), "stream.publish", params, new PlurkResponseListener(this));
	}
	
	@Override
	public void request(SearchBase descriptor, SearchUi callback) {
	}
	
	@Override
	public void setResultHandler(AuthCallback callback) {
		progressDialog = createDialog(2001);
		progressDialog.show();
		setResultCallback(new FacebookCallback(this, callback));
		
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id");
		
		// Asks the Graph "me" endpoint for the id field only; the progress dialog shown above
		// stays up until dismissProgress is called.
		asyncRunner.request("me", parameters, new PlurkErrorListener(this));
	}
	
	/**
	 * Unlike startListening, it does not check the flag and removes both listeners on every call.
	 */
	public void stopListening() {
		listening = false;
		SessionEvents.removeAuthListener(callbacks);
		SessionEvents.removeLogoutListener(callbacks);
	}
	
	@Override
	public boolean hasSession() {
		return session.isSessionValid();
	}
	
	public void requestPublishPermission() {
		// The provider's context must be an Activity here, otherwise the cast throws
		// ClassCastException.
		session.authorize((Activity) getContext(), PERMISSIONS, -1, new PlurkAuthListener(this));
	}
	
	@Override
	public void requestLogin() {
		requestPublishPermission();
	}
	
	@Override
	public void requestLogout() {
		Context context = getContext();
		loginDialog = createDialog(2000);
		loginDialog.show();
		SessionEvents.onLogoutBegin();
		
		asyncRunner.logout(context, new PlurkTokenListener(this));
		
		// This restore runs right after the logout is started, not in its listener, so the token
		// copied below is whatever the session store holds at that moment.
		SessionStore.restore(session, context);

		setToken(session.getAccessToken());
		setExpiresIn(session.getAccessExpires());
	}
	
	@Override
	public boolean needsSignIn() {
		return !hasSession();
	}

	@Override
	public OAuthBase createAuthenticator() {
		return null;
	}
}
