// Stand-in for the B4A runtime's IntentWrapper: holds the intent that a service was started with.
package anywheresoftware.b4a.objects;

import android.content.Intent;

public class IntentWrapper {
	private Intent intent;

	public void setObject(Intent intent) {
		this.intent = intent;
	}
}
