/*
 * Stand-in for the SMS purchase SDK's device helper: the phone's device id (IMEI).
 */
package mm.sms.purchasesdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtil {

    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
}
