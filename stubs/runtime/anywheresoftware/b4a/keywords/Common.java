// Stand-in for the B4A runtime: the Common keywords that this app calls.
package anywheresoftware.b4a.keywords;

import java.lang.reflect.Method;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import anywheresoftware.b4a.BA;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;

	public static class DateTime {
		/** The wall clock, in ms. */
		public static long getNow() {
			return System.currentTimeMillis();
		}
	}

	/** Runs the next event that is due on this thread's looper, if there is one. */
	public static void DoEvents() throws Exception {
		MessageQueue queue = Looper.myQueue();
		if (!queue.isIdle()) {
			Method next = MessageQueue.class.getDeclaredMethod("next");
			next.setAccessible(true);
			Message message = (Message) next.invoke(queue);
			message.getTarget().dispatchMessage(message);
		}
	}

	public static boolean IsNumber(String text) {
		try {
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static void StartService(BA mine, Object service) {
		BA.applicationContext.startService(new Intent(BA.applicationContext, (Class<?>) service));
	}

	public static void StopService(BA mine, Object service) {
		BA.applicationContext.stopService(new Intent(BA.applicationContext, (Class<?>) service));
	}

	public static void StartActivity(BA mine, Object activity) {
		BA.applicationContext.startActivity(
				new Intent(BA.applicationContext, (Class<?>) activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Sets an alarm that sends the service's receiver (service$service_BR) at time, which then starts the
	 * service; "" is the service of mine.
	 */
	public static void StartServiceAt(BA mine, Object service, long time, boolean duringSleep) {
		Class<?> c = service instanceof Class ? (Class<?>) service : mine.service.getClass();
		Intent receiver = new Intent().setClassName(BA.applicationContext, c.getName() + "$" + c.getSimpleName() + "_BR");
		PendingIntent operation = PendingIntent.getBroadcast(BA.applicationContext, 1, receiver,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarms = (AlarmManager) BA.applicationContext.getSystemService(android.content.Context.ALARM_SERVICE);
		alarms.set(duringSleep ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, operation);
	}

	/** Calls the sub of a component's activity, only while that activity runs. */
	public static Object CallSubNew(BA mine, Object component, String sub) throws Exception {
		BA target = (BA) ((Class<?>) component).getField("processBA").get(null);
		if (target == null || target.isActivityPaused())
			return null;
		return target.raiseEvent(null, sub);
	}
}
