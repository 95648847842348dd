/*
 * Tests the modbus frame builders and the master's reply analysis with no Android and no network.
 * Built frames are compared byte by byte in hex. Replies get a correct CRC appended, and analysis
 * is checked for where their data lands or for refusing a bad one. global's process globals run
 * before each test.
 */
package ch02.gui.b4a.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ModbusTest {
	@Before
	public void processGlobals() throws Exception {
		global._process_globals();
	}

	/**
	 * Two hex digits per byte, separated by spaces; for example, {1, 3} gives "01 03".
	 */
	private static String hex(byte[] frame) {
		StringBuilder text = new StringBuilder();
		for (byte b : frame)
			text.append(String.format(" %02X", b));
		return text.substring(1);
	}

	@Test
	public void framesEndWithTheirCrc() throws Exception {
		byte[] frame = new byte[8];
		modbus._cmd_03_rtu_master(null, (byte) 1, (short) 0, (short) 10, frame);
		// Station, function, then address and count as big-endian words, then the CRC with its low
		// byte first.
		assertEquals("01 03 00 00 00 0A C5 CD", hex(frame));
		modbus._cmd_01_rtu_master(null, (byte) 1, (short) 256, (short) 4, frame);
		assertEquals("01 01 01 00 00 04 3C 35", hex(frame));
		modbus._cmd_06_rtu_master(null, (byte) 1, (short) 596, (short) 1234, frame);
		assertEquals("01 06 02 54 04 D2 4B 3F", hex(frame));
		frame = new byte[10];
		modbus._cmd_15_rtu_master(null, (byte) 1, (short) 384, (short) 4, new byte[] { 5 }, frame);
		// Byte count 1, then the coil bits; 05 sets the first and third coils.
		assertEquals("01 0F 01 80 00 04 01 05 FE 9A", hex(frame));
		frame = new byte[13];
		modbus._cmd_16_rtu_master(null, (byte) 1, (short) 596, (short) 2, new short[] { 321, -45 }, frame);
		// -45 goes out as FF D3.
		assertEquals("01 10 02 54 00 02 04 01 41 FF D3 BF 85", hex(frame));
	}

	/** The reply's bytes with the CRC that modbus appends, through the master's analysis. */
	private static int analyse(int... bytes) throws Exception {
		byte[] frame = new byte[bytes.length + 2];
		for (int i = 0; i < bytes.length; i++)
			frame[i] = (byte) bytes[i];
		// The CRC is written into the two bytes after the given length, and analysis then checks
		// it.
		modbus._crc16(null, frame, bytes.length);
		return modbus._rtu_response_anlys_master(null, frame, (short) frame.length, global._data_dst);
	}

	@Test
	public void goodRepliesLandWhereTheCodePutsThem() throws Exception {
		// Data byte 05 has bits 0 and 2 set, so Q0 and Q2 read 1.
		assertEquals(0, analyse(1, 1, 1, 0x05));
		assertArrayEquals(new byte[] { 1, 0, 1, 0 }, global._rx_m_status);
		global._index = 5; // AM0/AM1 were asked for last
		// 0xfffe reads back as -2 in a short.
		assertEquals(0, analyse(1, 3, 4, 0x12, 0x34, 0xff, 0xfe));
		global._index = 0; // AM10/AM11
		assertEquals(0, analyse(1, 3, 4, 0, 11, 0, 12));
		assertArrayEquals(new short[] { 0x1234, -2, 11, 12 }, global._rx_am_data);
		assertEquals(0, analyse(1, 6, 2, 0x54, 4, 0xd2));
		assertEquals(0, analyse(1, 15, 1, 0x80, 0, 4));
		assertEquals(0, analyse(1, 16, 2, 0x54, 0, 2));
	}

	@Test
	public void badRepliesAreRefused() throws Exception {
		// The write reply from the first test, with the CRC's last byte one off (3E for 3F).
		byte[] badCrc = { 1, 6, 2, 0x54, 4, (byte) 0xd2, 0x4b, 0x3e };
		assertTrue(modbus._rtu_response_anlys_master(null, badCrc, (short) 8, global._data_dst) < 0);
		assertTrue(analyse(1, 0x83, 2) < 0); // exception reply
		assertTrue(analyse(1, 6, 2) < 0); // under 6 bytes
		assertTrue(analyse(2, 6, 2, 0x54, 4, 0xd2) < 0); // another station
		assertTrue(analyse(1, 5, 1, 0x80, 0xff, 0) < 0); // unknown function
	}
}
