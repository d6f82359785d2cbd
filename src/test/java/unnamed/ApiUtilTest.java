package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.common.AppException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ApiUtilTest {

    @Test
    public void requestReachesTheServerAndComesBackParsed() {
        ApiResponse response = ApiUtil.getCachedOrFetch(ApiPaths.imgSizeWifiPath, ApiUtil.buildCommonParams(), false, null);
        assertTrue(response.Success);
        assertEquals("", response.ErrorMsg);
        assertEquals("300_400.jpg", response.Content);
    }

    @Test
    public void failedRequestsTakeTheErrorPath() throws Exception {
        Map<String, Object> params = ApiUtil.buildCommonParams();
        assertNull(ApiUtil.getCachedOrFetch("NoSuch/path", params, false, null));
        try {
            ApiClient.request("NoSuch/path", params, true, false);
            fail("an unknown path answers 404");
        } catch (AppException expected) {
        }

        StandInServer.start().route("api.example", "Test/refuse", r -> StandInServer.Reply.error("5", "refused"));
        assertNull(ApiUtil.getCachedOrFetch("Test/refuse", params, false, null));
        ApiResponse raw = ApiUtil.getCachedOrFetchRaw("Test/refuse", params, false, null);
        assertFalse(raw.Success);
        assertEquals("5", raw.ErrorMsg);
    }

    @Test
    public void offlineAnswersFromTheCacheOnlyWhenAskedTo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CacheStore.getInstance().saveCache("offline_key", "[1,2]");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        assertEquals("[1,2]", ApiUtil.getCachedOrFetch(ApiPaths.imgSizeWifiPath, ApiUtil.buildCommonParams(), true, "offline_key").Content);
        assertNull(ApiUtil.getCachedOrFetch(ApiPaths.imgSizeWifiPath, ApiUtil.buildCommonParams(), false, "offline_key"));
        assertNull(ApiUtil.getCachedOrFetch(ApiPaths.imgSizeWifiPath, ApiUtil.buildCommonParams(), true, "missing_key"));
    }
}
