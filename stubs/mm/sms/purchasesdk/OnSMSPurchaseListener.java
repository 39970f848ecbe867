/*
 * Stand-in for the SMS purchase SDK's public listener type (the rest of that billing SDK is not
 * in the tree). The game implements it to hear the init result and each order's result.
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {

    void onBillingFinish(int code, HashMap extraData);

    void onInitFinish(int code);
}
