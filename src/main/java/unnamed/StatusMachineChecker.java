/*
 * Drives registration through three stages: DNS registration, passkey fetch over SSL, and gateway
 * long-connection registration. onStatus receives each status, starts or stops the matching
 * AoeService connection and sets the next status on AoeStateMachine.connectionState.
 * checkRegistration picks the starting stage from saved settings. Each stage keeps a retry
 * counter; once its limit is passed, the stage stops its connection and schedules a repeating
 * five-minute alarm, and onDnsSleep and onPassSleep reset the counters when a sleep ends. The
 * counters and flags are shared by onStatus and by checkRegistration, which reconnect runs on its
 * own thread.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.Time;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.a.AoeSettings;
import com.cmcc.aoe.logging.AoeLog;

import java.sql.Timestamp;

public final class StatusMachineChecker implements StatusListener {

	/**
	 * gwRetries counts plain gateway registration timeouts and gwTimeoutRetries counts those after
	 * a dropped connection. A stage start sets both to 1 and each timeout adds one. With the limit
	 * at 3, the third timeout (1 to 2, 3, then 4) stops the long connection.
	 */
	private int gwTimeoutRetries 		= 0;
	/**
	 * dnsRetries and passKeyRetries are set to 1 when their stage starts and to 0 after success or
	 * a sleep; starting from 0, four timeouts pass before the stage sleeps.
	 */
	private int dnsRetries 				= 0;
	private int passKeyRetries			= 0;
	private int gwRetries 				= 0;
	/**
	 * Set when a DNS failure is retried with the network up, so the next AOI_DNS_REGING calls
	 * restartDns instead of startDns; a timeout retry clears it.
	 */
	private boolean dnsRegRetryPending 	= false;
	/**
	 * Set when a socket drop is turned into AOI_GW_REG_TIMEOUT, so that timeout counts against
	 * gwTimeoutRetries instead of gwRetries; it is cleared as soon as it is used.
	 */
	private boolean regTimedOut 		= false;
	
	private Context context;
	private AoeService service;
	
	/**
	 * Each manager and intent pair is kept so the cancel methods can reach the alarm; both stay
	 * null until the alarm is first scheduled.
	 */
	private AlarmManager dnsAlarmManager = null;
	private PendingIntent dnsAlarmIntent = null;
	
	private AlarmManager passKeyAlarmManager = null;
	private PendingIntent passKeyAlarmIntent = null;
	
	private AlarmManager noCardAlarmManager = null;
	private PendingIntent noCardAlarmIntent = null;

	public StatusMachineChecker(Context context, AoeService service) {
		this.context = context;
		this.service = service;
	}

	/**
	 * Removes registered apps, stored data, the session, DNS info and the saved AOP version; the
	 * caller then chooses a registration stage from what remains.
	 */
	private void clearOldRegistration() {
		AoeUtil util = AoeUtil.getInstance(context);
		util.deleteAllApps();
		AoeDataStore ds = AoeDataStore.getInstance(context);
		ds.clearAll();
		AoeSettings.clearSession(context);
		AoeSettings.clearDnsInfo(context);
		AoeSettings.saveAopVersion(null, context);
	}
	
	private void scheduleDnsSleepAlarm() {
		
		AoeLog.info("StatusMachineChecker",
				"register dns"+">>>>>>>>>>>>>>>>>>>>>>>>>>sleep Time");
		
		//启动DNS休眠
		Intent intent = new Intent("com.leadtone.aoe.dns.sleep");
		intent.putExtra("com.leadtone.aoe.dns.sleep", "" + AoeUtil.getAppId(context));
		dnsAlarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		dnsAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		
		// Cancelling first replaces any earlier DNS alarm. The first fire comes 300000 ms (five
		// minutes) of elapsed time from now, then it repeats every five minutes and wakes the
		// device; the three alarms use different actions, so their PendingIntents stay separate.
		dnsAlarmManager.cancel(dnsAlarmIntent);
		dnsAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + 300000L,
				300000L, dnsAlarmIntent);
	}
 
	
	/**
	 * Marks the DNS sleep in AoeService statics with the local wall-clock time; Time.month runs 0
	 * to 11.
	 */
	private static void recordServiceTime(){
		//记录当前时间到 AoeService
		Time now = new Time();
		now.setToNow();
		AoeService.dnsSleeping = true;
		AoeService.dnsSleepMonth = now.month;
		AoeService.dnsSleepDay = now.monthDay;
		AoeService.dnsSleepHour = now.hour;
		AoeService.dnsSleepMinute = now.minute;
	}
	
	
	/**
	 * Resetting both gateway counters to 1 gives the round after the no-card sleep three timeouts
	 * again; if scheduling throws, any earlier alarm is cancelled.
	 */
	private void scheduleNoCardAlarm() {
		//重置retry为第一次尝试
		gwRetries = 1;
		gwTimeoutRetries = 1;
		try {
			Intent intent = new Intent("com.leadtone.aoe.nocard.sleep");
			intent.putExtra("com.leadtone.aoe.nocard.sleep", "" + AoeUtil.getAppId(context));
			noCardAlarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			noCardAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			
			noCardAlarmManager.cancel(noCardAlarmIntent);
			noCardAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + 300000L,
					300000L, noCardAlarmIntent);
		} catch (Exception e) {
			cancelNoCardAlarm();
			e.printStackTrace();
		}
	}
	
	/**
	 * 长连接未打开时，按当前网络状态设置长连接注册状态
	 */
	private void reportGatewayState(){
		// Only acts while the long connection is not open: with a network it retries through
		// AOI_GW_REGING, otherwise it reports AOI_GW_REG_TIMEOUT again.
		SocketStatus state = AoeStateMachine.connectionState.getStatus();
		if(state.getBusinessStatus() != BusinessStatus.AOI_GW_DATA_CONNECTION_OPEN){
			if(AoeUtil.isNetworkConnected(context)){
				AoeStateMachine.connectionState.setServiceStatus( BusinessStatus.AOI_GW_REGING);
			}else{
				AoeStateMachine.connectionState.setServiceStatus( BusinessStatus.AOI_GW_REG_TIMEOUT);
			}
		}
	}
	
	
	public final void checkRegistration() {
		/*
		 * 若当前SIM受支持且与注册时的imsi不一致，或当前SIM不受支持而已有注册imsi，
		 * 则清除原有注册信息，然后按已保存的信息决定从哪一步开始注册
		 */
		boolean systemBootComplete = AoeSettings.getBootComplete(context) > 0;
		// After boot the flag is cleared and the call blocks once for 30 seconds so the SIM can
		// become ready; onStatus calls this directly on NETWORK_AVAILABLE, so that caller's thread
		// blocks too.
		if (systemBootComplete) {
			AoeSettings.setBootComplete(0, context);
			try {
				AoeLog.info("StatusMachineChecker", "wait for sim ready... 30s");
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		
		String regImsi = AoeSettings.getImsi(context);
		String currentImsi = AoeUtil.getImsi(context);
		AoeLog.info("StatusMachineChecker", "device reg imsi:" + regImsi);
		AoeLog.info("StatusMachineChecker", "device current imsi:" + currentImsi);
		// The old registration is invalidated when a supported SIM has a different IMSI, or when
		// no supported SIM is present but an IMSI is still saved.
		if (AoeUtil.isSupportedSim(currentImsi, context)) {
			if (!currentImsi.equals(regImsi)) {
				clearOldRegistration();
				AoeLog.info("StatusMachineChecker", "Delete old reg message currentImsi not equal regImsi");
			}
		} else if (regImsi != null) {
			AoeLog.info("StatusMachineChecker", "Delete old reg message regImsi is not null");
			clearOldRegistration();
		}
		
		
		// The device token is made only when none is saved: SHA-256 of the IMEI plus current
		// milliseconds, or else of the Wi-Fi MAC plus a timestamp string.
		if(AoeSettings.getDeviceToken(context)==null){
			AoeLog.info("StatusMachineChecker", "update lid");
			String deviceToken;
			if (SystemUtil.getImei(context) != null) {
				String seed = SystemUtil.getImei(context) + System.currentTimeMillis();
				deviceToken = "";
				if (seed != null) {
					deviceToken = AoeUtil.sha256(seed);
				}
			} else if (context.getSystemService(Context.WIFI_SERVICE) != null) {
				String seed;
				if (SystemUtil.getWifiMacAddress(context) != null) {
					seed = SystemUtil.getWifiMacAddress(context)
							+ new Timestamp(System.currentTimeMillis()).toString();
				} else {
					seed = null;
				}
				deviceToken = AoeUtil.sha256(seed);
			} else {
				deviceToken = null;
			}
			AoeSettings.saveDeviceToken(deviceToken, context);
		}
		//保存aop版本
		String aopVersion = AoeSettings.getAopVersion(context);
		if(aopVersion == null){
			aopVersion = "1.0";
			AoeSettings.saveAopVersion(aopVersion, context);
		}
		AppCredentials sconfig = AoeSettings.getServerConfig( context);
		String serverHost = sconfig.address;
		String serverPort = sconfig.port;
		AoeLog.info("StatusMachineChecker", "==============My AOP Version is="+"=============1.0");
		// Stages are chosen in this order. A saved version other than 1.0, with server config
		// present, clears everything and restarts DNS registration. Failing that, a saved server
		// password goes straight to gateway registration, and server config alone fetches the
		// passkey. With nothing saved, DNS registration starts. A null version was just saved as
		// 1.0, so only a different stored version reaches the first branch.
		if(!"1.0".equals(AoeSettings.getAopVersion(context)) 
				&& serverHost != null && serverPort != null ){
			clearOldRegistration();
			AoeSettings.saveAopVersion("1.0", context);
			DnsRegConnection.smsSendCount = 0;
			dnsRetries = 1; 
			AoeStateMachine.connectionState.setServiceStatus( BusinessStatus.AOI_DNS_REGING);
		}else if(AoeSettings.getServerPassword(context)!=null){
			gwRetries = 1;
			gwTimeoutRetries = 1;
			AoeStateMachine.connectionState.setServiceStatus( BusinessStatus.AOI_GW_REGING);
		}else if(serverHost != null && serverPort != null ){
			passKeyRetries = 1;
			AoeStateMachine.connectionState.setServiceStatus( BusinessStatus.AOI_PASSKEY_GETTING);
		}else{
			/**
			 * 没有可用的注册信息，从DNS注册第一次开始
			 */
			dnsRetries = 1; 
			AoeStateMachine.connectionState.setServiceStatus(BusinessStatus.AOI_DNS_REGING);
		}
	}
	
	
	/**
	 * Business statuses drive the stage transitions; socket statuses matter only for disconnects,
	 * which become the timeout status of whichever stage was running.
	 */
	@Override
	public final void onStatus(SocketStatus sta) {
		ErrorType errort = sta.getType();
		if (errort == ErrorType.EBusiness) {
			// 业务状态改变
			if (sta.getBusinessStatus() != BusinessStatus.NETWORK_AVAILABLE) {
				//这里是业务状态
				AoeLog.info("AoeState BusinessState:", sta.getBusinessStatus() + "");
			}
			BusinessStatus bs = sta.getBusinessStatus();
			AoeLog.info("StatusMachineChecker", "<<<<<<<<<<<<<processBusinessStatus>>>>>>>>>>>>>" + bs);
			switch (bs) {

			case AOI_SMS_WAKEUP:
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>AOI_SMS_WAKEUP");
				break;	
				
				
				
			case AOI_DNS_REGING:
				// After a failed attempt restartDns is used, otherwise startDns; the flag is
				// consumed here.
				if (dnsRegRetryPending) {
					service.restartDns();
					dnsRegRetryPending = false;
				} else {
					service.startDns();
				}
				break;

				
			case AOI_DNS_REG_SUCC:
				// Success clears the DNS sleep alarm and counters and moves straight to passkey
				// fetching with its counter at 1.
				cancelDnsAlarm();
				DnsRegConnection.smsSendCount = 0;
				dnsRetries = 0;
				//DNS注册完成后紧接着开启ssl连接进行passkey的获取
				passKeyRetries = 1;
				AoeStateMachine.connectionState.setServiceStatus
						(BusinessStatus.AOI_PASSKEY_GETTING);
				break;
			case AOI_DNS_REG_FAILED:
				// Once smsSendCount reaches 6, the DNS connection stops and the five-minute sleep
				// alarm is scheduled; the catch cancels it if scheduling throws.
				if (DnsRegConnection.smsSendCount >= 6) {
					dnsRetries = 0;
					//关闭dns连接
					service.stopDns();
					recordServiceTime();
			        try{
						//启动休眠
						scheduleDnsSleepAlarm();
					}catch(Exception e){
						//异常-->关闭休眠
						cancelDnsAlarm();
					}
					break;
				}
				// Below that count, a failure with the network up retries through restartDns;
				// without a network the failed status is set again and nothing is started.
				boolean netWorkReady = AoeUtil.isNetworkConnected(context);
				if (netWorkReady) {
					//网络检测通过，重连DNS
					dnsRegRetryPending = true;
					AoeStateMachine.connectionState.setServiceStatus
							(BusinessStatus.AOI_DNS_REGING);
				} else {
					//网路没通过，此轮失败，等待下一轮继续
					AoeStateMachine.connectionState.setServiceStatus( BusinessStatus.AOI_DNS_REG_FAILED);
				}
				break;
			case AOI_DNS_REG_TIMEOUT:
				//DNS 注册超时，超过3次后进入休眠
				dnsRetries++;
				if (dnsRetries > 3) {
					DnsRegConnection.smsSendCount = 0;
					dnsRetries = 0;
					//关闭dns连接
					service.stopDns();
					recordServiceTime();
			        try{
							//启动休眠
							scheduleDnsSleepAlarm();
					}catch(Exception e){
						//异常-->关闭休眠
						cancelDnsAlarm();
					}
					break;
				}
				boolean dnsNetReady = AoeUtil.isNetworkConnected(context);
				if (dnsNetReady) {
					//网络检测通过，重连DNS
					dnsRegRetryPending = false;
					AoeStateMachine.connectionState.setServiceStatus
							(BusinessStatus.AOI_DNS_REGING);
				} else {
					//网路没通过，此轮失败，等待下一轮继续
					AoeStateMachine.connectionState.setServiceStatus( BusinessStatus.AOI_DNS_REG_TIMEOUT);
				}

				break;
			case AOI_PASSKEY_GETTING:
				//happens after dns, start ssl
				AoeService.passKeySleeping = false;
				service.startSsl();
				break;
			case AOI_PASSKEY_GET_SUCC:
				cancelPassKeyAlarm();
				//重置所有的尝试
				passKeyRetries = 0;
				// Passkey success resets all retries and starts gateway registration with both
				// gateway counters at 1.
				gwRetries = 1;
				gwTimeoutRetries = 1;
				AoeStateMachine.connectionState.setServiceStatus( BusinessStatus.AOI_GW_REGING);
				break;
			case AOI_PASSKEY_GET_FAILED:
				/**
				 * passkey获取失败：网络可用时重新进行DNS注册
				 */
				netWorkReady = AoeUtil.isNetworkConnected(context);
				if (netWorkReady) {
					//网络检测通过，重连DNS
					AoeStateMachine.connectionState.setServiceStatus
							(BusinessStatus.AOI_DNS_REGING);
				} else {
					//网路没通过，此轮失败，等待下一轮继续
					AoeStateMachine.connectionState.setServiceStatus( BusinessStatus.AOI_PASSKEY_GET_FAILED);
				}
				break;
			case AOI_PASSKEY_GET_TIMEOUT:
				
				passKeyRetries++;
				// Same limit as DNS: starting from 1, the third timeout reaches 4, stops SSL,
				// marks the passkey sleep and schedules its own five-minute repeating alarm.
				if (passKeyRetries > 3) {
					
					passKeyRetries = 0;
					//关闭ssl连接
					service.stopSsl();
					AoeService.passKeySleeping = true;
					try {
						
						AoeLog.info("StatusMachineChecker",
								"register pass"+">>>>>>>>>>>>>>>>>>>>>>>>>>sleep Time");
						
						//启动PassKey休眠
						Intent intent = new Intent("com.leadtone.aoe.pass.sleep");
						intent.putExtra("com.leadtone.aoe.pass.sleep", "" + AoeUtil.getAppId(context));
						passKeyAlarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
						passKeyAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						
						passKeyAlarmManager.cancel(passKeyAlarmIntent);
						passKeyAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
								SystemClock.elapsedRealtime() + 300000L,
								300000L, passKeyAlarmIntent);
						
					} catch (Exception e) {
						cancelPassKeyAlarm();
					}
					break;
				}
				netWorkReady = AoeUtil.isNetworkConnected(context);
				if (netWorkReady) {
					//网络检测通过，重连SSL
					AoeStateMachine.connectionState.setServiceStatus
							(BusinessStatus.AOI_PASSKEY_GETTING);
				} else {
					//网路没通过，此轮失败，等待下一轮继续
					AoeStateMachine.connectionState.setServiceStatus( BusinessStatus.AOI_PASSKEY_GET_TIMEOUT);
				}
				break;
			case AOI_GW_REGING:
				service.startLongIp();
				break;
			case AOI_GW_DATA_CONNECTION_OPEN:
				cancelNoCardAlarm();
				// An open connection ends any no-card sleep and zeroes both gateway counters
				// before the timer starts.
				gwRetries = 0;
				gwTimeoutRetries = 0;
				service.startTimer();
				break;
			case AOI_GW_REG_TIMEOUT:
				// The heartbeat stops first on both paths. regTimedOut decides which counter this
				// timeout counts against and is cleared here, so the next plain timeout uses
				// gwRetries.
				AoiGwConnection.instance.stopHeartbeat();
				if(regTimedOut){
					//连接断开导致的超时，记录重连尝试
					regTimedOut = false;
					
					gwTimeoutRetries++;
					if (gwTimeoutRetries > 3) {
						gwTimeoutRetries = 0;
						
						//关闭长连接
						service.stopLongIp();
						scheduleNoCardAlarm();
						break;
					}
					//检测网络状态并设置状态
					reportGatewayState();
				}else{
				//长连接注册，尝试重连
					gwRetries++;
					if (gwRetries > 3) {
						gwRetries = 0;
						//关闭长连接
						service.stopLongIp();
						scheduleNoCardAlarm();
						break;
					}
					reportGatewayState();
				}
				break;
			case NETWORK_AVAILABLE:
				checkRegistration();
				break;
			
			default:
				break;
			}
		} else if (errort == ErrorType.ESocket) {
			AoeLog.info("AoeState SocketState:", sta.getSocketState() + "");
			if (sta.getSocketState() == SocketState.AOE_SOCK_DISCONNECTED) {
				AoeLog.info("AoeState SocketDisconnectReason:", sta.getSocketError() + "");
			}
			SocketState ss =sta.getSocketState();
			BusinessStatus st =sta.getBusinessStatus();
			SocketError se =sta.getSocketError();
			// Only disconnects with the four listed errors are handled; every other socket state
			// or error is ignored.
			switch (ss) {
			case AOE_SOCK_DISCONNECTED:
				//捕获tcp异常
				switch (se) {
				case AOE_SOCK_UNKNOWN:
				case AOE_SOCK_MINUS_ONE_EXCEPTION:
				case AOE_SOCK_IO_EXCEPTION:
				case AOE_SOCK_TIMEOUT:
					// With the connection open or the network just available, the saved IMSI
					// decides. A supported SIM stops the long connection, records the stop time
					// and reports NETWORK_NOT_AVAILABLE. Otherwise the drop is handled as a
					// gateway registration timeout with regTimedOut set.
					if (st == BusinessStatus.AOI_GW_DATA_CONNECTION_OPEN||
									st== BusinessStatus.NETWORK_AVAILABLE){
							String cardnum = AoeSettings.getImsi(context);
							boolean supcard = AoeUtil.isSupportedSim(cardnum,
									context);
						if(supcard){
							//有卡：关闭长连接，记录时间并设置网络不可用
							service.stopLongIp();
							AoeService.gwStopped = true;
							Time now = new Time();
							now.setToNow();
							AoeService.gwStopTime = AoeService.formatTime(now);
							AoeStateMachine.connectionState.setServiceStatus
							(BusinessStatus.NETWORK_NOT_AVAILABLE);
						}else{
							//无卡：按长连接注册超时处理
							regTimedOut = true;
							AoeStateMachine.connectionState.setServiceStatus( BusinessStatus.AOI_GW_REG_TIMEOUT);
							AoeLog.info("StatusMachineChecker",
									"<<<<<<<<<<<no card is must to restart>>>>>>>>>>>>>>");
						}
						
						AoiGwConnection.instance.stopHeartbeat();
					}else if (st == BusinessStatus.AOI_GW_REGING) {
						regTimedOut = true;
						AoeStateMachine.connectionState.setServiceStatus( BusinessStatus.AOI_GW_REG_TIMEOUT);
					}else if (st == BusinessStatus.AOI_PASSKEY_GETTING) {
						AoeStateMachine.connectionState.setServiceStatus
								(BusinessStatus.AOI_PASSKEY_GET_TIMEOUT);
					}else if (st == BusinessStatus.AOI_DNS_REGING) {
						AoeStateMachine.connectionState.setServiceStatus
								(BusinessStatus.AOI_DNS_REG_TIMEOUT);
					}
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	}

	/** 在新线程中重新检查注册（checkRegistration 开机后可能等待30秒） */
	public final void reconnect() {
		new Thread() {
			@Override
			public void run() {
				checkRegistration();
			}
		}.start();
	}

	/** DNS休眠结束：取消休眠闹钟，重置重试次数 */
	public final void onDnsSleep() {
		cancelDnsAlarm();
		// At 0, the next DNS round allows four timeouts (0 to 4) before sleeping, unless
		// checkRegistration first sets the counter to 1.
		dnsRetries = 0;
		DnsRegConnection.smsSendCount = 0;
	}

	/** passkey休眠结束：取消休眠闹钟，重置重试次数 */
	public final void onPassSleep() {
		cancelPassKeyAlarm();
		passKeyRetries = 0;
	}

	public final void cancelDnsAlarm() {
		// Does nothing until the alarm has been scheduled; the manager and intent are kept
		// afterwards, so repeated calls cancel the same alarm again.
		if (dnsAlarmManager != null && dnsAlarmIntent != null) {
			
			dnsAlarmManager.cancel(dnsAlarmIntent);
			AoeLog.info("StatusMachineChecker", "pass cancle AlarmManager");
		}
	}
	
	public final void cancelPassKeyAlarm() {
		if (passKeyAlarmManager != null && passKeyAlarmIntent != null) {
			
			passKeyAlarmManager.cancel(passKeyAlarmIntent);
			AoeLog.info("StatusMachineChecker", "cancle pass AlarmManager");
		}
	}
	
	public final void cancelNoCardAlarm(){
		if(noCardAlarmManager != null && noCardAlarmIntent != null){
			noCardAlarmManager.cancel(noCardAlarmIntent);
			AoeLog.info("StatusMachineChecker", "cancle AlarmManager");
		}
	}
}
