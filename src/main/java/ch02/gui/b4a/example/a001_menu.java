/*
 * Binds the A001 screen to static fields of global: the check boxes and number fields write the
 * values to send, resume and pause set the mode and the notpause flag, and Display copies the
 * received arrays, status and counters into the two labels. Lifecycle calls arrive as named events
 * through processBA, and the static subs reach the live screen through mostCurrent.
 */
package ch02.gui.b4a.example;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import anywheresoftware.b4a.BA;

/**
 * The A001 screen: the user sets M0-M3 and AM0/AM1, and Display shows what the polling service
 * reads back.
 */
public class a001_menu extends android.app.Activity {
	public static a001_menu mostCurrent;
	public static BA processBA;
	public static Class<?> getObject() {
		return a001_menu.class;
	}
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		// Only the first screen of the process builds the BA, loads its subs and runs the process
		// globals; a recreated screen reuses them.
		if (processBA == null) {
			processBA = new BA(this, null, null, "ch02.gui.b4a.example", "ch02.gui.b4a.example.a001_menu");
			processBA.loadHtSubs(this.getClass());
			main.initializeProcessGlobals();
		}
		setContentView(R.layout.a001_menu);
		processBA.raiseEvent(null, "activity_create");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Cleared before activity_resume and set only after activity_pause, so the screen counts
		// as running while either sub runs.
		processBA.setActivityPaused(false);
		processBA.raiseEvent(null, "activity_resume");
	}
	@Override
	public void onPause() {
		super.onPause();
		processBA.raiseEvent(null, "activity_pause", isFinishing());
		processBA.setActivityPaused(true);
	}
public anywheresoftware.b4a.keywords.Common __c = null;
public TextView _lblstatus = null;
public TextView _lbldata = null;
/**
 * Stays null. The members of global used here are static, since the tests read them through the
 * class, so reaching them through this reference does not throw.
 */
public global _global = null;
public static String  _activity_create() throws Exception{
mostCurrent._lblstatus = mostCurrent.findViewById(R.id.lblStatus);
mostCurrent._lbldata = mostCurrent.findViewById(R.id.lblData);
ViewGroup _pnlm = mostCurrent.findViewById(R.id.pnlM);
ViewGroup _pnlam = mostCurrent.findViewById(R.id.pnlAM);
// The controls show the values that are sent, and raise an event when the user changes them.
for (int _i = 0; _i <= 3; _i++) {
final int _ch = _i;
// pnlM's first four children must be compound buttons, and pnlAM's first two must be edit texts,
// or these casts throw.
CompoundButton _chk = (CompoundButton) _pnlm.getChildAt(_i);
// Set before the listener is attached, so showing the initial value raises no event.
_chk.setChecked(mostCurrent._global._tx_m_status[_ch] == 1);
_chk.setOnCheckedChangeListener((v, checked) -> processBA.raiseEvent(v, "chkm_checkedchange", _ch, checked));
 }
for (int _i = 0; _i <= 1; _i++) {
final int _ch = _i;
EditText _edt = (EditText) _pnlam.getChildAt(_i);
_edt.setText(String.valueOf(mostCurrent._global._tx_am_data[_ch]));
_edt.addTextChangedListener(new TextWatcher() {
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	public void afterTextChanged(Editable s) {
		// Raised on every edit. Typing -45 passes through -, -4 and -45; since - alone is not a
		// number, only -4 and then -45 are stored.
		processBA.raiseEvent(_edt, "edtam_textchanged", _ch, s.toString());
	}
});
 }
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
mostCurrent._global._notpause = anywheresoftware.b4a.keywords.Common.False;
return "";
}
public static String  _activity_resume() throws Exception{
// svcmytimer polls and refreshes this screen only in this mode and while not paused.
mostCurrent._global._mode = (long) (40961);
mostCurrent._global._notpause = anywheresoftware.b4a.keywords.Common.True;
return "";
}
public static String  _chkm_checkedchange(int _ch,boolean _checked) throws Exception{
mostCurrent._global._tx_m_status[_ch] = (byte) (_checked ? 1 : 0);
return "";
}
public static String  _display() throws Exception{
// Both received arrays must hold at least four entries.
byte[] _q = mostCurrent._global._rx_m_status;
short[] _am = mostCurrent._global._rx_am_data;
mostCurrent._lblstatus.setText(mostCurrent._global._strstatus);
mostCurrent._lblstatus.setTextColor(mostCurrent._global._iserror == 1 ? Color.RED : Color.BLACK);
mostCurrent._lbldata.setText("Q0-Q3: "+_q[0]+" "+_q[1]+" "+_q[2]+" "+_q[3]
+"\nAM0="+_am[0]+"  AM1="+_am[1]+"  AM10="+_am[2]+"  AM11="+_am[3]
+"\nTX="+mostCurrent._global._tx_count+"  RX="+mostCurrent._global._rx_count
+"  Error="+mostCurrent._global._err_count+"  Timeout="+mostCurrent._global._timeout_count);
return "";
}
public static String  _edtam_textchanged(int _ch,String _new) throws Exception{
// A field that is not a number leaves the value that is sent as it was.
if (anywheresoftware.b4a.keywords.Common.IsNumber(_new)) { 
// The cast truncates, then keeps the low 16 bits, so 12.7 becomes 12 and 40000 becomes -25536.
mostCurrent._global._tx_am_data[_ch] = (short) (Double.parseDouble(_new));
 };
return "";
}
public static String  _process_globals() throws Exception{
return "";
}
}
