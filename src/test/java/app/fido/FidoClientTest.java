/*
 * Checks that FidoClient.read returns a Task that is still pending when read returns. After the
 * main looper runs, the Task must have succeeded with the very same request object as its result.
 */
package app.fido;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import request.ReadRequest;

@RunWith(RobolectricTestRunner.class)
public class FidoClientTest {

    @Test
    public void readCompletesItsTask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReadRequest request = new ReadRequest();

        Task task = new FidoClient(activity).read(request);
        // The test requires completion to wait for the main looper, so the task must not be
        // complete before idle runs.
        assertFalse(task.isComplete());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(task.isSuccessful());
        // assertSame demands the identical request instance, not an equal copy.
        assertSame(request, task.getResult());
    }
}
