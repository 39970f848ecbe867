/*
 * Handles two broadcasts for the gateway connection. The wakeupsys action sends a heartbeat ACT
 * over the live connection, records a heart task, and rearms a repeating alarm that fires the
 * heartbeat timeout broadcast. When the data connection is not open, the nocard.sleep action moves
 * the shared state machine to registering or to registration timeout, depending on the network,
 * and broadcasts that sleep is closed.
 */
package com.cmcc.aoe.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.aop.protocol.message.ActMessage;
import com.c.a.a.b.trace.SeqCounter;
import com.cmcc.aoe.logging.AoeLog;

import unnamed.AoeMessage;
import unnamed.AoeStateMachine;
import unnamed.AoeUtil;
import unnamed.AoiGwConnection;
import unnamed.AppRegistry;
import unnamed.BusinessStatus;

/**
 * 唤起系统状态 WakeUpSysReceiver .
 */
public class WakeUpSysReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AoeLog.infoWithFile("WakeUpSysReceiver", "onReceive "+ intent.getStringExtra("com.leadtone.aoe.prod.wakeupsys"));
		String action = intent.getAction();
		if ("com.leadtone.aoe.prod.wakeupsys".equals(action)) {
			AoiGwConnection connection = AoiGwConnection.instance;
			// With no connection instance, no heartbeat is sent and no alarm is set.
			if (connection != null) {
				// 发送心跳并重新设置心跳超时闹钟
				ActMessage heart = new ActMessage();
				heart.setSequence(SeqCounter.next());
				AoeMessage aoeMessage = new AoeMessage();
				aoeMessage.setType("heart");
				aoeMessage.setTimestamp(AoeUtil.getTimestamp());
				AppRegistry.getInstance(connection.context2).removeTask("heart");
				AppRegistry.getInstance(connection.context2).add(aoeMessage);
				// filed before the ACT goes out, so a fast ACTRSP finds it to clear
				connection.send(heart);
				Intent hIntent = new Intent("com.leadtone.aoe.prod.wakeupsys.timeout");
				hIntent.putExtra("com.leadtone.aoe.prod.wakeupsys.timeout", "heart");
				connection.unHeartIntent = PendingIntent.getBroadcast(
						connection.context2, 0, hIntent, 0);
				connection.unHeartAlarm = (AlarmManager) connection.context2
						.getSystemService(Context.ALARM_SERVICE);
				// The pending intent is built with request code 0 and the same action and extras
				// each time, so cancel removes the earlier alarm before the new one is set. With
				// an interval of 60000 ms, the first timeout fires a minute from now and then
				// every minute after.
				connection.unHeartAlarm.cancel(connection.unHeartIntent);
				connection.unHeartAlarm.setRepeating(
						AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
								+ connection.unHeartInterval,
						connection.unHeartInterval, connection.unHeartIntent);
			}
		} else if ("com.leadtone.aoe.nocard.sleep".equals(action)) {
			
			if(!(AoeStateMachine.connectionState.getStatus().getBusinessStatus() == BusinessStatus.AOI_GW_DATA_CONNECTION_OPEN)){
				if (AoeUtil.isNetworkConnected(context)) {
					AoeStateMachine.connectionState.setServiceStatus(BusinessStatus.AOI_GW_REGING);
				} else {
					AoeStateMachine.connectionState.setServiceStatus(BusinessStatus.AOI_GW_REG_TIMEOUT);
				}
				
				Intent intent2 = new Intent("com.leadtone.aoe.nocard.sleep.closed");
				context.sendBroadcast(intent2);
			}
			AoeLog.infoWithFile("WakeUpSysReceiver", "<<<<<<<<<onReceive>>>>>>>>> sleep");
		}
	}

}
