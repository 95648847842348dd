// Stand-in for the B4A runtime's ServiceHelper: this app's service runs in the background only, so
// there is nothing to set up.
package anywheresoftware.b4a.objects;

public class ServiceHelper {
	public ServiceHelper(android.app.Service service) {
	}

	public static void init() {
	}
}
