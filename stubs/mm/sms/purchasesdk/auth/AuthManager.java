/*
 * Stand-in for the SMS purchase SDK's authorization session, which belongs to the billing
 * service; the SDK's steps only create it and hand it on.
 */
package mm.sms.purchasesdk.auth;

public class AuthManager {
}
