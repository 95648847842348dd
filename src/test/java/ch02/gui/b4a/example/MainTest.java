/*
 * Checks main's lifecycle through the intents Robolectric records: creating main starts
 * svcmytimer, the A001 button starts a001_menu, and closing main stops the service.
 */
package ch02.gui.b4a.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Test
	public void startsTheServiceOpensA001AndStopsTheServiceWhenClosed() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
		// Only a first create starts the service.
		assertEquals(svcmytimer.class.getName(), app.getNextStartedService().getComponent().getClassName());
		controller.get().findViewById(R.id.btnA001).performClick();
		assertEquals(a001_menu.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		// finish comes before pause so that isFinishing is true, and activity_pause then treats it
		// as a user close and stops the service.
		controller.get().finish();
		controller.pause();
		assertEquals(svcmytimer.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}
}
