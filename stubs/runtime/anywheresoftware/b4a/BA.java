// Stand-in for the B4A runtime (no registry serves it): BA finds the subs of a module by their
// lower-case names and raises them by reflection. Only the members that this app calls are here.
package anywheresoftware.b4a;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import android.content.Context;
import android.util.Log;

public class BA {
	public static Context applicationContext;
	public static final ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();
	public HashMap<String, Method> htSubs;
	public Object service;
	private boolean activityPaused;
	private final Object eventsTarget;
	private final String className;

	public interface SubDelegator {
		public static final Object SubNotFound = new Object();

		public Object callSub(String sub, Object sender, Object[] args) throws Exception;
	}

	/** The BA of an activity or a service, whose subs are static. */
	public BA(Context context, Object layout, BA sharedProcessBA, String packageName, String className) {
		applicationContext = context.getApplicationContext();
		this.eventsTarget = null;
		this.className = className;
	}

	/** The BA of a class instance, whose subs run on eventsTarget. */
	public BA(BA parentBA, Object eventsTarget, HashMap<String, Method> htSubs, String className) {
		this.eventsTarget = eventsTarget;
		this.htSubs = htSubs;
		this.className = className;
	}

	/** Every method whose name starts with '_' is a sub, found by its lower-case name without the '_'. */
	public void loadHtSubs(Class<?> module) {
		htSubs = new HashMap<String, Method>();
		for (Method m : module.getDeclaredMethods()) {
			if (m.getName().startsWith("_"))
				htSubs.put(m.getName().substring(1).toLowerCase(), m);
		}
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub,
			Object... params) {
		Method sub = htSubs.get(event.toLowerCase());
		if (sub == null) {
			if (throwErrorIfMissingSub)
				throw new RuntimeException("Sub " + event + " was not found in " + className);
			return null;
		}
		try {
			return sub.invoke(eventsTarget, params);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void setActivityPaused(boolean paused) {
		activityPaused = paused;
	}

	/** Common.CallSubNew makes no calls to a paused activity. */
	public boolean isActivityPaused() {
		return activityPaused;
	}

	public void setLastException(Exception e) {
		LogInfo(className + ": " + e);
	}

	/** This runtime has no shell (remote debugging) mode. */
	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}

	public static void LogInfo(String message) {
		Log.i("B4A", message);
	}

	public static String NumberToString(long value) {
		return String.valueOf(value);
	}

	/** The index of the first value that equals test, or -1: the case of a Select. */
	public static int switchObjectToInt(Object test, Object... values) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(test))
				return i;
		}
		return -1;
	}
}
