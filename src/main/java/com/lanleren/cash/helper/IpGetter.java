package com.lanleren.cash.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class IpGetter {
	public static String getIpAddress(Context context) {
		String ipaddr = "0.0.0.0";
		int network = getNetworkType(context);
		switch (network) {
			case 1:
				ipaddr = getWifiIP(context);
				break;
			case 2:
				ipaddr = getMobileIP();
				break;
		}
		return ipaddr;
	}
	/**
	 * Codes 0, 1 and 2 are local to this class and match the switch in getIpAddress. Connected
	 * networks of any other type also return 0.
	 */
	private static int getNetworkType(Context context) {
		final int NETWORK_NONE = 0;
		final int NETWORK_WIFI = 1;
		final int NETWORK_MOBILE = 2;
		ConnectivityManager CM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = CM.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				return NETWORK_WIFI;
			} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				return NETWORK_MOBILE;
			}
		}
		return NETWORK_NONE;
	}
	private static String getMobileIP() {
		try {
			// Returns the first non-loopback address of any interface in enumeration order, which
			// may be an IPv6 address or belong to a non-mobile interface.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
				 en.hasMoreElements();) {
				NetworkInterface networkinterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = networkinterface.getInetAddresses();
					 enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
						return inetAddress.getHostAddress();
				}
			}

		} catch (Exception ex) {
			Log.e("Current IP", ex.toString());
		}
		return "0.0.0.0";
	}
	private static String getWifiIP(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
	}
}
