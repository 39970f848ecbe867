/*
 * Stand-in for the SMS purchase SDK's app fingerprint, part of the billing service's own
 * config protection, which is not rebuilt: it takes no fingerprint.
 */
package mm.sms.purchasesdk.fingerprint;

public class AppFingerprint {

    public static void init() {
    }
}
