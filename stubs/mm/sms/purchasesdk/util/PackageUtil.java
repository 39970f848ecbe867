/*
 * Stand-in for the SMS purchase SDK's package helper: records the app's package name in Config,
 * where the SDK's report reads it.
 */
package mm.sms.purchasesdk.util;

public class PackageUtil {

    public static void setPackageName(String name) {
        Config.setPackageName(name);
    }
}
