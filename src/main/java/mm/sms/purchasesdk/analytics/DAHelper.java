/*
 * Builds analytics events and sends them through StatsAgent, keyed by the current SDK stage.
 * Callers set the public stage field and stamp a page or pay start time in whole seconds. They
 * then call report, which names the event from the stage and joins Config values with '@@' into
 * one payload string. Stage 1 and 4 payloads carry app and device fields, and stages 2 and 3 add
 * pay code, trade id and product type; any other stage yields 'unknown' for both the name and the
 * payload.
 */
package mm.sms.purchasesdk.analytics;

import android.os.Build;
import android.util.Log;

import com.stats.StatsAgent;

import java.util.Calendar;

import mm.sms.purchasesdk.util.Config;

public class DAHelper {

    /**
     * Seconds since the epoch, set by markPageStart and returned by getStartTime; 0 until first
     * marked.
     */
    private static long pageStartTime = 0;

    private static long unusedTime = 0;

    private static long payStartTime = 0;

    /**
     * -1 until a caller sets it; values outside 1 to 4 make both the event name and the payload
     * 'unknown'.
     */
    public static int stage = -1;

    public static long getPayStartTime() {
        return payStartTime;
    }

    private static String getStageName() {
        switch (stage) {
            case 1:
                return "_pay_init";

            case 2:
                return "_pay_auth";

            case 3:
                return "_pay_pay";

            case 4:
                return "_pay_remain";

            default:
                break;
        }

        return "unknown";
    }

    public static String buildReportString() {
        String appId = Config.getAppId();
        String payCode = Config.getPayCode();
        String tradeid = Config.getTradeId();
        String proType = String.valueOf(Config.getProductType());
        String pkgName = Config.getPackageName();
        String platform = Config.getProvider();
        String platformId = Config.getPlatformId();
        String providerId = Config.getCarrier();
        String countryCode = Config.getCountry();
        String lang = Config.getLanguage();
        String phoneModel = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        // Screen size as width*height, e.g. 1080*1920.
        String pixlInfo = Config.getDisplayMetrics().widthPixels + "*"
                + Config.getDisplayMetrics().heightPixels;

        String macString = Config.getMac();
        String netType = Config.getNetworkType();
        String imsi = Config.getSimSerial();

        String startTime = String.valueOf(getStartTime());
        String payStartTime = String.valueOf(getPayStartTime());
        String sdkInfo = Config.getSdkInfo();
        String appInfo = Config.getAppInfo();

        String returnString = "unknown";

        String stepId = "" + Config.getStepId();

        // The extra '@@' after the MAC makes an empty field before the SIM serial, so splitting on
        // '@@' gives an empty entry there.
        switch (stage) {
            case 1:
                returnString = appId + "@@" + pkgName + "@@" + platform + "@@" + platformId + "@@"
                        + providerId + "@@" + countryCode + "@@" + lang + "@@" + phoneModel + "@@"
                        + osVersion + "@@" + pixlInfo + "@@" + netType + "@@" + macString + "@@"
                        + "@@" + imsi + "@@" + startTime + "@@" + payStartTime + "@@" + stepId;
                break;

            case 2:
                // The stage 2 and stage 3 strings are identical; the literal '@@1' puts a fixed 1
                // right after the pay code.
                returnString = appId + "@@" + payCode + "@@1" + "@@" + tradeid + "@@" + proType
                        + "@@" + pkgName + "@@" + platform + "@@" + platformId + "@@" + providerId
                        + "@@" + countryCode + "@@" + lang + "@@" + netType + "@@" + macString
                        + "@@" + "@@" + imsi + "@@" + startTime + "@@" + payStartTime + "@@"
                        + stepId;
                break;

            case 3:
                returnString = appId + "@@" + payCode + "@@1" + "@@" + tradeid + "@@" + proType
                        + "@@" + pkgName + "@@" + platform + "@@" + platformId + "@@" + providerId
                        + "@@" + countryCode + "@@" + lang + "@@" + netType + "@@" + macString
                        + "@@" + "@@" + imsi + "@@" + startTime + "@@" + payStartTime + "@@"
                        + stepId;
                break;

            case 4:
                // Stage 4 drops timings, model, screen and network fields and adds SDK and app
                // info instead.
                returnString = appId + "@@" + pkgName + "@@" + platform + "@@" + platformId + "@@"
                        + providerId + "@@" + countryCode + "@@" + lang + "@@" + imsi + "@@"
                        + sdkInfo + "@@" + appInfo + "@@" + stepId;
                break;
        }

        Log.d("DAHelper", returnString);
        return returnString;
    }

    public static void markPageStart() {
        // Integer division truncates to whole seconds, e.g. 12345678 ms becomes 12345.
        pageStartTime = Calendar.getInstance().getTimeInMillis() / 1000L;
    }

    public static void markPayStart() {
        payStartTime = Calendar.getInstance().getTimeInMillis() / 1000L;
    }

    public static void report() {
        // The payload is built at call time, so stage and times must be set before calling.
        StatsAgent.onEvent(Config.getContext(), getStageName(), buildReportString());
    }

    public static long getStartTime() {
        return pageStartTime;
    }
}
