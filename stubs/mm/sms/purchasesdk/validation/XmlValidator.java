/*
 * Stand-in for the SMS purchase SDK's config and authorization checks, which belong to the
 * billing service and are not rebuilt. extract has no decoder and hands the config on as it is;
 * checkAuth lets the order go on to OrderDispatcher, which decides whether it is paid.
 */
package mm.sms.purchasesdk.validation;

import mm.sms.purchasesdk.auth.AuthManager;

public class XmlValidator {

    public static String extract(String xml) {
        return xml;
    }

    public static boolean checkAuth(AuthManager authManager) {
        return true;
    }
}
