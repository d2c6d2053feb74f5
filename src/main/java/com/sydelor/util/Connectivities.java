/*
 * Answers questions about the device's network and turns connectivity-change broadcasts into
 * callbacks. Each static check reads the currently active network and returns false when there is
 * none. A caller subclasses ConnectivityChangeReceiver and passes it to registerReceiver, which
 * applies FILTER. The caller must later pass the same instance to unregisterReceiver.
 */
package com.sydelor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.net.ConnectivityManagerCompat;
import android.util.Log;

public class Connectivities {

	private Connectivities() {
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected() && ConnectivityManager.TYPE_WIFI == activeNetwork.getType();
	}

	public static boolean isGprsConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		return (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public static boolean isActiveNetworkMetered(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return ConnectivityManagerCompat.isActiveNetworkMetered(connManager);
	}

	public static Intent registerReceiver(Context context, ConnectivityChangeReceiver receiver) {
		return context.registerReceiver(receiver, ConnectivityChangeReceiver.FILTER);
	}

	public static void unregisterReceiver(Context context, ConnectivityChangeReceiver receiver) {
		context.unregisterReceiver(receiver);
	}

	/**
	 * onReceive is final, so a subclass supplies only the five callbacks. It looks up the Wi-Fi
	 * and mobile networks separately rather than the active one.
	 */
	public static abstract class ConnectivityChangeReceiver extends BroadcastReceiver {

		public static final IntentFilter FILTER = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

		@SuppressWarnings("deprecation")
		@Override
		public final void onReceive(Context context, Intent intent) {

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo gprsNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			boolean connectedWifi = false;
			boolean connectedGprs = false;
			// Both checks run independently, so with Wi-Fi and mobile both up, onWifiConnected and
			// onGprsConnected both fire before a single onConnected.
			if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
				connectedWifi = true;
				onWifiConnected();
				Log.e("InterNet_Change", "WIFI连接");
			}
			if (gprsNetInfo != null && gprsNetInfo.isConnected()) {
				connectedGprs = true;
				onGprsConnected();
				Log.e("InterNet_Change", "GPRS连接");
			}

			// Any connected network ends the broadcast here with onConnected, so the disconnect
			// branch below runs only when neither network is connected.
			if (connectedWifi || connectedGprs) {
				// Wi-Fi lost while mobile data stays connected.
				if (wifiNetInfo == null || wifiNetInfo.getState() == NetworkInfo.State.DISCONNECTED) {
					onWifiDisconnected();
				}
				onConnected();
				Log.e("InterNet_Change", "重新连接");
				return;
			}

			// States between connected and disconnected count as neither. With Wi-Fi CONNECTING
			// and mobile DISCONNECTED, disconnectedWifi stays false, so neither the Wi-Fi nor the
			// overall disconnect callback fires.
			boolean disconnectedWifi = false;
			boolean disconnectedGprs = false;

			if (wifiNetInfo == null || wifiNetInfo.getState() == NetworkInfo.State.DISCONNECTED) {
				Log.e("InterNet_Change", "WIFI断开");
				disconnectedWifi = true;
				onWifiDisconnected();
			}

			// Mobile also counts as down when the active network is not a connected mobile one,
			// whatever state the mobile entry reports. There is no mobile-disconnect callback;
			// only the flag is set.
			if (gprsNetInfo == null || gprsNetInfo.getState() == NetworkInfo.State.DISCONNECTED
					|| !Connectivities.isGprsConnected(context)) {
				disconnectedGprs = true;
				Log.e("InterNet_Change", "GPRS断开");
			}

			// onDisconnected needs both flags, so in that broadcast it always follows
			// onWifiDisconnected.
			if (disconnectedWifi && disconnectedGprs) {
				onDisconnected();
				Log.e("InterNet_Change", "联网失败");
			}
		}

		protected abstract void onGprsConnected();

		protected abstract void onWifiConnected();

		protected abstract void onWifiDisconnected();

		protected abstract void onConnected();

		protected abstract void onDisconnected();
	}

}
