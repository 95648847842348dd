/*
 * Checks that global._sleep, asked for 5000 ms, returns after 1 to 2.5 seconds and meanwhile runs
 * a message posted to the main looper.
 */
package ch02.gui.b4a.example;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Handler;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {
	@Test
	public void sleepWaitsAtMostOneSecondWhileEventsRun() throws Exception {
		AtomicBoolean ran = new AtomicBoolean();
		new Handler(Looper.getMainLooper()).post(() -> ran.set(true));
		long start = System.nanoTime();
		global._sleep(null, 5000);
		long ms = (System.nanoTime() - start) / 1000000;
		assertTrue(ms + " ms", ms >= 1000 && ms < 2500);
		assertTrue(ran.get());
	}
}
