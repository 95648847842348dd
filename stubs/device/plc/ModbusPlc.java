// Stand-in for the PLC, a device: a Modbus RTU slave, station 1, on UDP port 502 of loopback. It
// answers functions 1, 3, 6, 15 and 16 from its own coil and register memory and ignores a frame
// whose CRC is wrong. Run alone: java stubs/device/plc/ModbusPlc.java [cADDRESS=0|1] [rADDRESS=VALUE]...
// (c presets a coil, r a holding register).
package plc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class ModbusPlc implements Runnable {
	public final boolean[] coils = new boolean[65536];
	public final short[] registers = new short[65536];
	private final DatagramSocket socket;

	public ModbusPlc(String... presets) throws IOException {
		for (String preset : presets) {
			int address = Integer.parseInt(preset.substring(1, preset.indexOf('=')));
			int value = Integer.parseInt(preset.substring(preset.indexOf('=') + 1));
			if (preset.charAt(0) == 'c')
				coils[address] = value != 0;
			else
				registers[address] = (short) value;
		}
		socket = new DatagramSocket(502, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		new ModbusPlc(args).run();
	}

	public void run() {
		byte[] buffer = new byte[512];
		while (true) {
			DatagramPacket request = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(request);
				byte[] reply = answer(Arrays.copyOf(buffer, request.getLength()));
				if (reply != null)
					socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
			} catch (IOException e) {
				return; // closed
			}
		}
	}

	public void close() {
		socket.close();
	}

	private byte[] answer(byte[] frame) {
		int n = frame.length;
		// A frame for station 0, the Modbus broadcast address, is dropped here, whereas a Modbus
		// slave carries out a broadcast write without replying.
		if (n < 8 || frame[0] != 1 || crc(frame, n - 2) != ((frame[n - 2] & 0xff) | (frame[n - 1] & 0xff) << 8))
			return null;
		int address = word(frame, 2), count = word(frame, 4);
		byte[] reply;
		switch (frame[1]) {
		case 1:
			reply = new byte[3 + (count + 7) / 8 + 2];
			reply[2] = (byte) ((count + 7) / 8);
			for (int i = 0; i < count; i++) {
				if (coils[address + i])
					reply[3 + i / 8] |= 1 << (i % 8);
			}
			break;
		case 3:
			reply = new byte[3 + 2 * count + 2];
			reply[2] = (byte) (2 * count);
			for (int i = 0; i < count; i++) {
				reply[3 + 2 * i] = (byte) (registers[address + i] >> 8);
				reply[4 + 2 * i] = (byte) registers[address + i];
			}
			break;
		case 6:
			registers[address] = (short) count;
			reply = Arrays.copyOf(frame, 8); // a write is answered with its first six bytes
			break;
		case 15:
			for (int i = 0; i < count; i++)
				coils[address + i] = (frame[7 + i / 8] >> (i % 8) & 1) == 1;
			reply = Arrays.copyOf(frame, 8);
			break;
		case 16:
			for (int i = 0; i < count; i++)
				registers[address + i] = (short) word(frame, 7 + 2 * i);
			reply = Arrays.copyOf(frame, 8);
			break;
		// An unsupported function gets no reply here; a Modbus slave answers it with an exception
		// frame, the function code with its high bit set and exception code 01.
		default:
			return null;
		}
		reply[0] = 1;
		reply[1] = frame[1];
		int crc = crc(reply, reply.length - 2);
		reply[reply.length - 2] = (byte) crc;
		reply[reply.length - 1] = (byte) (crc >> 8);
		return reply;
	}

	private static int word(byte[] frame, int at) {
		return (frame[at] & 0xff) << 8 | (frame[at + 1] & 0xff);
	}

	private static int crc(byte[] frame, int length) {
		int crc = 0xffff;
		for (int i = 0; i < length; i++) {
			crc ^= frame[i] & 0xff;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 1) != 0 ? crc >>> 1 ^ 0xa001 : crc >>> 1;
		}
		return crc;
	}
}
