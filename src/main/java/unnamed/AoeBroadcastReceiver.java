/*
 * Reacts to broadcast intents for AoeService by checking the action against a series of fixed
 * strings, one if-block per string. Because an action equals at most one of them, each intent runs
 * at most one block. The blocks share state with AoeService through its handler, its static flags
 * and time fields, its session and its long-IP pusher. They share state with AoeStateMachine
 * through the static connectionState, whose status they read and set, and the static upQueue,
 * which receives log reports. TIME_TICK drives the periodic work: log upload, the end of DNS sleep
 * and the end of a gateway stop.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.c.a.a.b.trace.SeqCounter;
import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.a.AoeSettings;
import com.cmcc.aoe.logging.AoeLog;

import java.util.Date;

public final class AoeBroadcastReceiver extends BroadcastReceiver
{
	private AoeService service;

	public AoeBroadcastReceiver(AoeService service)
	{
		super();
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// If the network reads "n" while the init state is 0, nothing is done. Otherwise message 0
		// goes to the service handler right away when the network-ready flag is set, after
		// clearing that flag, or after 10000 ms (10 s) when it is not.
		if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action))
		{
			if (("n".equals(AoeUtil.getNetworkState(context)))
					&& (AoeSettings.getInitState(context) == 0))
			{
				AoeLog.log("AoeService", "Network state");
				return;
			}
			if (AoeService.isNetworkReady(this.service))
			{
				AoeService.clearNetworkReady(this.service);
				this.service.handler.sendEmptyMessage(0);
			}
			else
			{
				AoeLog.log("AoeService", "net is change, sleep is start...");
				this.service.handler.sendEmptyMessageDelayed(0, 10000L);
			}
		}
		// NETWORK_AVAILABLE is forced only when a network is connected and the data connection is
		// not already open, so an open connection is left alone.
		if (("com.leadtone.aoe.package.connect".equals(action))
				|| ("com.leadtone.aoe.user.present.connect".equals(action)))
		{
			AoeLog.log("AoeService", "Package add or User present");
			if ((AoeUtil
					.isNetworkConnected(AoeService.getContext(this.service)))
					&& (AoeStateMachine.connectionState.getStatus().getBusinessStatus() != BusinessStatus.AOI_GW_DATA_CONNECTION_OPEN))
				AoeStateMachine.connectionState
						.setServiceStatus(BusinessStatus.NETWORK_AVAILABLE);
		}
		// Stops if the server address, port or password is missing. With a network and no
		// registration in progress, the status goes to NETWORK_NOT_AVAILABLE and then to
		// NETWORK_AVAILABLE, a down-then-up step that makes the state machine reconnect. The first
		// status check only writes a log line.
		if ("com.leadtone.aoe.sms.reconnection".equals(action))
		{
			if (AoeStateMachine.connectionState.getStatus().getBusinessStatus() == BusinessStatus.AOI_GW_DATA_CONNECTION_OPEN)
				AoeLog
						.log("SMSWakeupReceiver",
								"prepare to write wakeup time to report...");
			AppCredentials serverCfg = AoeSettings
					.getServerConfig(AoeService.getContext(this.service));
			String ip = serverCfg.address;
			String port = serverCfg.port;
			String password = AoeSettings
					.getServerPassword(AoeService.getContext(this.service));
			if ((ip == null) || (port == null) || (password == null))
				return;
			if (AoeUtil.isNetworkConnected(context))
			{
				AoeLog.log("AoeService", "SMS wakup on Receiver good network");
				// Returning here keeps a registration that is under way from being restarted.
				if (AoeStateMachine.connectionState.getStatus().getBusinessStatus() == BusinessStatus.AOI_GW_REGING)
					return;
				AoeStateMachine.connectionState
						.setServiceStatus(BusinessStatus.NETWORK_NOT_AVAILABLE);
				AoeStateMachine.connectionState
						.setServiceStatus(BusinessStatus.NETWORK_AVAILABLE);
			}
			else
			{
				AoeLog.log("AoeService", "SMS wakup on Receiver has not network");
			}
		}
		// && short-circuits, so cancelNoCardAlarm is reached only when a session exists.
		if ("com.leadtone.aoe.nocard.sleep.closed".equals(action)
				&& AoeService.getSession(this.service) != null)
			AoeService.getSession(this.service).cancelNoCardAlarm();
		// The appid travels in an extra keyed by the action string itself. If a task is stored for
		// it, the pusher is unregistered and the task removed. Then the pusher re-registers when
		// the SIM is supported, or the status becomes AOI_GW_REG_TIMEOUT when it is not.
		// onHeartbeatTimeout is sent to the pusher whether or not a task was found.
		if ("com.leadtone.aoe.prod.wakeupsys.timeout".equals(action))
		{
			String appid = intent
					.getStringExtra("com.leadtone.aoe.prod.wakeupsys.timeout");
			if (AppRegistry
					.getInstance(AoeService.getContext(this.service))
					.getTask(appid) != null)
			{
				if (AoeService.getLongIpPusher(this.service) != null)
				{
					AoeLog.log("AoeService", "unRegister()");
					AoeService.getLongIpPusher(this.service).unregister();
				}
				AppRegistry.getInstance(
						AoeService.getContext(this.service)).removeTask(appid);
				if (AoeUtil.isSupportedSim(AoeUtil
						.getImsi(AoeService.getContext(this.service)),
						AoeService.getContext(this.service)))
				{
					if (AoeService.getLongIpPusher(this.service) != null)
						AoeService.getLongIpPusher(this.service).register();
				}
				else
					AoeStateMachine.connectionState.setServiceStatus(BusinessStatus.AOI_GW_REG_TIMEOUT);
				AoeLog.log("AoeService", "Heart time out");
			}
			if (AoeService.getLongIpPusher(this.service) != null)
				AoeService.getLongIpPusher(this.service).onHeartbeatTimeout();
		}
		// Removes the app's task and sets AOI_GW_REG_TIMEOUT unless the data connection is open.
		// The pusher gets onAllRegTimeout in every case.
		if ("com.leadtone.aoe.prod.wakeupsys.allregtimeout".equals(action))
		{
			String appid = intent
					.getStringExtra("com.leadtone.aoe.prod.wakeupsys.allregtimeout");
			if (AppRegistry
					.getInstance(AoeService.getContext(this.service))
					.getTask(appid) != null)
			{
				AppRegistry.getInstance(
						AoeService.getContext(this.service)).removeTask(appid);
				if (AoeStateMachine.connectionState.getStatus().getBusinessStatus() != BusinessStatus.AOI_GW_DATA_CONNECTION_OPEN)
				{
					AoeStateMachine.connectionState.setServiceStatus(BusinessStatus.AOI_GW_REG_TIMEOUT);
				}
				AoeLog.log("AoeService", "All reg time out");
			}
			if (AoeService.getLongIpPusher(this.service) != null)
				AoeService.getLongIpPusher(this.service).onAllRegTimeout();
		}
		// TIME_TICK arrives once a minute, and each tick runs all three time checks below.
		if ("android.intent.action.TIME_TICK".equals(action))
		{
			this.service.currentTime.setToNow();
			int intCurHour = this.service.currentTime.hour;
			int intCurMinute = this.service.currentTime.minute;
			// Upload happens only in the minute logMinute of either hour lateLogHour or
			// earlyLogHour. If trimLogsIfOversized deletes the logs because they total 4096 bytes
			// or more, nothing is sent on that tick.
			if ((intCurHour == AoeService.lateLogHour)
					|| (intCurHour == AoeService.earlyLogHour))
			{
				if (intCurMinute == AoeService.logMinute)
				{
					boolean isTrimmed = LogFileUtil.trimLogsIfOversized();
					if (!isTrimmed)
					{
						String logs = LogFileUtil.readAllLogs();
						if (!"".equals(logs))
						{
							AoeLog
									.log("AoeService",
											">>>>>>>>>>>>>>10:00 up send>>>>>>>>>>>>>>");
							// The joined logs are sent as an AoeMessage with code "99" and type
							// "log", with a sequence from SeqCounter. The message is wrapped in a
							// ReportMessage keyed by that sequence and put on upQueue to be sent.
							AoeMessage msg = new AoeMessage();
							msg.setCode("99");
							msg.setAppId("999999999998");
							msg.setContent(logs.getBytes());
							msg.setType("log");
							msg.setTimestamp(AoeUtil.getTimestamp());
							msg.setSequence(String.valueOf(SeqCounter.next()));
							msg.setPackageName(AoeService.getContext(this.service)
									.getPackageName());
							ReportMessage reportMessage = new ReportMessage();
							reportMessage.key = msg.getSequence();
							reportMessage.code = msg.getCode();
							reportMessage.aoeMessage = msg;
							reportMessage.message = MessageBuilder.buildMessage(msg,
									AoeService.getContext(this.service));
							AoeStateMachine.upQueue
									.add(reportMessage);
						}
					}
				}
			}
			// DNS sleep ends on the first tick whose day of month differs from dnsSleepDay, whose
			// hour is dnsSleepHour and whose minute is dnsSleepMinute or later. For example, sleep
			// set on day 3 with 14 and 20 stored ends on day 4 at 14:20. Clearing the flag makes
			// this reconnect run only once.
			if (AoeService.dnsSleeping == true)
			{
				this.service.currentTime.setToNow();
				int intCurMonth = this.service.currentTime.month;
				int intCurDay = this.service.currentTime.monthDay;
				int intCurHour1 = this.service.currentTime.hour;
				int intCurMinute1 = this.service.currentTime.minute;
				if ((intCurDay != AoeService.dnsSleepDay)
						&& (intCurHour1 == AoeService.dnsSleepHour)
						&& (intCurMinute1 >= AoeService.dnsSleepMinute))
				{
					AoeLog
							.log("AoeService",
									"<<<<<<<<<<<<<<<<<<<<<<<24 hour after>>>>>>>>>>>>>>>>>>>>>>>>");
					AoeService.dnsSleeping = false;
					AoeService.getSession(this.service).reconnect();
				}
			}
			// The whole days between gwStopTime and now are the millisecond difference divided by
			// 86400000, truncated. For example, a stop on day 1 at 10:00 gives 4 at day 6, 09:59
			// and 5 at 10:00, which triggers the reconnect. A parse failure is swallowed and the
			// flag stays set, so the next tick tries again.
			if (AoeService.gwStopped == true)
				try
				{
					this.service.currentTime.setToNow();
					String curTime = AoeService
							.formatTime(this.service.currentTime);
					java.util.Date aoeTime = AoeService.getDateFormat(
							this.service).parse(AoeService.gwStopTime);
					java.util.Date curDate = AoeService.getDateFormat(
							this.service).parse(curTime);
					long from = aoeTime.getTime();
					long to = curDate.getTime();
					long byDate = (to - from) / 86400000;
					long byDates = 5;
					if (byDate >= byDates)
					{
						AoeLog
								.log("AoeService",
										"<<<<<<<<<<<<<<<<<<<<<<<<<five day after>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
						AoeService.gwStopped = false;
						AoeService.getSession(this.service).reconnect();
					}
				}
				catch (Exception localException)
				{
				}
		}
		// Both sleep actions tell the session first and then reconnect it, and only when a session
		// exists.
		if ("com.leadtone.aoe.dns.sleep".equals(action))
		{
			if (AoeService.getSession(this.service) != null)
			{
				AoeService.getSession(this.service).onDnsSleep();
				AoeService.getSession(this.service).reconnect();
			}
		}
		if ("com.leadtone.aoe.pass.sleep".equals(action))
		{
			if (AoeService.getSession(this.service) != null)
			{
				AoeService.getSession(this.service).onPassSleep();
				AoeService.getSession(this.service).reconnect();
			}
		}
	}
}
