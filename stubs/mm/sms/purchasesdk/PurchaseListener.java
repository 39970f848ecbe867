/*
 * Stand-in for the SMS purchase SDK's internal listener type, the one PurchaseInternal reports
 * to; SMSPurchase hands each OnSMSPurchaseListener on through it.
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface PurchaseListener {

    void onInitFinish(int code);

    void onOrderFinish(int code, HashMap<String, String> extraData);
}
