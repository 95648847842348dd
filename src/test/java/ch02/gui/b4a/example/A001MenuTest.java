/*
 * Drives a001_menu under Robolectric. One test changes the screen's controls and reads what lands
 * in global's tx arrays. The other sets global's received values and counters, calls Display by
 * name, and checks the labels before and after the screen pauses.
 */
package ch02.gui.b4a.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import anywheresoftware.b4a.keywords.Common;

@RunWith(RobolectricTestRunner.class)
public class A001MenuTest {
	@Test
	public void theControlsSetWhatIsSent() {
		// setup runs create, start and resume, so the listeners are attached and activity_resume
		// has run.
		a001_menu screen = Robolectric.buildActivity(a001_menu.class).setup().get();
		ViewGroup m = screen.findViewById(R.id.pnlM);
		((CheckBox) m.getChildAt(1)).setChecked(true);
		((CheckBox) m.getChildAt(3)).setChecked(true);
		assertArrayEquals(new byte[] { 0, 1, 0, 1 }, global._tx_m_status);
		((CheckBox) m.getChildAt(3)).setChecked(false);
		assertEquals(0, global._tx_m_status[3]);
		EditText am1 = (EditText) ((ViewGroup) screen.findViewById(R.id.pnlAM)).getChildAt(1);
		am1.setText("-45");
		assertEquals(-45, global._tx_am_data[1]);
		// This is not a number, so the earlier -45 is kept.
		am1.setText("4x");
		assertEquals(-45, global._tx_am_data[1]);
		assertEquals(0, global._tx_am_data[0]);
	}

	@Test
	public void displayShowsThePollingGlobalsWhileTheScreenRuns() throws Exception {
		ActivityController<a001_menu> controller = Robolectric.buildActivity(a001_menu.class).setup();
		// activity_resume ran during setup and set both of these.
		assertEquals(40961, global._mode);
		assertTrue(global._notpause);
		global._strstatus = "NetID=1 / IP=127.0.0.1 Receive error";
		global._iserror = 1;
		global._rx_m_status = new byte[] { 1, 0, 0, 1 };
		global._rx_am_data = new short[] { 321, -45, 1111, 2222 };
		global._tx_count = 12;
		global._rx_count = 11;
		global._err_count = 1;
		global._timeout_count = 2;
		// Called by name through Common.CallSubNew, with the service's BA as the caller.
		Common.CallSubNew(svcmytimer.processBA, a001_menu.getObject(), "Display");
		TextView status = controller.get().findViewById(R.id.lblStatus);
		TextView data = controller.get().findViewById(R.id.lblData);
		assertEquals(global._strstatus, status.getText().toString());
		assertEquals(Color.RED, status.getCurrentTextColor());
		assertEquals("Q0-Q3: 1 0 0 1\nAM0=321  AM1=-45  AM10=1111  AM11=2222\nTX=12  RX=11  Error=1  Timeout=2",
				data.getText().toString());
		// Once the screen is paused, CallSubNew skips it, so the label still shows TX=12 although
		// the count is now 13.
		controller.pause();
		assertFalse(global._notpause);
		global._tx_count = 13;
		Common.CallSubNew(svcmytimer.processBA, a001_menu.getObject(), "Display");
		assertTrue(data.getText().toString().contains("TX=12"));
	}
}
