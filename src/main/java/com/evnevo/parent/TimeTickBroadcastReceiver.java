/*
 * Restarts CommuService when it has stopped. On each minute tick broadcast it scans the running
 * services for that class name and starts the service if none match.
 */
package com.evnevo.parent;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnevo.parent.service.CommuService;

public class TimeTickBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
			boolean isRunning = false;

			ActivityManager mgr = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			// Integer.MAX_VALUE asks for every running service, so no size limit cuts the search
			// short.
			for (ActivityManager.RunningServiceInfo ser : mgr
					.getRunningServices(Integer.MAX_VALUE)) {
				if ("com.evnevo.parent.service.CommuService"
						.equals(ser.service.getClassName())) {
					isRunning = true;
				}
			}

			if (!isRunning) {
				context.startService(new Intent(context, CommuService.class));
			}

		}
	}
}
