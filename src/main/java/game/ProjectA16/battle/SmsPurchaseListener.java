/*
 * Receives results from the SMS purchase SDK and turns them into game actions and messages.
 * Billing results grant or roll back the reward through the running activity and are printed,
 * while the initialisation result is posted to the toast handler. The context passed in must be
 * the game activity, since it is cast to _Project.
 */
package game.ProjectA16.battle;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public final class SmsPurchaseListener implements OnSMSPurchaseListener {
    private _Project owner;
    private ToastHandler handler;
    private final String tag = "IAPListener";

    public SmsPurchaseListener(Context context, ToastHandler handler) {
        this.owner = (_Project) context;
        this.handler = handler;
    }

    @Override
    public final void onBillingFinish(int signal, HashMap hashMap) {
        Log.d("IAPListener", "billing finish, status code = " + signal);
        this.handler.obtainMessage(10001);
        String message = "订购结果：订购成功";
        // Codes 1001 and 1214 count as success and add the pay code and trade id to the message
        // when present and not blank; any other code undoes the reward step and reports the SDK's
        // reason text.
        if (signal == 1001 || signal == 1214) {
            _Project.instance.applyReward();
            if (hashMap != null) {
                String paycode = (String) hashMap.get("Paycode");
                if (paycode != null && paycode.trim().length() != 0) {
                    message = message + ",Paycode:" + paycode;
                }
                String tradeID = (String) hashMap.get("TradeID");
                if (tradeID != null && tradeID.trim().length() != 0) {
                    message = message + ",tradeID:" + tradeID;
                }
            }
        } else {
            _Project.instance.resetAfterReward();
            message = "订购结果:" + SMSPurchase.getReason(signal);
        }

        System.out.println(message);
    }

    @Override
    public final void onInitFinish(int signal) {
        Log.d("IAPListener", "Init finish, status code = " + signal);
        Message msg = this.handler.obtainMessage(10000);
        msg.obj = "初始化结果：" + SMSPurchase.getReason(signal);
        msg.sendToTarget();
    }
}
