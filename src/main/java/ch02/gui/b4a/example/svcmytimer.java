/*
 * Android service that drives the periodic Modbus polling as a self-rescheduling timer. Each start
 * runs one communication step and a display refresh, then books the next start svc_interval later,
 * for as long as _isrun is true. Lifecycle callbacks reach the subs through processBA:
 * service_create opens the shared comm object and service_destroy closes it. The nested receiver
 * turns any broadcast into a service start and passes the triggering intent along.
 */
package ch02.gui.b4a.example;

import android.app.Service;
import android.content.Intent;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class svcmytimer extends android.app.Service {
	public static class svcmytimer_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			Intent in = new Intent(context, svcmytimer.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			context.startService(in);
		}

	}
    static svcmytimer mostCurrent;
    public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return svcmytimer.class;
	}
	@Override
	public void onCreate() {
        mostCurrent = this; 
        // processBA is created once per process, and main's process globals are set up by
        // reflection before any sub of this service runs.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "ch02.gui.b4a.example", "ch02.gui.b4a.example.svcmytimer");
            try {
                Class<?> c = Class.forName(BA.applicationContext.getPackageName() + ".main");
			    c.getMethod("initializeProcessGlobals").invoke(null, (Object[])null);
           } catch (Exception e) {
               throw new RuntimeException(e);
           }
            processBA.loadHtSubs(this.getClass());
	        ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        processBA.setActivityPaused(false);
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "ch02.gui.b4a.example.svcmytimer", processBA, _service);
		}
        BA.LogInfo("** Service (svcmytimer) Create **");
        processBA.raiseEvent(null, "service_create");
    }
	@Override
	public void onStart(android.content.Intent intent, int startId) {
		handleStart(intent);
	}
   @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
   		handleStart(intent);
        // Android does not recreate the service after killing it; polling goes on only through the
        // scheduled start.
        return Service.START_NOT_STICKY;
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (svcmytimer) Start **");
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		// A service_start sub that takes a parameter gets an intent wrapper, and a nested
    		// broadcast intent takes precedence over the direct one.
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = new anywheresoftware.b4a.objects.IntentWrapper();
    			if (intent != null) {
    				if (intent.hasExtra("b4a_internal_intent"))
    					iw.setObject((android.content.Intent) intent.getParcelableExtra("b4a_internal_intent"));
    				else
        				iw.setObject(intent);
    			}
    			processBA.raiseEvent(null, "service_start", iw);
    		} else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
	
	@Override
	public void onDestroy() {
        BA.LogInfo("** Service (svcmytimer) Destroy **");
		// The destroy event fires while processBA.service is still set, so service_destroy can
		// still close the comm object.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
	}
	@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}public anywheresoftware.b4a.keywords.Common __c = null;
public main _main = null;
public a001_menu _a001_menu = null;
public modbus _modbus = null;
public global _global = null;
public static boolean _isrun = false;
public static long _count = 0L;
public static String  _communicate() throws Exception{
if (mostCurrent._global._mycomm._udpsocket1 .IsInitialized()) { 
// a request is still pending and has not timed out yet
if (mostCurrent._global._issend && mostCurrent._global._timecount <=mostCurrent._global._timeout ) { 
// Example: with interval 100 and timeout 500, while issend stays true timecount grows
// 0,100,…,500,600; the seventh tick finds 600 > 500 and sends the next request.
mostCurrent._global._timecount  = (int) (mostCurrent._global._timecount +mostCurrent._global._svc_interval );
return "";
 };
// Reached when no request is pending or when the wait has gone past the timeout; a timed-out
// request is counted and the cycle moves on anyway.
if (mostCurrent._global._timecount >mostCurrent._global._timeout ) { 
mostCurrent._global._timeout_count = (long) (mostCurrent._global._timeout_count +1);
 };
mostCurrent._global._time_count  = (long) (mostCurrent._global._time_count +1);
// send the next request of the polling cycle
switch (BA.switchObjectToInt(mostCurrent._global._index ,(long) (0),(long) (1),(long) (2),(long) (3),(long) (4),(long) (5))) {
case 0: {
mostCurrent._modbus._tx_write_m0_m3 (processBA);
mostCurrent._global._index  = (long) (1);
 break; }
case 1: {
mostCurrent._modbus._tx_read_m0_m3 (processBA);
mostCurrent._global._index  = (long) (2);
 break; }
case 2: {
mostCurrent._modbus._tx_write_am (processBA,(int) (0));
mostCurrent._global._index  = (long) (3);
 break; }
case 3: {
// From here on index is set before the send; the values 5 and 0 set for the two register reads
// tell the reply handler which rx_am_data slots to fill.
mostCurrent._global._index  = (long) (4);
mostCurrent._modbus._tx_write_am (processBA,(int) (1));
 break; }
case 4: {
mostCurrent._global._index  = (long) (5);
mostCurrent._modbus._tx_read_am0_am1 (processBA);
 break; }
case 5: {
mostCurrent._global._index  = (long) (0);
mostCurrent._modbus._tx_read_am10_am11 (processBA);
 break; }
}
;
// Set even when index lies outside 0..5 and nothing was sent.
mostCurrent._global._issend  = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._global._timecount  = (int) (0);
mostCurrent._global._tx_count  = (long) (mostCurrent._global._tx_count +1);
 }else {
// Without an initialized socket nothing is sent and the error flag is raised.
mostCurrent._global._iserror  = (long) (1);
 };
return "";
}
public static String  _process_globals() throws Exception{
_isrun = false;
_count = 0L;
return "";
}
public static String  _service_create() throws Exception{
_isrun = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._global._mycomm ._initialize (processBA);
return "";
}
public static String  _service_destroy() throws Exception{
mostCurrent._global._mycomm ._close ();
_isrun = anywheresoftware.b4a.keywords.Common.False;
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
// Once _isrun is false the service is not rescheduled and the timer chain ends; a false notpause
// skips polling but keeps the timer running.
if (_isrun) { 
if (mostCurrent._global._notpause ) { 
_communicate();
_svcdisplay();
 };
_count = (long) (_count+1);
// reschedule this service after the polling interval
anywheresoftware.b4a.keywords.Common.StartServiceAt(processBA,"",anywheresoftware.b4a.keywords.Common.DateTime.getNow()+mostCurrent._global._svc_interval ,anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
public static String  _svcdisplay() throws Exception{
// Only mode 40961 refreshes the a001_menu screen through its Display sub; mode 1 does nothing.
if (mostCurrent._global._mode ==40961L) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._a001_menu.getObject()),"Display");
 }else if(mostCurrent._global._mode ==1) { 
 };
return "";
}
}
