package ch02.gui.b4a.example;

import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

/**
 * Runs the app on Robolectric as a phone would: mvn test -Dtest=AppLauncher [-Dwifi.ip=127.0.0.2]
 * [-Dlaunch.seconds=20]. It does Android's part and none of the app's: the Wi-Fi address, the main
 * looper, alarms when due, and the services and activities that the app starts and stops, handed to
 * Robolectric's controllers. It taps A001 on the main screen and prints that screen once a second.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	private static final HashMap<String, ServiceController<Service>> services = new HashMap<>();
	private static final List<ActivityController<Activity>> screens = new ArrayList<>();

	@Test
	public void run() throws Exception {
		start(System.getProperty("wifi.ip", "127.0.0.2"));
		for (long s = Long.getLong("launch.seconds", 20); s > 0; s--) {
			runFor(1000);
			System.out.println(screen() + "\n");
		}
		close();
	}

	/** Sets the Wi-Fi address (none if null), starts main and taps its A001 button. */
	static void start(String wifiIp) throws Exception {
		if (wifiIp != null) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setInetAddress(InetAddress.getByName(wifiIp));
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
		}
		screens.add((ActivityController) Robolectric.buildActivity(main.class).setup());
		runFor(100);
		top().findViewById(R.id.btnA001).performClick();
		runFor(100);
	}

	static Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	/** The status line and the data of the A001 screen. */
	static String screen() {
		return ((TextView) top().findViewById(R.id.lblStatus)).getText() + "\n"
				+ ((TextView) top().findViewById(R.id.lblData)).getText();
	}

	/** Runs the phone for ms of wall-clock time. */
	static void runFor(long ms) throws Exception {
		ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
			if (next != null && next.getTriggerAtMs() <= System.currentTimeMillis())
				alarms.fireAlarm(next);
			handOver();
			Thread.sleep(5);
		} while (System.currentTimeMillis() < end);
	}

	/** Hands the services and activities that the app started or stopped to their controllers. */
	@SuppressWarnings("unchecked")
	private static void handOver() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent intent; (intent = app.getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			ServiceController<Service> service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, 0);
		}
		for (Intent intent; (intent = app.getNextStoppedService()) != null;) {
			ServiceController<Service> service = services.remove(intent.getComponent().getClassName());
			if (service != null)
				service.destroy();
		}
		for (Intent intent; (intent = app.getNextStartedActivity()) != null;) {
			screens.get(screens.size() - 1).pause().stop();
			Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			screens.add(Robolectric.buildActivity(screen, intent).setup());
		}
	}

	/** The user presses back on each screen until the app is closed. */
	static void close() throws Exception {
		while (!screens.isEmpty()) {
			ActivityController<Activity> screen = screens.remove(screens.size() - 1);
			screen.get().finish();
			screen.pause().stop().destroy();
			if (!screens.isEmpty())
				screens.get(screens.size() - 1).restart().resume();
		}
		shadowOf(Looper.getMainLooper()).idle();
		handOver();
	}
}
