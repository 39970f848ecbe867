/*
 * Starts BindAoeService in this package for any broadcast it receives, without checking the
 * intent's action or extras.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.BindAoeService;
import com.cmcc.aoe.logging.AoeLog;

/**
 * 启动BindAoeService 
 * RebindReceiver .
 */
public class RebindReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AoeLog.warn("RebindReceiver", "on Receiver start BindAoeService");
		Intent intent2 = new Intent(context, BindAoeService.class);
		context.startService(intent2);
	}
}
