/*
 * Stand-in for the SMS purchase SDK's decryption of the ids in mmiap.xml, part of the billing
 * service's config protection: it has no decoder and hands the value on as it is.
 */
package mm.sms.purchasesdk.fingerprint;

public class IdentifyApp {

    public static String decryptPapaya(String value) {
        return value;
    }
}
