package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.snapshot.Snapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Play services' GoogleApiClient. The device's Play services and the Play Games
 * server it reaches are held in memory, one Device per application.
 */
public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Device
	{
		/** Set only by the user's step on the sign-in screen; Games.signOut clears it. */
		public String playerId;
		/** An error that fails every connect; 0 for none. */
		public int error;
		public final Map<String, Snapshot> saves = new HashMap<>();
		/** Per save name, a copy committed from an older version. */
		public final Map<String, Snapshot> conflicts = new HashMap<>();
		/** Snapshots opened and not yet closed. */
		public int open;
	}

	private static final Map<Context, Device> s_devices = new WeakHashMap<>();

	public static Device device(Context context)
	{
		return s_devices.computeIfAbsent(context.getApplicationContext(), key -> new Device());
	}

	public static class Builder
	{
		private final Context m_context;
		private final List<ConnectionCallbacks> m_callbacks = new ArrayList<>();
		private final List<OnConnectionFailedListener> m_failedListeners = new ArrayList<>();

		public Builder(Context context) { m_context = context; }

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) { m_callbacks.add(callbacks); return this; }

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { m_failedListeners.add(listener); return this; }

		public Builder addApi(String api) { return this; }

		public Builder addScope(String scope) { return this; }

		public GoogleApiClient build() { return new GoogleApiClient(this); }
	}

	public final Device m_device;
	private final Builder m_builder;
	private boolean m_connected;
	private boolean m_connecting;

	private GoogleApiClient(Builder builder)
	{
		m_builder = builder;
		m_device = device(builder.m_context);
	}

	/** The outcome is posted to the main looper; a disconnect before it runs drops it. */
	public void connect()
	{
		if(m_connected || m_connecting) return;

		m_connecting = true;
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if(!m_connecting) return;

			m_connecting = false;
			int error = m_device.error != 0 ? m_device.error
				: m_device.playerId == null ? ConnectionResult.SIGN_IN_REQUIRED : 0;
			m_connected = error == 0;
			if(m_connected)
			{
				for(ConnectionCallbacks callbacks : m_builder.m_callbacks) callbacks.onConnected(null);
			}
			else
			{
				ConnectionResult result = new ConnectionResult(error);
				for(OnConnectionFailedListener listener : m_builder.m_failedListeners) listener.onConnectionFailed(result);
			}
		});
	}

	public void disconnect()
	{
		m_connected = false;
		m_connecting = false;
	}

	public boolean isConnected() { return m_connected; }

	public boolean isConnecting() { return m_connecting; }
}
