/*
 * Checks the request handling in BaseHttpActivity through Probe, a minimal subclass that draws the
 * start layout, starts no requests of its own and records every reply that reaches onSuccess.
 * Tests call the request methods on Probe directly, then wait on its lists.
 */
package cn.raldetra.ebp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.Waits;

/** The request rules every screen rests on, through a screen that only records its replies. */
@RunWith(RobolectricTestRunner.class)
public class BaseHttpActivityTest {

    /**
     * Empty initView and request, so the only traffic is what a test starts.
     */
    public static class Probe extends BaseHttpActivity {
        final List<Integer> codes = new ArrayList<Integer>();
        final List<String> replies = new ArrayList<String>();

        @Override
        protected int getContentView() {
            return R.layout.activity_start;
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void request() {
        }

        @Override
        protected void onSuccess(int requestCode, String result) {
            codes.add(requestCode);
            replies.add(result);
        }
    }

    @Test
    public void relativePathReachesTheServerAndTheReplyCarriesItsRequestCode() throws Exception {
        Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
        // A path without a host, which must still reach the server; 7 must come back unchanged as
        // the reply's request code.
        probe.getCart("api/V1/PayMentList", new RequestParams(), 7);
        Waits.until("the reply", () -> !probe.replies.isEmpty());
        assertEquals(Integer.valueOf(7), probe.codes.get(0));
        // The reply body's code of 0 is what this test counts as a good answer.
        assertEquals(0, new JSONObject(probe.replies.get(0)).getInt("code"));
    }

    @Test
    public void failedRequestOnlyShowsAToast() {
        Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
        // The test expects this request to fail; onSuccess must then never run, leaving replies
        // empty.
        probe.post("http://api.shop.example:1/api/V1/login?", new RequestParams());
        Waits.toast("网络连接失败，请稍后重试");
        assertTrue(probe.replies.isEmpty());
    }
}
