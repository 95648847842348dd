package ch02.gui.b4a.example;

import anywheresoftware.b4a.BA;

/**
 * The launcher screen: starts the polling service, opens the A001 screen and stops the service when
 * the user closes it.
 */
public class main extends android.app.Activity {
	public static main mostCurrent;
	public static BA processBA;
	private static boolean processGlobalsInitialized = false;

	/** Whichever component starts first runs the process globals of every module, once per process. */
	public static void initializeProcessGlobals() {
		if (processGlobalsInitialized)
			return;
		processGlobalsInitialized = true;
		try {
			main._process_globals();
			global._process_globals();
			modbus._process_globals();
			svcmytimer._process_globals();
			a001_menu._process_globals();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		boolean firstTime = processBA == null;
		if (firstTime) {
			processBA = new BA(this, null, null, "ch02.gui.b4a.example", "ch02.gui.b4a.example.main");
			processBA.loadHtSubs(this.getClass());
			initializeProcessGlobals();
		}
		setContentView(R.layout.main);
		processBA.raiseEvent(null, "activity_create", firstTime);
	}
	@Override
	public void onPause() {
		super.onPause();
		processBA.raiseEvent(null, "activity_pause", isFinishing());
	}
public anywheresoftware.b4a.keywords.Common __c = null;
public a001_menu _a001_menu = null;
public svcmytimer _svcmytimer = null;
public static String  _activity_create(boolean _firsttime) throws Exception{
if (_firsttime) { 
anywheresoftware.b4a.keywords.Common.StartService(processBA,(Object)(mostCurrent._svcmytimer.getObject()));
 };
mostCurrent.findViewById(R.id.btnA001).setOnClickListener(v -> processBA.raiseEvent(v, "btna001_click"));
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
// Closing the app stops the service; its destroy closes the socket.
if (_userclosed) { 
anywheresoftware.b4a.keywords.Common.StopService(processBA,(Object)(mostCurrent._svcmytimer.getObject()));
 };
return "";
}
public static String  _btna001_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._a001_menu.getObject()));
return "";
}
public static String  _process_globals() throws Exception{
return "";
}
}
