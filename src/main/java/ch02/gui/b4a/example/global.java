/*
 * Holds process-wide state in static fields: link settings, status text, traffic counters, Modbus
 * data buffers and the single classmycomm instance. _process_globals resets every field to its
 * default and must run before any is read, since the arrays and _mycomm stay null until then.
 * _sleep is a blocking delay helper.
 */
package ch02.gui.b4a.example;

public class global {
	private static global mostCurrent = new global();
	public static Object getObject() {
		// Always throws, because the module has no instance object to hand out.
		throw new RuntimeException("Code module does not support this method.");
}
	 //Region  Process Globals 
	public static byte _netid = 0;
	public static int _socketport = 0;
	public static int _timeout = 0;
	public static String _wifiip = "";
	public static String _localip = "";
	public static boolean _issend = false;
	public static int _timecount = 0;
	public static String _strstatus = "";
	public static long _tx_count = 0L;
	public static long _rx_count = 0L;
	public static long _err_count = 0L;
	public static long _time_count = 0L;
	public static long _mode = 0L;
	public static long _iserror = 0L;
	public static long _flash = 0L;
	public static long _index = 0L;
	public static boolean _notpause = false;
	/**
	 * Destination for the registers decoded from each received packet; _process_globals allocates
	 * it with 64 entries.
	 */
	public static short[] _data_dst = null;
	public static long _svc_interval = 0L;
	public static long _timeout_count = 0L;
	public static byte[] _tx_m_status = null;
	public static byte[] _rx_m_status = null;
	public static short[] _tx_am_data = null;
	public static short[] _rx_am_data = null;
	public static ch02.gui.b4a.example.classmycomm _mycomm = null;
	public static int _number = 0;
	public static long _address_q = 0L;
	public static long _address_m = 0L;
	public static long _address_am = 0L;
	public anywheresoftware.b4a.keywords.Common __c = null;
	public ch02.gui.b4a.example.main _main = null;
	public ch02.gui.b4a.example.a001_menu _a001_menu = null;
	public ch02.gui.b4a.example.modbus _modbus = null;
	public ch02.gui.b4a.example.svcmytimer _svcmytimer = null;
	
public static String  _process_globals() throws Exception{
_netid = (byte) (1);
_socketport = 502;
_timeout = 1000;
_wifiip = "";
_localip = "";
_issend = true;
_timecount = 0;
_strstatus = "";
_tx_count = 0L;
_rx_count = 0L;
_err_count = 0L;
_time_count = 0L;
_mode = 0L;
_iserror = 0L;
_flash = 0L;
_index = 0L;
_notpause = false;
_data_dst = new short[(int) (64)];
;
_svc_interval = 50L;
_timeout_count = 0L;
_tx_m_status = new byte[(int) (0)];
;
// Each status and data array ends up as four zeros, and the empty allocation before it is replaced
// immediately.
_tx_m_status = new byte[]{(byte) (0),(byte) (0),(byte) (0),(byte) (0)};
_rx_m_status = new byte[(int) (0)];
;
_rx_m_status = new byte[]{(byte) (0),(byte) (0),(byte) (0),(byte) (0)};
_tx_am_data = new short[(int) (0)];
;
_tx_am_data = new short[]{(short) (0),(short) (0),(short) (0),(short) (0)};
_rx_am_data = new short[(int) (0)];
;
_rx_am_data = new short[]{(short) (0),(short) (0),(short) (0),(short) (0)};
// This only constructs the comm object; its sockets exist once _initialize is called on it.
_mycomm = new ch02.gui.b4a.example.classmycomm();
_number = 0;
_address_q = (long) (256);
_address_m = (long) (384);
_address_am = (long) (596);
return "";
}
public static String  _sleep(anywheresoftware.b4a.BA _ba,long _tim) throws Exception{
long _timenow = 0L;
 // busy-wait of at most one second, keeping the UI responsive
if (_tim>1000) { 
_tim = (long) (1000);};
_timenow = 0L;
_timenow = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
// DateTime.getNow is in milliseconds. Example: a request of 5000 is capped to 1000, so the loop
// spins for about one second, and a request of 0 still spins until the clock passes the start.
while (anywheresoftware.b4a.keywords.Common.DateTime.getNow()<=_tim+_timenow) {
anywheresoftware.b4a.keywords.Common.DoEvents();
 }
;
return "";
}
}
