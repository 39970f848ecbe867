/*
 * Reacts to a network-change message by checking connectivity through the service's context and
 * updating the shared AoeStateMachine status. When the network is lost, it also stops the
 * heartbeat on the long-connection pusher and reports error -4 to it, then marks the network
 * unavailable.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.logging.AoeLog;

public final class NetworkChangeHandler extends Handler 
{

	private AoeService service;
	
	public NetworkChangeHandler(AoeService service) {
		this.service = service;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		if (AoeUtil.isNetworkConnected(AoeService.getContext(service))) {
			// An already open gateway data connection is left as it is. Any other status is moved
			// to NETWORK_AVAILABLE.
			if (AoeStateMachine.connectionState.getStatus().getBusinessStatus() != 
					BusinessStatus.AOI_GW_DATA_CONNECTION_OPEN) {
				AoeStateMachine.connectionState.setServiceStatus(BusinessStatus.NETWORK_AVAILABLE);
			}
			
			AoeLog.info("AoeService", "network is Yes!");
		} else {
			AoeLog.info("AoeService", "network is No!");
			
			// The pusher may be null, for example before a connection exists, so both calls are
			// guarded.
			if (AoeService.getLongIpPusher(service) != null) {
				AoeService.getLongIpPusher(service).stopHeartbeat();
				AoeService.getLongIpPusher(service).onError(-4, "io exception");
			}
			
			AoeStateMachine.connectionState.setServiceStatus(
					BusinessStatus.NETWORK_NOT_AVAILABLE);
		}
		
		AoeLog.info("AoeService", "net is change, sleep is end...");
	}

}
