/*
 * Runs the push client's jobs end to end against the PushServer that PushHost starts on loopback.
 * Most tests call startGame, wait on the main looper until the app holds its token, then drive one
 * job and wait until its effect shows at the server, in the client's stores or at the app. The
 * server side is observed through push, awaitAck and atServer, and the device side through
 * Robolectric's shadows of notifications, started activities, started services and toasts. Shared
 * state such as AoeStateMachine's tables and AoeDataStore is reset for each test by PushHost's
 * freshProcess.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.aop.protocol.message.LogMessage;
import com.aop.protocol.message.MessageType;
import com.aop.protocol.message.PostMessage;
import com.aop.protocol.message.RegisterResponse;
import com.aop.protocol.message.StateQueryMessage;
import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.BindAoeService;
import com.cmcc.aoe.b.AoeClient;

import com.cmcc.aoe.a.AoeSettings;
import com.aop.protocol.message.StatusCode;
import com.cmcc.aoe.server.PushServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import game.ProjectA16.battle.AoeDemoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The push client's jobs, from the game's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends PushHost {

    @Test
    public void registerRunsDnsPasskeyAndGatewayAndHandsTheTokenToTheGame() throws Exception {
        // AoeDemoListener is the game's own listener; it reports the token as a toast, so the
        // first toast marks the end of registration.
        AoeDemoListener game = new AoeDemoListener();
        game.onInit(app);
        startGame(game);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // Read from the client's app record, so the toast and the stored token are shown to agree.
        String token = AoeUtil.getInstance(app).findByAppId(APP).getToken();
        assertEquals("AoeDemo token:" + token, ShadowToast.getTextOfLatestToast());
        // The gateway port taken from the server's answers ends up in the saved server config.
        assertEquals("" + server.gatewayPort, AoeSettings.getServerConfig(app).port);
        assertEquals(PushServer.HEARTBEAT, AoeSettings.getHeartbeatInterval(app));
        assertEquals(BusinessStatus.AOI_GW_DATA_CONNECTION_OPEN,
                AoeStateMachine.connectionState.getStatus().getBusinessStatus());
    }

    @Test
    public void pushIsAckedWithItsMsgIdReachesTheGameShowsItsNotificationOrWaitsForTheAppToBind() throws Exception {
        startGame();
        waitFor(() -> !tokens.isEmpty());

        // Type 0 with no JSON is a plain data push; push returns its message id, which awaitAck
        // uses to find the client's answer.
        String msgId = server.push(tokens.get(0), 0, null, "hello".getBytes());
        RegisterResponse ack = server.awaitAck(msgId, 10000);
        assertEquals(StatusCode._200, ack.getResultCode());
        waitFor(() -> data.contains("hello"));

        // PushType 2: a notification that opens the game; tapping it runs NotifyCationReceiver
        server.push(tokens.get(0), 2, "{\"title\":\"Tower\",\"text\":\"New level\",\"logo\":\"\","
                + "\"isRing\":false,\"isVibrate\":false,\"taskId\":\"t7\"}", "level".getBytes());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, which shows that the earlier type 0 push made none.
        waitFor(() -> shadowOf(nm).size() == 1);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Tower", shown.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent stands for the user's tap; it must start the game's launcher
        // activity.
        shown.contentIntent.send();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(APP_PACKAGE).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());

        // the game is gone: the push is stored and the app is woken (rebind), binds again and gets it
        AoeService.appMessengers.clear();
        // Cleared so that the next started service can only be the rebind caused by the push
        // below.
        shadowOf(app).clearStartedServices();
        String later = server.push(tokens.get(0), 0, null, "later".getBytes());
        assertEquals(StatusCode._200, server.awaitAck(later, 10000).getResultCode());
        waitFor(() -> AoeDataStore.getInstance(app).getPushMessages(APP).size() == 1);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent rebind = shadowOf(app).getNextStartedService();
        assertEquals(BindAoeService.class.getName(), rebind.getComponent().getClassName());
        // Running BindAoeService with the rebind intent binds the app again; the stored push is
        // delivered and the store empties.
        Robolectric.buildService(BindAoeService.class, rebind).create().startCommand(0, 1);
        waitFor(() -> "AoeDemo notify:later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, AoeDataStore.getInstance(app).getPushMessages(APP).size());
    }

    @Test
    public void restartDoneBindsOnlyAnInstalledPushServiceNotTheOneItNames() throws Exception {
        startGame();
        waitFor(() -> !tokens.isEmpty());

        // The entry names a package that is not installed on the device.
        AoipEntry named = new AoipEntry("9.9.9", "com.other.push", "300000000099", "0", "com.other.push.Service");
        app.sendBroadcast(new Intent("com.cmcc.aoe.service.ServiceRestartDone").putExtra("rebind_aoe_version", named));
        shadowOf(Looper.getMainLooper()).idle();
        // The named service is not bound or recorded, because it is not installed.
        assertNull(AoipRegistry.getInstance(app).findByAppId("300000000099"));
    }

    @Test
    public void heartbeatIsAnsweredAndAMissedAnswerRegistersAgain() throws Exception {
        startGame();
        waitFor(() -> !tokens.isEmpty());

        // This alarm makes the client send a heartbeat ACT; the heart task is cleared once the
        // server answers.
        alarm("com.leadtone.aoe.prod.wakeupsys");
        atServer(MessageType.ACT);
        waitFor(() -> AppRegistry.getInstance(app).getTask("heart") == null);

        // With the heartbeat unanswered, the timeout alarm makes the client register again, which
        // gives the app a second token and leaves the data connection open.
        server.answerHeartbeat = false;
        alarm("com.leadtone.aoe.prod.wakeupsys");
        atServer(MessageType.ACT);
        alarm("com.leadtone.aoe.prod.wakeupsys.timeout");
        waitFor(() -> tokens.size() == 2);
        assertEquals(BusinessStatus.AOI_GW_DATA_CONNECTION_OPEN,
                AoeStateMachine.connectionState.getStatus().getBusinessStatus());
    }

    @Test
    public void postPushStateAndBusinessLogGoUpAndAreAnswered() throws Exception {
        startGame();
        waitFor(() -> !tokens.isEmpty());

        // A what 7 message from the app asks for a POST upload of postData.
        android.os.Message post = android.os.Message.obtain(null, 7);
        post.getData().putString("appid", APP);
        post.getData().putByteArray("postData", "score=9".getBytes());
        List<Integer> results = new CopyOnWriteArrayList<Integer>();
        post.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message result) {
                // Packs the reply's what and errorCode into one number, so what 8 with error code
                // 200 reads as 8200.
                results.add(result.what * 1000 + result.getData().getInt("errorCode"));
            }
        });
        AoeClient.getRemoteMessenger(client).send(post);
        PostMessage up = (PostMessage) atServer(MessageType.POST);
        assertEquals("score=9", new String(up.getContent()));
        waitFor(() -> results.contains(8200)); // what 8, POST result 200

        AoeMessage pushOff = new AoeMessage();
        pushOff.setAppId(APP);
        pushOff.setType("pushOff");
        // Dispatching pushOff sends a PSTA with APP marked false; its pending entry is dropped
        // when the server answers that sequence.
        AoeService.dispatchMessage(service, pushOff);
        StateQueryMessage psta = (StateQueryMessage) atServer(MessageType.PSTA);
        assertEquals(Boolean.FALSE, psta.getStatusMap().get(APP));
        waitFor(() -> AoeStateMachine.pendingTasks.get("" + psta.getSequence()) == null);

        // a notification tap is a business record; at the day's upload time it goes up as LOG
        Intent tap = new Intent("com.leadtone.receiver.appid." + APP).putExtra("appId", APP)
                .putExtra("taskId", "t9").putExtra("pushType", 2);
        // The broadcast for this app writes a business record holding the taskId to the log files.
        app.sendBroadcast(tap);
        waitFor(() -> LogFileUtil.readAllLogs().contains("t9"));
        android.text.format.Time now = new android.text.format.Time();
        now.setToNow();
        // Setting the upload hour and minute to now makes the next TIME_TICK fall in the upload
        // window.
        AoeService.lateLogHour = now.hour;
        AoeService.logMinute = now.minute;
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        LogMessage log = (LogMessage) atServer(MessageType.LOG);
        // The uploaded content carries the expected record text.
        assertTrue(new String(log.getContent()).contains("01|"));
        // After a successful upload the log files are emptied.
        waitFor(() -> LogFileUtil.readAllLogs().isEmpty());
    }
}
