/*
 * Runs the whole app against the ModbusPlc stub on loopback. The test sets the screen's controls
 * and lets the app poll for a few seconds. It then checks the values written into the PLC, the
 * values shown from it, and that the TX and RX counters keep rising.
 */
package ch02.gui.b4a.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import plc.ModbusPlc;

@RunWith(RobolectricTestRunner.class)
public class PollingTest {
	/**
	 * Reads the number after name= in the screen text and fails when it is absent; for example,
	 * TX=12 gives 12.
	 */
	private static long count(String screen, String name) {
		Matcher m = Pattern.compile(name + "=(\\d+)").matcher(screen);
		assertTrue(screen, m.find());
		return Long.parseLong(m.group(1));
	}

	@Test
	public void theA001ScreenWritesAndReadsThePlc() throws Exception {
		// Coils 256 and 258 and registers 606 and 607 are what the screen shows as Q0-Q3 and
		// AM10/AM11, so Q reads 1 0 1 0.
		ModbusPlc plc = new ModbusPlc("c256=1", "c258=1", "r606=1111", "r607=-2222");
		new Thread(plc).start();
		try {
			AppLauncher.start("127.0.0.2");
			ViewGroup m = AppLauncher.top().findViewById(R.id.pnlM);
			((CheckBox) m.getChildAt(1)).setChecked(true);
			((CheckBox) m.getChildAt(3)).setChecked(true);
			ViewGroup am = AppLauncher.top().findViewById(R.id.pnlAM);
			((EditText) am.getChildAt(0)).setText("321");
			((EditText) am.getChildAt(1)).setText("-45");
			AppLauncher.runFor(3500);
			String before = AppLauncher.screen();
			AppLauncher.runFor(1000);
			String after = AppLauncher.screen();
			// M0-M3 land in coils 384-387, and AM0/AM1 in registers 596/597.
			assertArrayEquals(new boolean[] { false, true, false, true }, java.util.Arrays.copyOfRange(plc.coils, 384, 388));
			assertEquals(321, plc.registers[596]);
			assertEquals(-45, plc.registers[597]);
			assertTrue(after, after.startsWith("NetID=1 / IP=127.0.0.1 / Polling"));
			assertTrue(after, after.contains("Q0-Q3: 1 0 1 0\nAM0=321  AM1=-45  AM10=1111  AM11=-2222"));
			assertTrue(after, count(after, "TX") > count(before, "TX") && count(after, "RX") > count(before, "RX"));
		} finally {
			AppLauncher.close();
			plc.close();
		}
	}
}
