package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.aop.protocol.message.Message;
import com.aop.protocol.message.MessageType;
import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.b.AoeClient;
import com.cmcc.aoe.b.ConnectionListener;
import com.cmcc.aoe.server.PushServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The device's part around the push client: a fresh process, the stand-in server on loopback
 * named in the client's settings, and the created and bound AoeService, started as the game
 * starts it.
 */
public abstract class PushHost {
    static final String APP = "300000000016";
    static final String APP_PACKAGE = "game.ProjectA16.battle";

    final Application app = RuntimeEnvironment.getApplication();
    final List<String> tokens = new CopyOnWriteArrayList<String>();
    final List<String> data = new CopyOnWriteArrayList<String>();
    PushServer server;
    AoeService service;
    AoeClient client;

    final ConnectionListener listener = new ConnectionListener() {
        @Override
        public void onData(byte[] d) {
            data.add(new String(d));
        }

        @Override
        public void onInit(Context c) {
        }

        @Override
        public void onMessage(String token) {
            tokens.add(token);
        }
    };

    @Before
    public void freshProcessAndServer() throws Exception {
        freshProcess();
        server = PushServer.start(app);
        // These settings point the client's DNS step at the server on loopback and its port.
        Settings.System.putString(app.getContentResolver(), "aoi_dns_ip", "127.0.0.1");
        Settings.System.putString(app.getContentResolver(), "aoi_dns_port", "" + server.dnsPort);
    }

    @After
    public void endProcessAndServer() throws Exception {
        endProcess(service);
        server.close();
    }

    /** A new process: the push client's statics start empty (other hosts of the client call this too). */
    public static void freshProcess() throws Exception {
        // Each of these classes keeps its object in a private static "instance" field. Clearing it
        // makes the next getInstance build a new object on this test's application.
        for (Class<?> c : new Class<?>[] {AoiDatabaseHelper.class, AppRegistry.class, AoipRegistry.class,
                AoeDataStore.class, AoeUtil.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The static dbHelper fields are cleared as well, so no helper from a previous test's
        // application is reused.
        AppRegistry.dbHelper = null;
        AoipRegistry.dbHelper = null;
        AoeStateMachine.connectionState = new ConnectionState();
        AoeStateMachine.upQueue = new AoeStateMachine.UpQueue();
        AoeStateMachine.pendingTasks = new AoeStateMachine.PendingTable();
        AoeService.appMessengers.clear();
        AoeService.dnsSleeping = AoeService.passKeySleeping = AoeService.gwStopped = false;
        DnsRegConnection.smsSendCount = 0;
        // The log directory is created first, so deleting the logs and writing later ones find it
        // in place.
        new java.io.File(LogFileUtil.indexFilePath).getParentFile().mkdirs(); // the sdcard stays
        LogFileUtil.deleteAllLogs();
    }

    /** The process ends (AoeService.onDestroy kills it on a device): the service's threads stop with it. */
    public static void endProcess(AoeService service) throws Exception {
        if (service != null) {
            service.onDestroy();
            Field timer = AoeService.class.getDeclaredField("timer");
            timer.setAccessible(true);
            // The timer is null when the up-message sender never started.
            if (timer.get(service) != null) {
                ((UpMsgSender) timer.get(service)).stopSending();
            }
            if (AoeService.getLongIpPusher(service) != null) {
                AoeService.getLongIpPusher(service).closeConnection();
            }
        }
        // Without this, WatchDog's listener would outlive the service into the next test.
        WatchDog.setListener(null);
    }

    /** The network is up (its sticky broadcast); Android creates and binds AoeService when the game starts the client. */
    void startGame() throws Exception {
        startGame(listener);
    }

    void startGame(ConnectionListener gameListener) throws Exception {
        // A sticky broadcast stays, so receivers the service registers later still see the network
        // as up.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        service = Robolectric.buildService(AoeService.class).create().get();
        // A bind to AoeService returns this instance's binder, so the client and the test share
        // one service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AoeService.class),
                service.onBind(new Intent()));
        client = new AoeClient();
        client.start(app, APP, gameListener);
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            // The condition is checked before each idle, so a condition that already holds costs
            // no wait.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the service's own threads and the server time to run between idles.
            Thread.sleep(10);
        }
    }

    /** The alarm with this action, once it is scheduled, goes off. */
    void alarm(String action) throws Exception {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm[] found = new ScheduledAlarm[1];
        waitFor(() -> {
            for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
                // If several alarms carry the action, the last one in the list is fired.
                if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                    found[0] = a;
                }
            }
            return found[0] != null;
        });
        found[0].operation.send();
    }

    /** Runs the main looper until the server has received a message of this type. */
    Message atServer(MessageType type) throws Exception {
        Message[] got = new Message[1];
        // Each await is short, so the main looper keeps running while the server waits for the
        // message.
        waitFor(() -> (got[0] = server.await(type, 10)) != null);
        return got[0];
    }
}
