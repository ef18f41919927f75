/*
 * Checks that BackgroundTasks.runInBackground sends its tag and message to the server whose
 * address is stored in the default preferences under "api_address".
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.quanenor.tma.application.App;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTasksTest {

    @Test
    public void reportReachesTheServer() throws Exception {
        ApiServer server = new ApiServer(0);
        // commit() writes synchronously, so the address is stored before the background work reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString("api_address", server.address()).commit();

        BackgroundTasks.runInBackground("HereApiConnection getAutocomplete", "makeRequest: null");
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so when this marker task runs, the
        // work queued before it has finished; the wait is capped at 10 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The server is stopped before its recorded reports are read.
        server.stop();

        JSONObject report = server.reports.get(0);
        assertEquals("HereApiConnection getAutocomplete", report.getString("tag"));
        assertEquals("makeRequest: null", report.getString("message"));
    }
}
