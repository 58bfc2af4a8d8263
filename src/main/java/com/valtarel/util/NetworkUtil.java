/*
 * Offers a network-connected check and a lookup of the device's first non-loopback IPv4 or IPv6
 * address as text.
 */
package com.valtarel.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.valtarel.paid.SailGribApp;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Class for various network utilities
 *
 */
public class NetworkUtil {
        /**
         * Reports only the active network's state, connected or connecting; it makes no request,
         * so a link with no working internet still counts as online.
         */
        public static boolean isOnline() {
            ConnectivityManager cm = (ConnectivityManager) SailGribApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
        }
    
		/**
		 * Interfaces are scanned in the order the system enumerates them; the first address of the
		 * requested family wins, IPv6 is upper-cased with its zone suffix cut, and an empty string
		 * means no match or an exception.
		 */
		public static String getIPAddress(boolean useIPv4) {
		    try {
		        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
		        for (NetworkInterface intf : interfaces) {
		            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
		            for (InetAddress addr : addrs) {
		                if (!addr.isLoopbackAddress()) {
		                    String sAddr = addr.getHostAddress().toUpperCase();
		                    boolean isIPv4 = addr instanceof Inet4Address;
		                    if (useIPv4) {
		                        if (isIPv4) 
		                            return sAddr;
		                    } else {
		                        if (!isIPv4) {
		                            int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
		                            return delim<0 ? sAddr : sAddr.substring(0, delim);
		                        }
		                    }
		                }
		            }
		        }
		    } catch (Exception ex) { } // exceptions are ignored
		    return "";
		}
}
