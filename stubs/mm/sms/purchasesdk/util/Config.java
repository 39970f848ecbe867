/*
 * Stand-in for the SMS purchase SDK's shared settings: what the game and the SDK's steps hand in,
 * and the device facts the SDK's report reads.
 */
package mm.sms.purchasesdk.util;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public class Config {

    /** 0: init results go straight to the listener (PurchaseInternal.notifyInitFinish). */
    public static int status = 0;

    private static Context context;
    private static String appId;
    private static String appKey;
    private static String packageName;
    private static String deviceId;
    private static boolean networkReady;
    private static boolean localConfigured;
    private static String programId;
    private static String channel;
    private static String channelCode;
    private static int orderCode;
    private static boolean orderPending;
    private static String payCode;
    private static String tradeId;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }

    public static void setAppInfo(String id, String key) {
        appId = id;
        appKey = key;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppInfo() {
        return appId + "," + appKey;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static void setNetworkReady(boolean ready) {
        networkReady = ready;
    }

    /** The billing platform is reached over the network. */
    public static boolean isPlatformReady() {
        return networkReady;
    }

    public static void setConfigMissing(boolean missing) {
        localConfigured = !missing;
    }

    public static boolean isLocalConfigured() {
        return localConfigured;
    }

    public static void setProgramId(String id) {
        programId = id;
    }

    /** The app's id on the billing platform: the ProgramId of mmiap.xml. */
    public static String getPlatformId() {
        return programId;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setChannelCode(String value) {
        channelCode = value;
    }

    public static void setOrderCode(int code) {
        orderCode = code;
    }

    /** The result code of the last step, -1 after init. */
    public static int getStepId() {
        return orderCode;
    }

    public static void setOrderPending(boolean pending) {
        orderPending = pending;
    }

    public static void setPayCode(String code) {
        payCode = code;
    }

    public static String getPayCode() {
        return payCode;
    }

    public static void setTradeId(String id) {
        tradeId = id;
    }

    public static String getTradeId() {
        return tradeId;
    }

    /** A product's type comes with its entry in mmiap.xml, which is not shipped: 0, unknown. */
    public static int getProductType() {
        return 0;
    }

    public static String getSdkInfo() {
        return "SMSPurchase stand-in";
    }

    public static String getProvider() {
        return telephony().getSimOperatorName();
    }

    public static String getCarrier() {
        return telephony().getSimOperator();
    }

    public static String getSimSerial() {
        return telephony().getSimSerialNumber();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    public static String getMac() {
        WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null ? "none" : info.getTypeName();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
