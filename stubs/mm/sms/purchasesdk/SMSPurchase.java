/*
 * Stand-in for the SMS purchase SDK's public facade (the billing service itself is not rebuilt).
 * It stores what the game hands in and starts the SDK's own steps: init through PurchaseInternal
 * and TaskThread, orders through TaskThread, OrderManager and OrderDispatcher, which answers
 * unpaid. Results come back on the main thread.
 */
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

import mm.sms.purchasesdk.util.Config;

public class SMSPurchase {

    private static SMSPurchase instance;

    TaskThread taskThread;

    private SMSPurchase() {
        taskThread = new TaskThread("SMSPurchase");
        taskThread.start();
        taskThread.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                PurchaseListener listener = (PurchaseListener) msg.obj;
                if (msg.what == 0) {
                    PurchaseInternal.notifyInitFinish(this, taskThread.getHandler(), listener,
                            msg.arg1);
                } else if (msg.what == 2) {
                    PurchaseInternal.finishOrder(this, taskThread.getHandler(), listener,
                            msg.arg1);
                }
            }
        });
    }

    public static SMSPurchase getInstance() {
        if (instance == null) {
            instance = new SMSPurchase();
        }
        return instance;
    }

    public void setAppInfo(String appId, String appKey) {
        Config.setAppInfo(appId, appKey);
    }

    public void smsInit(Context context, OnSMSPurchaseListener listener) {
        Config.setContext(context);
        PurchaseListener purchaseListener = wrap(listener);
        int result = PurchaseInternal.validateAppInfo(context);
        if (result == 1000) {
            int sdkResult = PurchaseInternal.initSdk(context);
            if (sdkResult != 0) {
                result = sdkResult;
            }
        }
        if (result == 1000) {
            taskThread.getHandler().obtainMessage(TaskHandler.INIT, purchaseListener)
                    .sendToTarget();
        } else {
            taskThread.sendResult(purchaseListener, result);
        }
    }

    public void smsOrder(Context context, String payCode, OnSMSPurchaseListener listener) {
        Config.setContext(context);
        Config.setPayCode(payCode);
        taskThread.getHandler().obtainMessage(TaskHandler.AUTH, wrap(listener)).sendToTarget();
    }

    public static String getReason(int code) {
        switch (code) {
            case 1000:
                return "初始化成功";
            case 1001:
            case 1214:
                return "订购成功";
            case 1101:
                return "应用ID或密钥为空";
            case 1105:
                return "计费平台未就绪";
            case 1200:
                return "配置文件mmiap.xml有误";
            case 1202:
                return "鉴权通过";
            case 1203:
                // OrderDispatcher's answer: the order was not paid
                return "订购失败，未付费";
            default:
                return "未知结果 " + code;
        }
    }

    private static PurchaseListener wrap(final OnSMSPurchaseListener listener) {
        return new PurchaseListener() {
            @Override
            public void onInitFinish(int code) {
                listener.onInitFinish(code);
            }

            @Override
            public void onOrderFinish(int code, HashMap<String, String> extraData) {
                listener.onBillingFinish(code, extraData);
            }
        };
    }
}
