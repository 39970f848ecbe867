/*
 * Waits on its own thread until a task's deadline, then checks whether the registry still holds a
 * task of that type. If it does, the task is removed and the matching timeout status is raised.
 * setTask must be called before start, and the task timestamp is an absolute time in epoch
 * milliseconds. A task already gone from the registry counts as finished in time, so nothing
 * happens.
 */
package unnamed;

import android.content.Context;

import com.cmcc.aoe.logging.AoeLog;

public final class TimeoutChecker extends Thread {
	private Context context;
	private AoeMessage task;
	private AoiGwConnection gateway;

	public TimeoutChecker(Context context) {
		this.context = context;
	}
	
	public final void setTask(AoeMessage task){
		this.task = task;
	}

	@Override
	public final void run() {
		// Example: a timestamp 30000 ms ahead sleeps 30 seconds. A deadline that has passed, or is
		// exactly now, skips the check even if the task is still pending. A non-numeric timestamp
		// throws NumberFormatException out of run.
		long time = Long.parseLong(this.task.getTimestamp())
				- System.currentTimeMillis();
		AoeLog.debug("TimeoutChecker", "CheckThread sleep time is "
				+ time + " AoeTask type is:" + this.task.getType());
		if (time > 0) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				return;
			}
			
			// The lookup is by type, so a newer task of the same type registered during the sleep
			// is also treated as timed out.
			AoeMessage aopmessage = AppRegistry.getInstance(context).getTask(this.task.getType());
			if(aopmessage == null){
				AoeLog.debug("TimeoutChecker",
						"CheckThread no time out AoeTask type is:" + this.task.getType());
				return;
			}
			String type = aopmessage.getType();
			AppRegistry.getInstance(context).removeTask(type);
			if("dnsreg".equals(type)){
				/**
				 * DNS注册
				 */
				AoeStateMachine.connectionState.setServiceStatus(BusinessStatus.AOI_DNS_REG_TIMEOUT);
				AoeLog.info("TimeoutChecker", "AOI_DNS_REGING time out");
			}else if("passkeyreg".equals(type)){
				/**
				 * Pass获取
				 */
				AoeStateMachine.connectionState.setServiceStatus(BusinessStatus.AOI_PASSKEY_GET_TIMEOUT);
				AoeLog.info("TimeoutChecker", "AOI_PASSKEY_GETTING time out");
			}else if("reg".equals(type)){
				/**
				 * 长连接注册
				 */
				SocketStatus state = AoeStateMachine.connectionState.getStatus();
				
				// A registration that has already opened the connection is not reported as timed
				// out.
				if (state.getBusinessStatus() != BusinessStatus.AOI_GW_DATA_CONNECTION_OPEN ) {
					AoeStateMachine.connectionState.setServiceStatus( BusinessStatus.AOI_GW_REG_TIMEOUT);
				}
				AoeLog.info("TimeoutChecker", "All reg time out");
			}else if("heart".equals(type)){
				/**
				 * 长连接心跳
				 */
				String imsi = AoeUtil.getImsi(context);
				boolean isSim = AoeUtil.isSupportedSim(imsi, context);
				// With a supported SIM the heartbeat timeout goes to the gateway connection, which
				// nothing here sets, so the call is skipped while it is null.
				if(isSim){
					if (gateway != null) {
						gateway.onHeartbeatTimeout();
					}
				}else{
					// Without a supported SIM, a missed heartbeat on an open connection is
					// reported as a gateway registration timeout.
					SocketStatus state = AoeStateMachine.connectionState.getStatus();
					if ((state.getBusinessStatus() == BusinessStatus.AOI_GW_DATA_CONNECTION_OPEN)) {
						AoeStateMachine.connectionState.setServiceStatus( BusinessStatus.AOI_GW_REG_TIMEOUT);
					}
				}
				AoeLog.info("TimeoutChecker", "Heart time out");
			}
		} else {
			AoeLog.debug("TimeoutChecker", "CheckThread sleep time < 0 ");
		}
	}
}
