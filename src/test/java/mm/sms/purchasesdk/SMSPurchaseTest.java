/*
 * Drives SMSPurchase's init and order calls through a listener that copies each callback's code
 * and data into fields, then asserts on those fields. Each call's work is handed between the
 * purchase's task thread and the main looper as messages, so every test pumps both loopers with
 * runSteps before reading a result. A test inits with an app key before ordering, and
 * OrderDispatcher.payNextOrder set before an order turns its unpaid answer into a paid one.
 */
package mm.sms.purchasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.HashMap;

import mm.sms.purchasesdk.auth.OrderDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Init and orders through SMSPurchase, as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class SMSPurchaseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SMSPurchase purchase = SMSPurchase.getInstance();
    /**
     * Boxed and left null until the listener runs, so an assertion can tell a missing callback
     * from a reported code.
     */
    private Integer initCode;
    private Integer billingCode;
    private HashMap billingData;

    private final OnSMSPurchaseListener listener = new OnSMSPurchaseListener() {
        @Override
        public void onBillingFinish(int code, HashMap extraData) {
            billingCode = code;
            billingData = extraData;
        }

        @Override
        public void onInitFinish(int code) {
            initCode = code;
        }
    };

    /** Lets the task thread and the main thread pass each step's message on. */
    private void runSteps() {
        // Idling this looper runs the messages already queued on the purchase's task thread.
        Looper taskLooper = purchase.taskThread.getLooper();
        // Three alternating rounds let a step on one looper post to the other and still be run; a
        // longer chain of hand-offs would leave its last steps unrun.
        for (int i = 0; i < 3; i++) {
            shadowOf(taskLooper).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void init(String appKey) {
        // The key set here is what init checks, which is how the blank-key test reaches a
        // different code through the same path.
        purchase.setAppInfo("YOUR_MM_APP_ID", appKey);
        purchase.smsInit(context, listener);
        runSteps();
    }

    @Test
    public void initReportsSuccess() {
        init("YOUR_MM_APP_KEY");
        assertEquals(Integer.valueOf(1000), initCode);
    }

    @Test
    public void blankAppKeyFailsInit() {
        // A single space counts as blank, so init reports 1101 instead of the 1000 seen with a
        // real key.
        init(" ");
        assertEquals(Integer.valueOf(1101), initCode);
    }

    @Test
    public void orderAnswersUnpaid() {
        init("YOUR_MM_APP_KEY");
        purchase.smsOrder(context, "30000000000001", listener);
        runSteps();
        assertEquals(Integer.valueOf(1203), billingCode);
        // An unpaid answer carries no extra data at all, not an empty map.
        assertNull(billingData);
    }

    @Test
    public void orderSetPaidByTestAnswersPaid() {
        init("YOUR_MM_APP_KEY");
        // Set before smsOrder so the dispatcher sees it when this order is handled; the trade id
        // comes back in the billing data.
        OrderDispatcher.payNextOrder("TRADE-1");
        purchase.smsOrder(context, "30000000000002", listener);
        runSteps();
        assertEquals(Integer.valueOf(1001), billingCode);
        assertEquals("30000000000002", billingData.get("Paycode"));
        assertEquals("TRADE-1", billingData.get("TradeID"));
    }
}
