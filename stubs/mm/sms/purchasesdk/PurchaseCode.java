/*
 * Stand-in for the SMS purchase SDK's status code holder: the code the last auth step left.
 */
package mm.sms.purchasesdk;

public class PurchaseCode {

    private static int statusCode;

    public static void setStatusCode(int code) {
        statusCode = code;
    }

    public static int getStatusCode() {
        return statusCode;
    }
}
