/*
 * Runs the purchase SDK's one-time initialization and routes init and order outcomes back to the
 * caller's PurchaseListener. initSdk stores the package name, device id and network state in the
 * shared Config, then fetches the configuration XML and pulls ProgramId, channel and Channelcode
 * from it. The static initialized flag makes later calls return 0 at once. notifyInitFinish and
 * finishOrder read Config state to choose between calling the listener directly, posting a message
 * to the callback handler, or handing off to OrderManager. Both also stamp the pay start time and
 * send a DAHelper report.
 */
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import mm.sms.purchasesdk.analytics.DAHelper;
import mm.sms.purchasesdk.auth.AuthManager;
import mm.sms.purchasesdk.config.ConfigFetcher;
import mm.sms.purchasesdk.fingerprint.AppFingerprint;
import mm.sms.purchasesdk.fingerprint.IdentifyApp;
import mm.sms.purchasesdk.order.OrderManager;
import mm.sms.purchasesdk.util.Config;
import mm.sms.purchasesdk.util.DeviceUtil;
import mm.sms.purchasesdk.util.Logger;
import mm.sms.purchasesdk.util.NetworkUtil;
import mm.sms.purchasesdk.util.PackageUtil;
import mm.sms.purchasesdk.validation.XmlValidator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PurchaseInternal {

    /**
     * Set only on full success or when the extracted config is blank; the 1200 and 1105 returns
     * leave it false, so the next call repeats the whole sequence.
     */
    private static boolean initialized = false;
    private static final String TAG = PurchaseInternal.class.getSimpleName();

    /**
     * Check the params and local info, and save the params
     *
     * @param context the Context which invokes the interface
     */
    public static int initSdk(Context context) {

        if (initialized) {
            return 0;
        }

        PackageUtil.setPackageName(context.getPackageName());

        String device = DeviceUtil.getDeviceId(context);
        Config.setDeviceId(device);
        boolean network = NetworkUtil.isConnected(context);
        Config.setNetworkReady(network);
        AppFingerprint.init();
        // A null result marks the config missing but still falls through to the platform check
        // below instead of returning.
        String xml = ConfigFetcher.fetchConfig();

        if (xml == null) {
            Config.setConfigMissing(true);
        } else {
            String decryped = XmlValidator.extract(xml);

            // Blank extracted text returns 0 and marks the SDK initialized without reaching the
            // isPlatformReady check, unlike the null-XML path.
            if (decryped == null || decryped.trim().length() <= 0) {
                Config.setConfigMissing(true);
                initialized = true;
                return 0;
            } else {
                Config.setConfigMissing(false);

                // use pull parser to parse mmiap.xml
                XmlPullParserFactory pullParserFactory;
                try {
                    pullParserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = pullParserFactory.newPullParser();
                    // The parser reads the fetched string xml itself; the extracted text above
                    // serves only as the emptiness check.
                    byte[] xmlByte = xml.getBytes();
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlByte);
                    parser.setInput(inputStream, "utf-8");

                    int eventType = parser.getEventType();
                    String aProgramId = null;
                    String achannel = null;
                    String aChannelcode = null;
                    // ProgramId adds 1 and channel adds 2, so both present gives 3
                    int tagCount = 0;
                    // Only start tags are handled; nextText reads a matched tag's text and moves
                    // to its end tag before next() is called.
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                String apptag = parser.getName();

                                if ("ProgramId".equals(apptag)) {
                                    aProgramId = parser.nextText();
                                    Logger.info(TAG, "aProgramId = " + aProgramId);
                                    // Config keeps the decryptPapaya form, while the first log
                                    // line shows the raw text.
                                    Config.setProgramId(IdentifyApp.decryptPapaya(aProgramId));
                                    Logger.info(TAG, "aProgramId = "
                                            + IdentifyApp.decryptPapaya(aProgramId));
                                    tagCount = tagCount + 1;
                                } else if ("channel".equals(apptag)) {
                                    achannel = parser.nextText();
                                    Logger.info(TAG, "achannel = " + achannel);
                                    Config.setChannel(achannel);
                                    // Channelcode adds nothing to tagCount, so it is optional for
                                    // success.
                                    tagCount = tagCount + 2;
                                } else if ("Channelcode".equals(apptag)) {
                                    aChannelcode = parser.nextText();
                                    Logger.info(TAG, "aChannelcode = " + aChannelcode);
                                    Config.setChannelCode(IdentifyApp.decryptPapaya(aChannelcode));
                                    Logger.info(TAG, "aProgramId = "
                                            + IdentifyApp.decryptPapaya(aChannelcode));
                                }
                                break;
                        }
                        eventType = parser.next();
                    }
                    // Repeated tags add up too: ProgramId alone gives 1 and fails, while three
                    // ProgramId tags and no channel also reach 3.
                    if (tagCount != 3) {
                        return 1200;
                    }
                } catch (XmlPullParserException exception) {
                    // Parse and read failures return 1200, the same code as missing tags, and
                    // leave initialized false.
                    Logger.error(TAG, "failed to read mmiap.xml excepiton. ", exception);
                    return 1200;
                } catch (IOException e) {
                    Logger.error(TAG, "failed to read mmiap.xml. io excetion ", e);
                    return 1200;
                }
            }
        }

        // Reached after a successful parse or when no XML was fetched; isPlatformReady decides
        // between 1105 and success.
        if (!Config.isPlatformReady()) {
            return 1105;
        }

        initialized = true;

        return 0;
    }

    /**
     * inform outer caller that init is finished
     *
     * @param result Result of SDK init
     */
    public static void notifyInitFinish(Handler callbackHander, Handler taskHandler,
                                        PurchaseListener listener, int result) {
        DAHelper.markPayStart();
        DAHelper.report();
        // Status 0 calls the listener directly on the calling thread, 2 posts what=2 with arg1 0
        // to the callback handler, dropping the passed result, and any other value delivers
        // nothing.
        switch (Config.status) {
            case 0:
                // With status 0, a platform that is not ready but has local config overrides the
                // passed result with 1000.
                if (!Config.isPlatformReady() && Config.isLocalConfigured()) {
                    result = 1000;
                }

                listener.onInitFinish(result);
                break;

            case 2:
                Message message = callbackHander.obtainMessage();
                message.what = 2;
                message.obj = listener;
                message.arg1 = 0;
                message.sendToTarget();
                break;

            default:
                break;
        }
    }

    /**
     * validate the two parameters appId and appKey
     *
     * @return 1000 when both are set, otherwise 1101
     */
    public static int validateAppInfo(Context context) {
        // Stays 1101 unless both values are non-blank; only that branch stores the app info,
        // refreshes network state and returns 1000.
        int result = 1101;
        String appId = Config.getAppId();
        String appKey = Config.getAppKey();

        // Blank means empty after trim, so whitespace-only values fail; the id is checked first,
        // so a missing id hides a missing key in the log.
        if (appId == null || appId.trim().length() == 0) {
            Logger.warn("PurchaseInternal", "appid is null");
        } else if (appKey == null || appKey.trim().length() == 0) {
            Logger.warn("PurchaseInternal", "appkey is null");
        } else {
            Config.setAppInfo(appId, appKey);
            boolean network = NetworkUtil.isConnected(context);
            Config.setNetworkReady(network);
            result = 1000;
        }

        return result;
    }

    public static void finishOrder(Handler callbackHandler, Handler taskHandler,
                                    PurchaseListener listener, int result) {
        // The code is stored before dispatch, so Config already holds it when the listener or
        // OrderManager runs.
        Config.setOrderCode(result);
        switch (result) {
            // 0x3e9 is 1001; it and 1214 both receive a map with the Paycode and TradeID currently
            // in Config.
            case 0x3e9:
            case 1214:
                HashMap<String, String> extraData = new HashMap<String, String>();
                extraData.put("Paycode", Config.getPayCode());
                extraData.put("TradeID", Config.getTradeId());
                listener.onOrderFinish(result, extraData);
                break;

            // 1202 does not notify the listener here; it starts an order with TaskThread's
            // AuthManager, which stays null until TaskThread.doAuth has run.
            case 1202:
                OrderManager omd;
                AuthManager authManager;

                omd = OrderManager.getInstance();
                authManager = TaskThread.getAuthManager();
                omd.startOrder(callbackHandler, taskHandler, listener, authManager);
                break;
            default:
                // Other codes get a null map unless auth has passed, in which case an empty map is
                // sent.
                HashMap<String, String> map = null;
                if (TaskThread.isAuthPassed()) {
                    map = new HashMap<String, String>();
                }

                Logger.warn("PurchaseInternal", " order fail =" + result);
                listener.onOrderFinish(result, map);
                break;
        }
        // Runs after every branch, including 1202, so the report sees the order code just stored.
        DAHelper.markPayStart();
        DAHelper.report();
    }
}
