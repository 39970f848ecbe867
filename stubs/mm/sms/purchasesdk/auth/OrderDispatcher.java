/*
 * Stand-in for the SMS purchase SDK's order dispatch to the billing service, which is not
 * rebuilt: every order answers unpaid (1203). Only a test's own call to payNextOrder makes the
 * next order answer paid (1001) with a trade id.
 */
package mm.sms.purchasesdk.auth;

import android.os.Message;

import mm.sms.purchasesdk.util.Config;

public class OrderDispatcher {

    private static volatile String paidTradeId;

    /** For tests only. */
    public static void payNextOrder(String tradeId) {
        paidTradeId = tradeId;
    }

    public static void dispatch(AuthManager authManager, Message msg) {
        if (paidTradeId != null) {
            Config.setTradeId(paidTradeId);
            paidTradeId = null;
            msg.arg1 = 1001;
        } else {
            msg.arg1 = 1203;
        }
        msg.sendToTarget();
    }
}
