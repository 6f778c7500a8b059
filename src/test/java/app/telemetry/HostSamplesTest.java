package app.telemetry;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cyleren.sdk.framework.HostResolveTask;

import java.net.URL;
import java.util.concurrent.Executors;

import media.ProbeRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video player's host samples: HostResolveTask adds one only when the address changes. */
@RunWith(RobolectricTestRunner.class)
public class HostSamplesTest {
    @Test
    public void aSampleIsAddedOnlyWhenTheAddressDiffersFromTheLast() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NetworkStatusProvider network = new NetworkStatusProvider(new NetworkStateSource(context),
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        ExoPlayerAdapter player = new ExoPlayerAdapter(context, network, new ConnectivityInfo(), null, new LibraryChecker(),
                null, null, null, new ElapsedClock(), null, Executors.defaultThreadFactory(), new PlayerFactory(new StandInRenderers()));
        ProbeRequest v4 = new ProbeRequest(new URL("http://127.0.0.1/video"));
        ProbeRequest v6 = new ProbeRequest(new URL("http://[::1]/video"));
        new HostResolveTask(player, v4).run();
        new HostResolveTask(player, v4).run();
        assertEquals(1, player.hostSamples.size());
        new HostResolveTask(player, v6).run();
        new HostResolveTask(player, v4).run();
        assertEquals(3, player.hostSamples.size());
        assertEquals("127.0.0.1", player.hostSamples.get(2).hostAddress);
        assertEquals("[::1]", player.hostSamples.get(1).host);
    }
}
