package unnamed;

import static org.junit.Assert.assertEquals;

import com.cmcc.aoe.a.AoeSettings;
import com.cmcc.aoe.server.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push client's jobs, from the game's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends PushHost {

    @Test
    public void registerRunsDnsPasskeyAndGatewayAndHandsTheTokenToTheGame() throws Exception {
        startGame();
        waitFor(() -> !tokens.isEmpty());

        String token = tokens.get(0);
        assertEquals(token, AoeUtil.getInstance(app).findByAppId(APP).getToken());
        assertEquals("" + server.gatewayPort, AoeSettings.getServerConfig(app).port);
        assertEquals(PushServer.HEARTBEAT, AoeSettings.getHeartbeatInterval(app));
        assertEquals(BusinessStatus.AOI_GW_DATA_CONNECTION_OPEN,
                AoeStateMachine.connectionState.getStatus().getBusinessStatus());
    }
}
