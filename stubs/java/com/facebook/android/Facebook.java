// Stand-in for the Facebook Android SDK (a sign-in service: not rebuilt). authorize() signs in at
// once with a made-up token "fb-<app id>-<random>", valid for a day; the sign-in stand-in in
// stubs/ accepts any such token.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long accessExpires) {
		this.accessExpires = accessExpires;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Signs in at once; the SDK first shows a sign-in dialog or app.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = "fb-" + appId + "-" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + 24 * 3600 * 1000L;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
