/*
 * Runs stats uploads on a worker thread when an alarm intent arrives. scheduleUpload prepares the
 * uploader and sets a one-shot alarm 2 seconds out. The alarm's intent carries the upload flag and
 * the current backoff. When the uploader reports a retry, the alarm is set again with the backoff
 * doubled, capped at six hours. Actions in the osp namespace are also written to the event log
 * under their last segment.
 */
package com.opera.android.analytics;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import unnamed.AppUtils;
import unnamed.AppCore;
import unnamed.OspEventLog;
import unnamed.OspStatsUploader;

public class OSPUploaderAlarmService extends IntentService {

	// Needed by the framework
	public OSPUploaderAlarmService() {
		super("osp-upload");
	}
		
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		
		if (intent.getAction() != null && intent.getAction().startsWith("com.opera.android.osp.")) {
			// For example, "com.opera.android.osp.AVRO_UPLOAD" records "AVRO_UPLOAD".
			String logEntry = intent.getAction().substring(intent.getAction().lastIndexOf('.')+1);
			OspEventLog.record(logEntry);
		}
		
		if (intent.getBooleanExtra("avro.stats.upload", false)) {
			OspStatsUploader.upload();

			// Reschedules the alarm with truncated binary exponential backoff
			// when the upload has to be retried.
			if (OspStatsUploader.getLastResult() == OspStatsUploader.RESULT_RETRY) {
				// Defaults to 2 if the extra is missing. Successive retries wait 4, 8, 16 seconds
				// and so on, up to 21600.
				int period = intent.getIntExtra("backoff.time", 2);
				period *= 2;
				// Double the backoff time, bounded between 2 seconds and 6 hours.
				period = AppUtils.clamp(
						period,
						2, 
						(int) TimeUnit.HOURS.toSeconds(6)
						);
				// Passes the same action along, so each retry is logged again.
				scheduleAlarm(period, intent.getAction());
			}
		}
	}
	
	public static void scheduleUpload() {
		OspStatsUploader.prepare();
		scheduleAlarm(2, "com.opera.android.osp.AVRO_UPLOAD"); // upload in 2 seconds
	}
	
	private static void scheduleAlarm(int backoffPeriodInSeconds, String action) {
		// Delays are never shorter than 2 seconds.
		backoffPeriodInSeconds = Math.max(2, backoffPeriodInSeconds);
		Context appContext = AppCore.getAppContext();
		Intent alarm = new Intent(appContext, OSPUploaderAlarmService.class);
		if (action != null) {
			alarm.setAction(action);
		}
		alarm.putExtra("backoff.time", backoffPeriodInSeconds).putExtra("avro.stats.upload", true);
		PendingIntent pi = PendingIntent.getService(appContext, 0, alarm, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		
		((AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC,
		        System.currentTimeMillis() + backoffPeriodInSeconds * 1000,
		        pi);
	}	
	
}
