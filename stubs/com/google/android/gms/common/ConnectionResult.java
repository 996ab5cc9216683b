package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/** Stand-in for Play services' ConnectionResult: why a connect failed, and the sign-in screen that resolves it. */
public class ConnectionResult
{
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int NETWORK_ERROR = 7;

	private final int m_errorCode;

	public ConnectionResult(int errorCode) { m_errorCode = errorCode; }

	public int getErrorCode() { return m_errorCode; }

	public boolean hasResolution() { return m_errorCode == SIGN_IN_REQUIRED; }

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		activity.startActivityForResult(new Intent("com.google.android.gms.SIGN_IN"), requestCode);
	}
}
