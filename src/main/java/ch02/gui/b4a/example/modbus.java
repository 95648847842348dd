/*
 * Builds Modbus RTU request frames, sends them over UDP and checks and unpacks the replies into
 * shared global arrays. To send, a tx method fills a byte buffer through one of the cmd builders,
 * and each builder ends by calling crc16 to append the checksum. The frame then goes out through
 * the shared packet and socket held in global's mycomm. For a reply, rtu_response_anlys_master
 * checks the CRC, drops exception replies and hands the frame by function code to a response
 * parser. Each parser checks the length, the station id against global netid and the function code
 * before it copies any data.
 */
package ch02.gui.b4a.example;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;

/**
 * Modbus RTU frame builders and response parsers; frames go out over the shared UDP socket to global
 * socketPort (502) at global localIP.
 */
public class modbus {
	/**
	 * Single static instance; builders, parsers and tx methods read station id, addresses and
	 * shared arrays through its _global field.
	 */
	private static modbus mostCurrent = new modbus();
    public static Object getObject() {
    throw new RuntimeException("Code module does not support this method.");
}
 public Common __c = null;
public main _main = null;
public a001_menu _a001_menu = null;
public global _global = null;
public svcmytimer _svcmytimer = null;
// Builds a read-coils (function 1) request frame followed by its CRC
public static String  _cmd_01_rtu_master(anywheresoftware.b4a.BA _ba,byte _netid,short _address,short _quantity,byte[] _tx_data) throws Exception{
// Layout: station id, function code, start address high then low byte, quantity high then low
// byte; crc16 writes bytes 6 and 7, so tx_data needs at least 8 bytes. Example: address 0x0102
// becomes bytes 0x01, 0x02.
_tx_data[0] = _netid;
_tx_data[1] = (byte) (1);
_tx_data[2] = (byte) (Bit.And(Bit.ShiftRight(_address,(int) (8)),(int) (0xff)));
_tx_data[3] = (byte) (Bit.And(_address,(int) (0xff)));
_tx_data[4] = (byte) (Bit.And(Bit.ShiftRight(_quantity,(int) (8)),(int) (0xff)));
_tx_data[5] = (byte) (Bit.And(_quantity,(int) (0xff)));
_crc16(_ba,_tx_data,(int) (6));
return "";
}
// Builds a read-holding-registers (function 3) request frame followed by its CRC
public static String  _cmd_03_rtu_master(anywheresoftware.b4a.BA _ba,byte _netid,short _address,short _quantity,byte[] _tx_data) throws Exception{
_tx_data[0] = _netid;
_tx_data[1] = (byte) (3);
// Same six-byte header as function 1, differing only in the function code.
_tx_data[2] = (byte) (Bit.And(Bit.ShiftRight(_address,(int) (8)),(int) (0xff)));
_tx_data[3] = (byte) (Bit.And(_address,(int) (0xff)));
_tx_data[4] = (byte) (Bit.And(Bit.ShiftRight(_quantity,(int) (8)),(int) (0xff)));
_tx_data[5] = (byte) (Bit.And(_quantity,(int) (0xff)));
_crc16(_ba,_tx_data,(int) (6));
return "";
}
// Builds a write-single-register (function 6) request frame followed by its CRC
public static String  _cmd_06_rtu_master(anywheresoftware.b4a.BA _ba,byte _netid,short _address,short _wr_data,byte[] _tx_data) throws Exception{
_tx_data[0] = _netid;
_tx_data[1] = (byte) (6);
_tx_data[2] = (byte) (Bit.And(Bit.ShiftRight(_address,(int) (8)),(int) (0xff)));
_tx_data[3] = (byte) (Bit.And(_address,(int) (0xff)));
// The register value takes the place of the quantity field, also high byte first.
_tx_data[4] = (byte) (Bit.And(Bit.ShiftRight(_wr_data,(int) (8)),(int) (0xff)));
_tx_data[5] = (byte) (Bit.And(_wr_data,(int) (0xff)));
_crc16(_ba,_tx_data,(int) (6));
return "";
}
// Builds a write-multiple-coils (function 15) request frame followed by its CRC
public static String  _cmd_15_rtu_master(anywheresoftware.b4a.BA _ba,byte _netid,short _address,short _quantity,byte[] _wr_status,byte[] _tx_data) throws Exception{
int _i = 0;
short _tmp_byte = 0;
_tx_data[0] = _netid;
_tx_data[1] = (byte) (15);
_tx_data[2] = (byte) (Bit.And(Bit.ShiftRight(_address,(int) (8)),(int) (0xff)));
_tx_data[3] = (byte) (Bit.And(_address,(int) (0xff)));
_tx_data[4] = (byte) (Bit.And(Bit.ShiftRight(_quantity,(int) (8)),(int) (0xff)));
_tx_data[5] = (byte) (Bit.And(_quantity,(int) (0xff)));
// number of bytes needed to hold the coil bits
_tmp_byte = (short) ((_quantity+7)/(double)8.0);
// The cast truncates, so the count is the quantity divided by 8 rounded up: quantity 4 gives 11/8
// = 1.375, so 1 byte; quantity 9 gives 2.
_tx_data[6] = (byte) (_tmp_byte);
{
final int step30 = 1;
final int limit30 = (int) (_tmp_byte-1);
_i = (int) (0) ;
// Copies byte-count bytes from wr_status starting at offset 7, so wr_status must hold at least
// that many bytes.
for (;_i <= limit30 ;_i = _i + step30 ) {
_tx_data[(int) (7+_i)] = _wr_status[(int) (_i)];
 }
};
// The CRC covers the 7 header bytes plus the data bytes; with one data byte it covers 8 bytes and
// lands at offsets 8 and 9, so a 10-byte buffer fits.
_crc16(_ba,_tx_data,(int) (_tx_data[6]+6+1));
return "";
}
// Builds a write-multiple-registers (function 16) request frame followed by its CRC
public static String  _cmd_16_rtu_master(anywheresoftware.b4a.BA _ba,byte _netid,short _address,short _quantity,short[] _wr_data,byte[] _tx_data) throws Exception{
int _i = 0;
_tx_data[0] = _netid;
_tx_data[1] = (byte) (16);
_tx_data[2] = (byte) (Bit.And(Bit.ShiftRight(_address,(int) (8)),(int) (0xff)));
_tx_data[3] = (byte) (Bit.And(_address,(int) (0xff)));
_tx_data[4] = (byte) (Bit.And(Bit.ShiftRight(_quantity,(int) (8)),(int) (0xff)));
_tx_data[5] = (byte) (Bit.And(_quantity,(int) (0xff)));
// Two bytes per register: quantity 2 gives a byte count of 4.
_tx_data[6] = (byte) (_quantity*2);
{
final int step13 = 1;
final int limit13 = _quantity;
_i = (int) (1) ;
for (;_i <= limit13 ;_i = _i + step13 ) {
// Register i is stored high byte first at offsets 7+2(i-1) and 8+2(i-1), so wr_data needs at least
// quantity entries.
_tx_data[(int) ((_i-1)*2+7)] = (byte) (Bit.And(Bit.ShiftRight(_wr_data[(int) (_i-1)],(int) (8)),(int) (0xff)));
_tx_data[(int) ((_i-1)*2+8)] = (byte) (Bit.And(_wr_data[(int) (_i-1)],(int) (0xff)));
 }
};
// With quantity 2 the CRC covers 11 bytes and is written at offsets 11 and 12, so tx_data needs 13
// bytes.
_crc16(_ba,_tx_data,(int) (_tx_data[6]+6+1));
return "";
}
// Modbus CRC-16 over the first arraylength bytes; the low byte is stored at
// arraySource[arraylength] and the high byte right after it
public static String  _crc16(anywheresoftware.b4a.BA _ba,byte[] _arraysource,int _arraylength) throws Exception{
short _tmp_byte1 = (short)0;
short _crc_l = (short)0;
short _crc_h = (short)0;
short _crc_l_ttmp = (short)0;
short _crc_h_ttmp = (short)0;
int _i = 0;
int _j = 0;
// An empty input yields 0x0000 rather than the usual starting value.
if (_arraylength==0) { 
_crc_l = (short) (0x00);
_crc_h = (short) (0x00);
 }else {
// Non-empty input starts from 0xFFFF, the standard Modbus CRC start value, kept as two byte-sized
// halves.
_crc_l = (short) (0xff);
_crc_h = (short) (0xff);
{
final int step5 = 1;
final int limit5 = (int) (_arraylength-1);
_i = 0 ;
for (;_i <= limit5 ;_i = _i + step5 ) {
// Masking turns the signed byte into 0..255 before it is XORed into the low half.
_tmp_byte1 = (short) (Bit.And(_arraysource[(int) (_i)],(int) (0xff)));
_crc_l = (short) (Bit.Xor(_crc_l,_tmp_byte1));
{
final int step8 = 1;
final int limit8 = (int) (7);
_j = 0 ;
for (;_j <= limit8 ;_j = _j + step8 ) {
// Together with the carry below, the two halves shift right as one 16-bit value: halving
// truncates, and bit 0 of the high half moves into bit 7 of the low half.
_crc_h_ttmp = (short) (_crc_h/(double)2.0);
_crc_l_ttmp = (short) ((_crc_l/(double)2.0));
if (Bit.And(_crc_h,(int) (0x01))==1) { 
_crc_l_ttmp = (short) (Bit.Or(_crc_l_ttmp,(int) (128)));
 };
// The test uses the bit just shifted out (the old crc_l bit 0); when it is set, the value is XORed
// with 0xA001, split as 0xA0 for the high half and 0x01 for the low half.
if (Bit.And(_crc_l,(int) (0x01))==1) { 
_crc_h = (short) (Bit.Xor(_crc_h_ttmp,(int) (0xA0)));
_crc_l = (short) (Bit.Xor(_crc_l_ttmp,(int) (0x01)));
 }else {
_crc_h = _crc_h_ttmp;
_crc_l = _crc_l_ttmp;
 };
 }
};
 }
};
 };
// Low byte first, as Modbus RTU sends it; the array must have room for arraylength+2 bytes.
_arraysource[(int) (_arraylength)] = (byte) (_crc_l);
_arraysource[(int) (_arraylength+1)] = (byte) (_crc_h);
return "";
}
public static String  _process_globals() throws Exception{
return "";
}
// Unpacks the coil bits of a function 1 response; returns 0 on success, -1 otherwise
public static short  _response_01_rtu_master(anywheresoftware.b4a.BA _ba,byte[] _rx_data,short _rx_len,short[] _status) throws Exception{
short _i = 0;
short _j = 0;
short _result = 0;
_result = 0;
_result = (short) (-1);
// rx_len excludes the CRC (the dispatcher passes crc_len), so a valid reply is 3 header bytes plus
// the byte count; one data byte gives 4.
if (_rx_len==(_rx_data[(int) (2)]+3)) { 
// netid filter
if (_rx_data[(int) (0)]==mostCurrent._global._netid ) { 
// function code filter
if (_rx_data[(int) (1)]==1) { 
{
final int step10 = 1;
final int limit10 = _rx_data[(int) (2)];
// Rejects the reply with -1 when status cannot take 8 entries for each data byte.
if (limit10*8 > _status.length) { 
return _result;
 };
_i = (short) (1) ;
for (;_i <= limit10 ;_i = (short) (_i + step10 ) ) {
{
final int step12 = 1;
final int limit12 = (int) (7);
_j = (short) (0) ;
for (;_j <= limit12 ;_j = (short) (_j + step12 ) ) {
// Bits are unpacked least significant first: data byte 0x0D fills status with 1,0,1,1,0,0,0,0.
_status[(int) ((_i-1)*8+_j)] = (short) (Bit.And(Bit.ShiftRight(_rx_data[(int) (_i-1+3)],_j),(int) (1)));
 }
};
 }
};
_result = (short) (0);
 };
 };
 };
return _result;
}
// Unpacks the register values of a function 3 response; returns 0 on success, -1 otherwise
public static short  _response_03_rtu_master(anywheresoftware.b4a.BA _ba,byte[] _rx_data,short _rx_len,short[] _data) throws Exception{
short _result = 0;
int _i = 0;
_result = 0;
_result = (short) (-1);
if (_rx_len==(_rx_data[(int) (2)]+3)) { 
// netid filter
if (_rx_data[(int) (0)]==mostCurrent._global._netid ) { 
// function code filter
if (_rx_data[(int) (1)]==3) { 
{
final int step10 = 1;
// Byte count 4 gives a limit of 1, so two registers, at indexes 0 and 1.
final int limit10 = (int) ((_rx_data[(int) (2)]/(double)2.0)-1);
// Rejects the reply with -1 when data has too few entries for every register.
if (limit10 >= _data.length) { 
return _result;
 };
_i = (int) (0) ;
for (;_i <= limit10 ;_i = _i + step10 ) {
// Joins each register high byte first: 0x01, 0xF4 gives 500; since the result is a short, values
// above 0x7FFF come out negative.
_data[(int) (_i)] = (short) (Bit.Or((int) (Bit.And(Bit.ShiftLeft(_rx_data[(int) (_i*2+3)],(int) (8)),(int) (0xff00))),(int) (Bit.And(_rx_data[(int) (_i*2+4)],(int) (0xff)))));
 }
};
_result = (short) (0);
 };
 };
 };
return _result;
}
/**
 * Accepts a reply of 6 bytes without CRC that has a matching station id and function code 6; the
 * echoed address and value are not compared with the request.
 */
public static short  _response_06_rtu_master(anywheresoftware.b4a.BA _ba,byte[] _rx_data,short _rx_len) throws Exception{
short _result = 0;
_result = 0;
_result = (short) (-1);
if (_rx_len==6) { 
// netid filter
if (_rx_data[(int) (0)]==mostCurrent._global._netid ) { 
// function code filter
if (_rx_data[(int) (1)]==6) { 
_result = (short) (0);
 };
 };
 };
return _result;
}
/**
 * Same checks as the function 6 reply, with function code 15.
 */
public static short  _response_15_rtu_master(anywheresoftware.b4a.BA _ba,byte[] _rx_data,short _rx_len) throws Exception{
short _result = 0;
_result = 0;
_result = (short) (-1);
if (_rx_len==6) { 
// netid filter
if (_rx_data[(int) (0)]==mostCurrent._global._netid ) { 
// function code filter
if (_rx_data[(int) (1)]==15) { 
_result = (short) (0);
 };
 };
 };
return _result;
}
/**
 * Same checks as the function 6 reply, with function code 16.
 */
public static short  _response_16_rtu_master(anywheresoftware.b4a.BA _ba,byte[] _rx_data,short _rx_len) throws Exception{
short _result = 0;
_result = 0;
_result = (short) (-1);
if (_rx_len==6) { 
// netid filter
if (_rx_data[(int) (0)]==mostCurrent._global._netid ) { 
// function code filter
if (_rx_data[(int) (1)]==16) { 
_result = (short) (0);
 };
 };
 };
return _result;
}
// Checks the CRC of a response and dispatches it by function code
public static int  _rtu_response_anlys_master(anywheresoftware.b4a.BA _ba,byte[] _rx_data,short _rx_len,short[] _data) throws Exception{
short _result = 0;
short _crc_len = 0;
short _crc_ok = 0;
short _i = 0;
byte[] _crc_data;
_result = 0;
_crc_len = 0;
_crc_ok = 0;
// Sized to rx_len so the two CRC bytes crc16 writes at rx_len-2 and rx_len-1 fit after the copied
// payload.
_crc_data = new byte[(int) (_rx_len)];
;
_result = (short) (-1);
// a shorter packet cannot be a valid response
if (_rx_len>=6) { 
_crc_len = (short) (_rx_len-2);
_crc_ok = (short) (0);
{
final int step10 = 1;
final int limit10 = (short) (_crc_len-1);
_i = (short) (0) ;
for (;_i <= limit10 ;_i = (short) (_i + step10 ) ) {
_crc_data[(int) (_i)] = _rx_data[(int) (_i)];
 }
};
// Recomputes the CRC over the payload into crc_data and compares both bytes with the received
// trailer; any mismatch leaves the result at -1.
_crc16(_ba,_crc_data,_crc_len);
if (_crc_data[(int) (_crc_len)]==_rx_data[(int) (_crc_len)]) { 
if (_crc_data[(int) (_crc_len+1)]==_rx_data[(int) (_crc_len+1)]) { 
_crc_ok = (short) (1);
 };
 };
if (_crc_ok==1) { 
// high bit of the function code marks an exception response
if (Bit.And(_rx_data[(int) (1)],(int) (0x80))==0) { 
// switchObjectToInt gives the position of the code in the list (1→0, 3→1, 6→2, 15→3, 16→4); any
// other code matches no case and leaves the result at -1.
switch (BA.switchObjectToInt(_rx_data[(int) (1)],(byte) (1),(byte) (3),(byte) (6),(byte) (15),(byte) (16))) {
case 0: {
_result = _response_01_rtu_master(_ba,_rx_data,_crc_len,_data);
if (_result>=0) { 
{
final int step23 = 1;
final int limit23 = (short) (3);
_i = (short) (0) ;
for (;_i <= limit23 ;_i = (short) (_i + step23 ) ) {
// Copies the first four coil states, so data needs at least four entries.
mostCurrent._global._rx_m_status[(int) (_i)] = (byte) (_data[(short) (_i)]);
 }
};
 };
break; }
case 1: {
_result = _response_03_rtu_master(_ba,_rx_data,_crc_len,_data);
if (_result>=0) { 
// svcmytimer's _communicate sets index to 5 when it sends the read at address_am and to 0 when it
// sends the read at address_am+10. The index at reply time therefore picks rx_am_data slots 0-1 or
// 2-3, as long as the reply comes before the next send changes it.
if (mostCurrent._global._index ==5) { 
{
final int step30 = 1;
final int limit30 = (short) (1);
_i = (short) (0) ;
for (;_i <= limit30 ;_i = (short) (_i + step30 ) ) {
mostCurrent._global._rx_am_data[(int) (_i)] = _data[(short) (_i)];
 }
};
 }else if(mostCurrent._global._index ==0) { 
{
final int step33 = 1;
final int limit33 = (short) (1);
_i = (short) (0) ;
for (;_i <= limit33 ;_i = (short) (_i + step33 ) ) {
mostCurrent._global._rx_am_data[(int) (_i+2)] = _data[(short) (_i)];
 }
};
 };
 };
break; }
case 2: {
_result = _response_06_rtu_master(_ba,_rx_data,_crc_len);
break; }
case 3: {
_result = _response_15_rtu_master(_ba,_rx_data,_crc_len);
break; }
case 4: {
_result = _response_16_rtu_master(_ba,_rx_data,_crc_len);
break; }
}
;
 };
 };
 };
return _result;
}
/**
 * Reads two holding registers starting at address_am; the 8-byte buffer is the 6-byte header plus
 * the CRC.
 */
public static String  _tx_read_am0_am1(anywheresoftware.b4a.BA _ba) throws Exception{
byte[] _tx_data = null;
_tx_data = new byte[(int) (8)];
;
_cmd_03_rtu_master(_ba,mostCurrent._global._netid ,(short) (mostCurrent._global._address_am ),(short) (2),_tx_data);
// The shared packet is re-initialized with the new frame before every send.
mostCurrent._global._mycomm._packet1 .Initialize(_tx_data,mostCurrent._global._localip ,mostCurrent._global._socketport );
mostCurrent._global._mycomm._udpsocket1 .Send(mostCurrent._global._mycomm._packet1 );
return "";
}
/**
 * Same read, starting 10 registers past address_am.
 */
public static String  _tx_read_am10_am11(anywheresoftware.b4a.BA _ba) throws Exception{
byte[] _tx_data = null;
_tx_data = new byte[(int) (8)];
;
_cmd_03_rtu_master(_ba,mostCurrent._global._netid ,(short) (mostCurrent._global._address_am +10),(short) (2),_tx_data);
mostCurrent._global._mycomm._packet1 .Initialize(_tx_data,mostCurrent._global._localip ,mostCurrent._global._socketport );
mostCurrent._global._mycomm._udpsocket1 .Send(mostCurrent._global._mycomm._packet1 );
return "";
}
/**
 * Reads four coils starting at address_q.
 */
public static String  _tx_read_m0_m3(anywheresoftware.b4a.BA _ba) throws Exception{
byte[] _tx_data = null;
_tx_data = new byte[(int) (8)];
;
_cmd_01_rtu_master(_ba,mostCurrent._global._netid ,(short) (mostCurrent._global._address_q ),(short) (4),_tx_data);
mostCurrent._global._mycomm._packet1 .Initialize(_tx_data,mostCurrent._global._localip ,mostCurrent._global._socketport );
mostCurrent._global._mycomm._udpsocket1 .Send(mostCurrent._global._mycomm._packet1 );
return "";
}
/**
 * ch picks both the register offset and the value: ch 1 writes tx_am_data[1] to address_am+1.
 */
public static String  _tx_write_am(anywheresoftware.b4a.BA _ba,int _ch) throws Exception{
byte[] _tx_data = null;
_tx_data = new byte[(int) (8)];
;
_cmd_06_rtu_master(_ba,mostCurrent._global._netid ,(short) (mostCurrent._global._address_am +_ch),mostCurrent._global._tx_am_data [_ch],_tx_data);
mostCurrent._global._mycomm._packet1 .Initialize(_tx_data,mostCurrent._global._localip ,mostCurrent._global._socketport );
mostCurrent._global._mycomm._udpsocket1 .Send(mostCurrent._global._mycomm._packet1 );
return "";
}
public static String  _tx_write_m0_m3(anywheresoftware.b4a.BA _ba) throws Exception{
byte[] _wr_status = null;
int _i = 0;
byte[] _tx_data = null;
_wr_status = new byte[(int) (1)];
;
// 10 bytes: 7 header bytes, one coil data byte and the 2 CRC bytes.
_tx_data = new byte[(int) (10)];
;
_wr_status[(int) (0)] = (byte) (0);
// pack the four coil states into one byte
{
final int step3 = 1;
final int limit3 = (short) (3);
_i = (int) (0) ;
for (;_i <= limit3 ;_i = _i + step3 ) {
// Coil i goes to bit i, so states 1,0,1,1 give 0x0D; each tx_m_status entry must be 0 or 1, or it
// spills into the neighbouring bits.
_wr_status[(int) (0)] = (byte) (Bit.Or(Bit.ShiftLeft((short) (mostCurrent._global._tx_m_status [(int) (_i)]),_i),_wr_status[(int) (0)]));
 }
};
_cmd_15_rtu_master(_ba,mostCurrent._global._netid ,(short) (mostCurrent._global._address_m ),(short) (4),_wr_status,_tx_data);
mostCurrent._global._mycomm._packet1 .Initialize(_tx_data,mostCurrent._global._localip ,mostCurrent._global._socketport );
mostCurrent._global._mycomm._udpsocket1 .Send(mostCurrent._global._mycomm._packet1 );
return "";
}
}
