/*
 * Feeds gateway protocol frames, written as text, through a StreamParser into AoiGwConnection's
 * packet processor and checks what reaches the app's ConnectionListener and the client's stores.
 * Before each test, bindApp starts an AoeClient whose listener keeps the last token and data in
 * fields, registers the app under APP by handing its hello straight to a ServiceMessageHandler,
 * and empties AoeDataStore. Each receive call parses one frame, processes it, and idles the main
 * looper so anything posted to the app is delivered before the test asserts. The tests cover a
 * registration answer and a pushed notification, both with the app bound and with no app messenger
 * left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.aop.protocol.message.Message;
import com.aop.protocol.message.StatusCode;
import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.b.AoeClient;
import com.cmcc.aoe.b.ConnectionListener;
import com.net.protocol.core.stream.StreamParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the gateway connection does with the server's REGRSP and NOTI, up to the app's ConnectionListener. */
@RunWith(RobolectricTestRunner.class)
public class LongIpPushMessageProcessorTest {

    private static final String APP = "123456789012";

    private final Context context = RuntimeEnvironment.getApplication();
    private final AoeClient client = new AoeClient();
    private final AoiGwConnection gateway = new AoiGwConnection(new ChannelFactory(), context);
    private String token;
    private byte[] data;

    @Before
    public void bindApp() {
        // Declaring AoeService unbindable stops the shadow from connecting a service, so the only
        // route to the service side is the direct handleMessage call below.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(context, AoeService.class));
        client.start(context, AoeUtil.getAppId(context), new ConnectionListener() {
            @Override
            public void onData(byte[] d) {
                data = d;
            }

            @Override
            public void onInit(Context c) {
            }

            @Override
            public void onMessage(String msg) {
                token = msg;
            }
        });
        // the bind itself stays pending here; the app's what=1 goes straight to the service's handler
        android.os.Message hello = android.os.Message.obtain(null, 1);
        hello.getData().putString("appid", APP);
        // The service side answers through this messenger, which is how the listener above later
        // receives tokens and data.
        hello.replyTo = AoeClient.getLocalMessenger(client);
        new ServiceMessageHandler(null, (byte) 0).handleMessage(hello);
        // Runs after the hello so the store starts empty, which lets the NOTI test read its stored
        // push at index 0.
        AoeDataStore.getInstance(context).clearAll();
    }

    private Message receive(String text) throws Exception {
        StreamParser parser = new StreamParser();
        parser.feed(text.getBytes());
        // The returned message is what would be sent back to the server: null for REGRSP, a
        // NOTIRSP for NOTI.
        Message rsp = gateway.packetProcessor.process(parser.readMessage());
        // Delivery to the app is posted to the main looper, so without this idle the listener's
        // fields would still be unset.
        shadowOf(Looper.getMainLooper()).idle();
        return rsp;
    }

    @Test
    public void regResponseOpensTheDataConnectionAndHandsTheTokenToTheApp() throws Exception {
        // A REGRSP is handled in the state a registration leaves behind: a pending reg task, the
        // app on record with its package, and the status AOI_GW_REGING; the assertions below check
        // each of these is moved on.
        AoeMessage task = new AoeMessage();
        task.setType("reg");
        AppRegistry.getInstance(context).add(task);
        AoeUtil.getInstance(context).insertApp(new AoeApp(APP, context.getPackageName()));
        AoeStateMachine.connectionState.setServiceStatus(BusinessStatus.AOI_GW_REGING);

        // TOKEN pairs the app id with its token in parentheses, and HB 60 becomes the heartbeat
        // interval checked below.
        assertNull(receive("REGRSP AOP/1.0 200 OK\r\nMSEQ: 00000001\r\nTOKEN: (" + APP + ",tok-9)\r\nHB: 60\r\n\r\n"));

        assertEquals("tok-9", token);
        assertEquals("tok-9", AoeUtil.getInstance(context).findByAppId(APP).getToken());
        assertEquals(BusinessStatus.AOI_GW_DATA_CONNECTION_OPEN,
                AoeStateMachine.connectionState.getStatus().getBusinessStatus());
        assertEquals(60, com.cmcc.aoe.a.AoeSettings.getHeartbeatInterval(context));
        // Once the registration is answered, its reg task is removed from the registry.
        assertNull(AppRegistry.getInstance(context).getTask("reg"));
    }

    @Test
    public void notiIsAckedWithItsMsgIdAndReachesTheAppOrIsStoredWhileItIsUnbound() throws Exception {
        Message ack = receive(noti("0000001A", "m-1", "hello"));

        // The ack echoes the NOTI's MSEQ and MSGID, so the server can match it to the push it
        // sent.
        String text = new String(ack.toBytes());
        assertTrue(text, text.startsWith("NOTIRSP AOP/1.0 200"));
        assertTrue(text, text.contains("MSEQ: 0000001A") && text.contains("MSGID: m-1"));
        assertEquals("hello", new String(data));

        // With no messenger for the app, the next NOTI cannot be delivered and is kept in
        // AoeDataStore instead.
        AoeService.appMessengers.clear();
        receive(noti("2", "m-2", "hi"));

        PushMessage stored = AoeDataStore.getInstance(context).getPushMessages(APP).get(0);
        assertEquals("notiResp", stored.getMessageType());
        assertEquals("hi", new String(stored.getData()));
        assertEquals("m-2", stored.getMsgId());
        // The PushType header is stored as a string.
        assertEquals("0", stored.getPushType());
    }

    @Test
    public void anotherPushServiceWithoutMetaDataIsSkippedWhenAppIdsAreLookedUp() throws Exception {
        // An installed package whose service answers the Register action but declares no
        // meta-data; looking up app ids must pass over it without failing.
        PackageInfo bare = new PackageInfo();
        bare.packageName = "com.bare.app";
        bare.applicationInfo = new ApplicationInfo();
        bare.applicationInfo.packageName = bare.packageName;
        shadowOf(context.getPackageManager()).installPackage(bare);
        ComponentName service = new ComponentName(bare.packageName, "com.bare.app.PushService");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(service).applicationInfo = bare.applicationInfo;
        shadowOf(context.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.cmcc.aoe.AOEService.Register"));

        receive(noti("3", "m-3", "hey"));
        assertEquals("hey", new String(data));
        // The bare service adds nothing to the second app ids, and the NOTI above is still
        // delivered.
        assertEquals("", AoeUtil.getSecondAppIds(context));
    }

    /**
     * Content-Length is the body's character count, which matches its byte count only for ASCII
     * bodies like those passed here.
     */
    private static String noti(String mseq, String msgId, String body) {
        return "NOTI AOP/1.0\r\nMSEQ: " + mseq + "\r\nDST: LID=tok-9\r\nSRC: APPID=42\r\nDstAPPID: " + APP
                + "\r\nSrcSP: SPID=7\r\nMSGID: " + msgId + "\r\nTRANSMOD: 0\r\nPushType: 0\r\nPushProperty: abc\r\n"
                + "Content-Length: " + body.length() + "\r\nContent-Encoding: identity\r\n\r\n" + body;
    }
}
