/*
 * Checks the timing and failure rules of the push client against the PushHost fixture: three DNS
 * tries and then sleep, sleep alarms with no session to resume, the gateway connection dropping on
 * a rejected message, and a heartbeat timeout firing after the heartbeat was answered. Tests steer
 * the client through the aoi_dns_port setting and by firing its alarm actions through alarm().
 * They then wait on the token list, the server's received queue or the client's static state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.aop.protocol.message.MessageType;
import com.cmcc.aoe.AoeService;
import com.net.protocol.core.stream.StreamParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the push jobs rest on: retries and sleep, rejected messages, the heartbeat timeout. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest extends PushHost {

    @Test
    public void dnsIsTriedThreeTimesThenSleepsAndRegistersWhenTheSleepEnds() throws Exception {
        // This listener accepts each connection and closes it at once, counting them, so every DNS
        // attempt fails.
        ServerSocket dead = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        AtomicInteger tries = new AtomicInteger();
        Thread hangUp = new Thread(() -> {
            try {
                while (true) {
                    // After close() at the end of the first phase, accept throws IOException,
                    // which ends the loop and lets join return.
                    dead.accept().close();
                    tries.incrementAndGet();
                }
            } catch (IOException closed) {
                // the test closed it
            }
        });
        hangUp.start();
        Settings.System.putString(app.getContentResolver(), "aoi_dns_port", "" + dead.getLocalPort());

        startGame();
        waitFor(() -> AoeService.dnsSleeping);
        dead.close();
        hangUp.join(5000);
        // Exactly three connections were made, and no token came back from them.
        assertEquals(3, tries.get());
        assertTrue(tokens.isEmpty());

        Settings.System.putString(app.getContentResolver(), "aoi_dns_port", "" + server.dnsPort);
        // With the port pointed at the working DNS, firing the sleep alarm must lead to a
        // registration.
        alarm("com.leadtone.aoe.dns.sleep");
        waitFor(() -> !tokens.isEmpty());
    }

    @Test
    public void aSleepAlarmWithoutASessionIsLeftAlone() {
        // A fresh AoeService has no session, and the test passes only if neither alarm makes
        // onReceive throw.
        AoeBroadcastReceiver receiver = new AoeBroadcastReceiver(new AoeService());
        receiver.onReceive(app, new Intent("com.leadtone.aoe.dns.sleep"));
        receiver.onReceive(app, new Intent("com.leadtone.aoe.pass.sleep"));
    }

    @Test
    public void aMessageTheClientRejectsDropsTheGatewayConnection() throws Exception {
        List<Integer> events = new ArrayList<Integer>();
        AoiGwConnection gateway = new AoiGwConnection(events::add, app);
        String appDestination = "NOTI AOP/1.0\r\nMSEQ: 1\r\nDST: APPID=1\r\nSRC: APPID=1\r\nDstAPPID: " + APP
                + "\r\nSrcSP: SPID=1\r\nTRANSMOD: 0\r\nContent-Length: 0\r\nContent-Encoding: identity\r\n\r\n";
        for (String rejected : new String[] {appDestination, "FOO AOP/1.0\r\nMSEQ: 1\r\n\r\n"}) {
            // Each round starts from a connected state with a fresh parser, so the first round's
            // disconnect can't affect the second.
            gateway.connState = ConnectionPhase.EConnected;
            gateway.decoder = new StreamParser();
            gateway.onData(rejected.getBytes(), rejected.length());
            assertEquals(ConnectionPhase.EDisconnected, gateway.connState);
        }
        // a message that fails its checks is an IO error (4), one that can't be parsed a parse error (7)
        assertEquals(Arrays.asList(4, 7), events);
    }

    @Test
    public void theTimeoutOfAnAnsweredHeartbeatLeavesTheConnectionAlone() throws Exception {
        startGame();
        waitFor(() -> !tokens.isEmpty());
        alarm("com.leadtone.aoe.prod.wakeupsys");
        atServer(MessageType.ACT);
        // The heart task is gone once the ACT answer has been handled.
        waitFor(() -> AppRegistry.getInstance(app).getTask("heart") == null);
        server.received.clear();

        alarm("com.leadtone.aoe.prod.wakeupsys.timeout");
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep and second idle let background work post back before nothing sent, one token
        // and an open connection are checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.received.poll());
        assertEquals(1, tokens.size());
        assertEquals(BusinessStatus.AOI_GW_DATA_CONNECTION_OPEN,
                AoeStateMachine.connectionState.getStatus().getBusinessStatus());
    }
}
