/*
 * Broadcast receiver that ties one AoeClient to service lifecycle broadcasts. A restart-done
 * action rebinds the client with the received intent and an unbind action unbinds it, each logging
 * the app id first; other actions are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.b.AoeClient;
import com.cmcc.aoe.logging.AoeLog;

public final class RebindReceiver extends BroadcastReceiver {
    private AoeClient service;

    private RebindReceiver(AoeClient service) {
        this.service = service;
    }

    /**
     * The byte parameter is unused; it only gives this public constructor a signature distinct
     * from the private one.
     */
    public RebindReceiver(AoeClient service, byte ignored) {
        this(service);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.cmcc.aoe.service.ServiceRestartDone".equals(action)) {
            AoeLog.info("AoiSDK", "RebindReceiver rebind package name is:"
                    + AoeUtil.getAppId(AoeClient.getContext(service)));
            AoeClient.rebindService(this.service, intent);
        } else if ("com.cmcc.aoe.service.ServiceUnbind".equals(action)) {
            AoeLog.info("AoiSDK", "RebindReceiver unbind package name is:"
                    + AoeUtil.getAppId(AoeClient.getContext(service)));
            AoeClient.unbindService(this.service);
        }

    }
}
