/*
 * Stand-in for the SMS purchase SDK's order manager: starts the pay stage and hands the order
 * step to the task thread.
 */
package mm.sms.purchasesdk.order;

import android.os.Handler;

import mm.sms.purchasesdk.PurchaseListener;
import mm.sms.purchasesdk.TaskHandler;
import mm.sms.purchasesdk.analytics.DAHelper;
import mm.sms.purchasesdk.auth.AuthManager;

public class OrderManager {

    private static OrderManager instance;

    public static OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    public void startOrder(Handler callbackHandler, Handler taskHandler,
                           PurchaseListener listener, AuthManager authManager) {
        DAHelper.stage = 3;
        DAHelper.markPageStart();
        taskHandler.obtainMessage(TaskHandler.ORDER, listener).sendToTarget();
    }
}
