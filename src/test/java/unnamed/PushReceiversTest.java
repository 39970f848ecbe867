/*
 * Drives the push client's broadcast receivers the way Android delivers their broadcasts, using
 * the PushHost fixture's app, service, test server, token list and wait helpers. Each test either
 * sends a real broadcast and drains the main looper, or passes an intent straight to a receiver
 * through deliver. It then checks what followed: an AoeService start, a REG at the test server, a
 * stored token, or a posted notification. Service starts recorded by the shadow application are
 * passed into service.onStartCommand by hand. sms builds the DATA_SMS_RECEIVED intent the SMS
 * receivers read, with one PDU per payload part.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.aop.protocol.message.MessageType;
import com.aop.protocol.message.RegisterMessage;
import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.receiver.PackageReceiver;
import com.cmcc.aoe.receiver.SMSDataReceiver;
import com.cmcc.aoe.receiver.SMSWakeupReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push client's receivers, as Android delivers their broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest extends PushHost {
    /**
     * installOtherSdkApp writes OTHER_APP into the package's metadata as "Other(300000000017)",
     * and the REG assertions expect that id with a "+" or "-" prefix.
     */
    private static final String OTHER = "com.other.game";
    private static final String OTHER_APP = "300000000017";

    @Test
    public void bootAndUserPresentStartTheService() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast reaches its receiver only when the main looper runs, so without idle() no
        // service start would be recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes the entry it returns, so the check after USER_PRESENT sees
        // only the start that broadcast caused.
        assertEquals(AoeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AoeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anotherSdkAppInstalledIsRegisteredAndUninstalledIsUnregistered() throws Exception {
        startGame();
        // A token means the gateway session exists before the second app appears.
        waitFor(() -> !tokens.isEmpty());
        installOtherSdkApp();
        // Clearing both queues leaves atServer and getNextStartedService with only what the
        // package broadcasts cause.
        server.received.clear();
        shadowOf(app).clearStartedServices();

        deliver(new PackageReceiver(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + OTHER)));
        // The receiver only records a service start, and running it in the fixture's service is
        // what sends the REG.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertEquals("+" + OTHER_APP, ((RegisterMessage) atServer(MessageType.REG)).getAccepted());
        // The token comes back asynchronously in the gateway's REGRSP, so the test waits for it.
        waitFor(() -> AoeUtil.getInstance(app).findByAppId(OTHER_APP).getToken() != null);

        shadowOf(app).clearStartedServices();
        // EXTRA_REPLACING marks an update: no AoeService start may be recorded and the stored
        // token must stay.
        deliver(new PackageReceiver(), new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + OTHER))
                .putExtra(Intent.EXTRA_REPLACING, true));
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotEquals(AoeService.class.getName(), started.getComponent().getClassName());
        }
        assertTrue(AoeUtil.getInstance(app).findByAppId(OTHER_APP).getToken() != null);

        // The package is deleted first, so the removal broadcast without EXTRA_REPLACING finds it
        // gone and the client sends "-" plus the app id.
        shadowOf(app.getPackageManager()).deletePackage(OTHER);
        deliver(new PackageReceiver(), new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + OTHER)));
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertEquals("-" + OTHER_APP, ((RegisterMessage) atServer(MessageType.REG)).getAccepted());
        assertEquals(null, AoipRegistry.getInstance(app).findByAppId(OTHER_APP));
    }

    @Test
    public void wakeupSmsReconnectsTheRunningService() throws Exception {
        startGame();
        waitFor(() -> !tokens.isEmpty());
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.cmcc.aoe.AOEService";
        // The activity manager reports one running process under this name, which is the
        // running-service case the test name describes.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        deliver(new SMSWakeupReceiver(), sms(16860, "wake".getBytes()));
        // A second token shows the client registered again after the wakeup SMS.
        waitFor(() -> tokens.size() == 2);
    }

    @Test
    public void notifySmsShowsANotificationThatOpensTheGame() throws Exception {
        // The payload is '|'-separated: app id, "m9", title "Tower", text "Come back" and "2".
        deliver(new SMSDataReceiver(), sms(16861, (APP + "|m9|Tower|Come back|2").getBytes()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) throws if the receiver posted no notification.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));

        // The PendingIntent's activity start also goes through the main looper, hence the idle
        // before reading it.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(APP_PACKAGE).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(LogFileUtil.readAllLogs().contains("08|"));
    }

    @Test
    public void notifySmsInTwoPartsIsReadWhole() throws Exception {
        // The split falls inside "Tower", so the title is right only if the parts are joined in
        // order before the fields are split.
        deliver(new SMSDataReceiver(), sms(16861, (APP + "|m9|Tow").getBytes(), "er|Come back|2".getBytes()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Tower", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    private void installOtherSdkApp() throws Exception {
        PackageInfo p = new PackageInfo();
        p.packageName = OTHER;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = OTHER;
        // A real temp file gives the package a source path that exists on disk.
        p.applicationInfo.sourceDir = File.createTempFile("other", ".apk").getPath();
        p.applicationInfo.metaData = new Bundle();
        p.applicationInfo.metaData.putString("appid_with_aoe", "Other(" + OTHER_APP + ")");
        shadowOf(app.getPackageManager()).installPackage(p);
        ComponentName service = new ComponentName(OTHER, AoeService.class.getName());
        // The added service is tied to the other package's ApplicationInfo.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service).applicationInfo = p.applicationInfo;
        // With this filter, a query for the Register action finds the other app's AoeService.
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.cmcc.aoe.AOEService.Register"));
    }

    /** Android delivers an ordered broadcast to a receiver its manifest declares. */
    private void deliver(BroadcastReceiver receiver, Intent intent) {
        // A pending result is set before onReceive, as the system does for an ordered broadcast,
        // so calls on the receiver's result have something to act on.
        receiver.setPendingResult(new BroadcastReceiver.PendingResult(0, null, null, 2, true, false, null, 0, 0));
        receiver.onReceive(app, intent);
        // Idling runs anything the receiver posted to the main looper before the test checks the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A port-addressed data SMS (GSM SMS-DELIVER), one PDU per part, as the radio hands it over. */
    private static Intent sms(int port, byte[]... parts) throws Exception {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Multipart messages get an extra 5-byte block holding the part count and the 1-based
            // part index, and a single part gets none.
            byte[] concat = parts.length > 1 ? new byte[] {0, 3, 1, (byte) parts.length, (byte) (i + 1)} : new byte[0];
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            // Two lengths depend on the part: for the 14-byte "er|Come back|2" in a two-part
            // message, the first is 7+5+14=26 and the second 6+5=11.
            pdu.write(new byte[] {0, 0x44, 5, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xF6, 0, 4,
                    0x62, 0x21, 0x21, 0x21, 0, 0, 0, (byte) (7 + concat.length + parts[i].length),
                    (byte) (6 + concat.length)});
            pdu.write(concat);
            // The port is written high byte first, so 16861 becomes 65 and then 221.
            pdu.write(new byte[] {5, 4, (byte) (port >> 8), (byte) port, 0, 0});
            pdu.write(parts[i]);
            pdus[i] = pdu.toByteArray();
        }
        // Each PDU goes into the "pdus" array in part order, and the format is set to "3gpp".
        return new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:" + port))
                .putExtra("pdus", pdus).putExtra("format", "3gpp");
    }
}
