/*
 * Starts a stats upload when the app package is replaced or power is connected, and ignores every
 * other broadcast.
 */
package com.opera.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import unnamed.OspStatsUploader;

public class OSPPingReceiver extends BroadcastReceiver {

	/**
	 * A null action is not in this set, so such intents are ignored.
	 */
	private final static Set<String> triggerActions = new HashSet<String>(Arrays.asList(
		Intent.ACTION_MY_PACKAGE_REPLACED,
		Intent.ACTION_POWER_CONNECTED
	));
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;
		if (!triggerActions.contains(intent.getAction()))
			return;
		OspStatsUploader.upload();
	}
}
