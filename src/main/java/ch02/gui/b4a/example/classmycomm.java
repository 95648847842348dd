/*
 * Runs the UDP link for the polling loop and writes every result into the shared global module
 * rather than returning it. _initialize binds a UDP socket on port 2000, briefly opens a server
 * socket only to learn the WiFi address, and from it derives the peer address and a status line.
 * Each arriving datagram reaches _udp_packetarrived, which hands the payload to the modbus parser
 * with global._data_dst as destination and then updates the shared counters, flags and status
 * text. _initialize must run before _close or any packet event, because it creates the BA context
 * and the sockets.
 */
package ch02.gui.b4a.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class classmycomm extends B4AClass.ImplB4AClass implements BA.SubDelegator {
	/**
	 * Sub lookup table shared by every instance; it is filled once from the class on the first
	 * initialization and then passed to each new BA.
	 */
	private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	public anywheresoftware.b4a.keywords.Common __c = null;
	public anywheresoftware.b4a.objects.SocketWrapper _socket1 = null;
	public anywheresoftware.b4a.objects.SocketWrapper.ServerSocketWrapper _serversocket1 = null;
	public anywheresoftware.b4a.randomaccessfile.AsyncStreams _astreams = null;
	public anywheresoftware.b4a.objects.SocketWrapper.UDPSocket _udpsocket1 = null;
	public anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket _packet1 = null;
	public ch02.gui.b4a.example.main _main = null;
	public ch02.gui.b4a.example.a001_menu _a001_menu = null;
	public ch02.gui.b4a.example.modbus _modbus = null;
	public ch02.gui.b4a.example.global _global = null;
	public ch02.gui.b4a.example.svcmytimer _svcmytimer = null;

private void  innerInitialize(BA _ba) throws Exception {
    // The BA context is built only once per instance; a repeat call skips straight to raising
    // class_globals, which recreates the socket wrappers.
    if (ba == null) {
        ba = new BA(_ba, this, htSubs, "ch02.gui.b4a.example.classmycomm");
        if (htSubs == null) {
            ba.loadHtSubs(this.getClass());
            htSubs = ba.htSubs;
        }
        
        // In shell mode only CREATE is raised, and class_globals is skipped.
        if (BA.isShellModeRuntimeCheck(ba)) {
			ba.raiseEvent2(null, true, "CREATE", true, "ch02.gui.b4a.example.classmycomm", ba);
			return;
		}
    }
    ba.raiseEvent2(null, true, "class_globals", false);
}
public String  _class_globals() throws Exception{
_socket1 = new anywheresoftware.b4a.objects.SocketWrapper();
_serversocket1 = new anywheresoftware.b4a.objects.SocketWrapper.ServerSocketWrapper();
_astreams = new anywheresoftware.b4a.randomaccessfile.AsyncStreams();
_udpsocket1 = new anywheresoftware.b4a.objects.SocketWrapper.UDPSocket();
_packet1 = new anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket();
return "";
}
public String  _close() throws Exception{
_udpsocket1.Close();
return "";
}
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
// The event prefix "UDP" routes arrivals to _udp_packetarrived, and 512 is the receive buffer
// size. Any exception in this block sets the socket error status instead of propagating.
try { _udpsocket1.Initialize(ba,"UDP",(int) (2000),512);
// The server socket is opened on the same port only to query the WiFi address and is closed right
// after.
_serversocket1.Initialize(ba,(int) (2000),"ServerSocket1");
_global._wifiip = _serversocket1.GetMyWifiIP();
_serversocket1.Close();
String _wifiip = _global._wifiip.trim();
if ((_wifiip).equals("127.0.0.1") == false && (_wifiip).equals("") == false) { 
int _i = _wifiip.lastIndexOf(".");
 // the peer is taken to be host .1 on the WiFi subnet
_global._localip = _wifiip.substring((int) (0),(int) (_i+1))+"1";
_global._strstatus = "NetID="+BA.NumberToString(_global._netid)+"Str="+_wifiip+"/IP="+_global._localip;
 }else {
_global._strstatus = "Wifi fail!";
_global._iserror = (long) (1);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_global._strstatus = " Socket Initial error! ";
_global._iserror = (long) (1);
 };
return "";
}
public String  _udp_packetarrived(anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket _packet) throws Exception{
// A negative return from the parser counts as a receive error and restarts the polling indicator
// at zero.
if (_modbus._rtu_response_anlys_master(getActivityBA(),_packet.getData(),(short) (_packet.getLength()),_global._data_dst)<0) { 
_global._strstatus = "NetID="+BA.NumberToString(_global._netid)+" / IP="+_global._localip+" Receive error";
_global._err_count = (long) (_global._err_count+1);
_global._number = (int) (0);
_global._iserror = (long) (1);
 }else {
 // animate the polling indicator, one step every 10 packets
if (_global._number>=40) { 
_global._strstatus = "NetID="+BA.NumberToString(_global._netid)+" / IP="+_global._localip+" / Polling... ";
_global._number = (int) (0);
 }else if(_global._number>=30) { 
_global._strstatus = "NetID="+BA.NumberToString(_global._netid)+" / IP="+_global._localip+" / Polling..  ";
 }else if(_global._number>=20) { 
_global._strstatus = "NetID="+BA.NumberToString(_global._netid)+" / IP="+_global._localip+" / Polling.   ";
 }else if(_global._number>=10) { 
_global._strstatus = "NetID="+BA.NumberToString(_global._netid)+" / IP="+_global._localip+" / Polling    ";
 };
_global._iserror = (long) (0);
 };
// This runs for good and bad packets alike: any reply clears the send flag and both timeout
// counters and bumps rx_count.
_global._number = (int) (_global._number+1);
_global._issend = anywheresoftware.b4a.keywords.Common.False;
_global._timecount = (int) (0);
_global._rx_count = (long) (_global._rx_count+1);
_global._timeout_count = (long) (0);
return "";
}

/**
 * Records the sender, then returns SubNotFound for every sub name, so no sub is dispatched by name
 * through this method.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
