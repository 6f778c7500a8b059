package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video page link extractor: it fetches a page from a loopback server and reads the link of the chosen quality. */
@RunWith(RobolectricTestRunner.class)
public class QualityUrlExtractorTest {
    private static final String PAGE = "<script>var v={sd_src:\"https:\\/\\/127.0.0.1\\/sd.mp4\",hd_src:\"https:\\/\\/127.0.0.1\\/hd.mp4\"};</script>";
    private NetworkStatusProvider network;

    @Before
    public void online() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        network = new NetworkStatusProvider(new NetworkStateSource(app),
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private QualityUrlExtractor extractor(String quality) {
        return new QualityUrlExtractor(network, new HttpClient(), quality, new UrlNormalizer());
    }

    @Test
    public void fetchedPageGivesTheLinkOfTheChosenQualityAsItStands() throws Exception {
        try (LoopbackHttpServer server = new LoopbackHttpServer().page("/video", PAGE)) {
            FetchResult hd = extractor("HD").fetch(server.url("/video"), "%s?page=1");
            assertEquals("https:\\/\\/127.0.0.1\\/hd.mp4", hd.text);
            assertTrue(server.requests.get(0).startsWith("GET /video agent=Mozilla/5.0"));

            assertEquals("https:\\/\\/127.0.0.1\\/sd.mp4", extractor("SD").fetch(server.url("/video"), "%s").text);
        }
    }

    @Test
    public void markersLinksAndNetworkRules() throws Exception {
        // any quality but SD reads the HD link
        assertEquals("https://a.example/x.mp4", extractor("4K").load("hd_src:\"https://a.example/x.mp4\"").text);
        // no marker, an empty value or a link that is no http(s) URL give an empty result
        assertEquals("", extractor("HD").load("sd_src:\"https://a.example/x.mp4\"").text);
        assertEquals("", extractor("HD").load("hd_src:\"\"").text);
        assertEquals("", extractor("HD").load("hd_src:\"ftp:\\/\\/a.example\\/x.mp4\"").text);
        // offline, the page is not fetched
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        try (LoopbackHttpServer server = new LoopbackHttpServer().page("/video", PAGE)) {
            assertEquals("", extractor("HD").fetch(server.url("/video"), "%s").text);
            assertTrue(server.requests.isEmpty());
        }
    }
}
