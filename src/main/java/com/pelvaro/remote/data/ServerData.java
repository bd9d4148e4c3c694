/*
 * Holds the connected server's state in static fields shared across the app, filled by parsing a
 * bullet-separated identity string. setIdentity resets first, so an empty or short identity leaves
 * everything disconnected.
 */
package com.pelvaro.remote.data;

import android.text.TextUtils;

import java.util.StringTokenizer;

public class ServerData {
	public static final String SEPARATOR = "\u2022";
	public static boolean connected;
	public static boolean muted;
	public static int volume;
	public static String localhost;
	public static String lh_ip;
	public static int lh_os;
	public static String server_version;
	public static final int WINDOWS = 1;
	public static final int MAC_OS = 0;

	public static void reset() {
		localhost = null;
		lh_ip = null;
		// -1 matches neither WINDOWS nor MAC_OS, marking the OS as unknown.
		lh_os=-1;
		server_version = null;
		volume = 0;
		muted = false;
		connected = false;
	}

	/**
	 * Needs at least four tokens: "host•ip•1•ver" gives localhost, lh_ip, lh_os 1 (WINDOWS) and
	 * server_version, while three tokens leave connected false. Six or more also fill muted and
	 * volume, and extra tokens are ignored. A non-numeric os or volume token throws
	 * NumberFormatException.
	 */
	public static void setIdentity(String identity) {
		reset();
		if (!TextUtils.isEmpty(identity)) {
			StringTokenizer st = new StringTokenizer(identity, SEPARATOR);
			int tokenCount = st.countTokens();
			connected = tokenCount > 3;
			if (connected) {
				localhost = st.nextToken();
				if (tokenCount > 1) {
					lh_ip = st.nextToken();
					lh_os = Integer.parseInt(st.nextToken());
					server_version = st.nextToken();
				}
				if (tokenCount > 5) {
					muted =  Boolean.parseBoolean(st.nextToken());
					volume =Integer.parseInt( st.nextToken());
				}
				connected = tokenCount > 0;
			}
		}
	}
}
