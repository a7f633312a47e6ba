/*
 * Checks two JsonCallback adapters over one recording ApiCallback. The forwarding one passes the
 * whole envelope with code 0, the content one passes the envelope's content array with code 0, and
 * a failure passes -1 with null data.
 */
package app.net.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonCallbackAdapterTest {

    /**
     * Both start values differ from every value the test expects, so each assertion shows that the
     * recorder was called.
     */
    private int code = 99;
    private Object data = "unset";

    private final ApiCallback recorder = (c, d) -> {
        code = c;
        data = d;
    };

    @Test
    public void successPassesCodeZeroWithWhatTheAdapterTakesAndFailurePassesMinusOne() throws Exception {
        JSONObject envelope = new JSONObject("{\"resultCode\":0,\"content\":[1,2]}");

        JsonCallback whole = new ForwardJsonCallback(recorder);
        whole.onSuccess(envelope);
        assertEquals(0, code);
        assertSame(envelope, data);

        JsonCallback content = new ContentArrayCallback(recorder);
        content.onSuccess(envelope);
        assertEquals(0, code);
        assertEquals(2, ((JSONArray) data).length());

        content.onFailure();
        assertEquals(-1, code);
        assertNull(data);
    }
}
