// Stand-in for the Facebook Android SDK's error (a sign-in service: not rebuilt).
package com.facebook.android;

public class FacebookError extends Throwable {
	public FacebookError(String message) {
		super(message);
	}
}
