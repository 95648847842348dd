// Stand-in for the B4A runtime's network objects, on java.net sockets. This app constructs the
// SocketWrapper itself only.
package anywheresoftware.b4a.objects;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import anywheresoftware.b4a.BA;

public class SocketWrapper {
	public static class ServerSocketWrapper {
		private ServerSocket socket;

		public void Initialize(BA ba, int port, String eventName) throws IOException {
			socket = new ServerSocket(port);
		}

		/** The Wi-Fi address of this device, "127.0.0.1" when it has none. */
		public String GetMyWifiIP() {
			WifiManager wifi = (WifiManager) BA.applicationContext.getSystemService(Context.WIFI_SERVICE);
			int ip = wifi.getConnectionInfo().getIpAddress();
			if (ip == 0)
				return "127.0.0.1";
			// The lowest byte is the first part of the address.
			return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
		}

		public void Close() throws IOException {
			socket.close();
		}
	}

	/** Each packet that arrives raises eventName_PacketArrived on the main thread. */
	public static class UDPSocket {
		private DatagramSocket socket;
		private Thread receiver;
		private ExecutorService sender;

		public void Initialize(final BA ba, String eventName, int port, final int receiveBufferSize) throws IOException {
			final DatagramSocket s = new DatagramSocket(port);
			final String event = eventName.toLowerCase() + "_packetarrived";
			final Handler main = new Handler(Looper.getMainLooper());
			receiver = new Thread(() -> {
				while (true) {
					final UDPPacket packet = new UDPPacket();
					packet.packet = new DatagramPacket(new byte[receiveBufferSize], receiveBufferSize);
					try {
						s.receive(packet.packet);
					} catch (IOException e) {
						return; // closed
					}
					main.post(() -> ba.raiseEvent(packet, event, packet));
				}
			});
			receiver.setDaemon(true);
			receiver.start();
			socket = s;
			// Android allows no network calls on the main thread.
			sender = Executors.newSingleThreadExecutor();
		}

		public boolean IsInitialized() {
			return socket != null;
		}

		public void Send(UDPPacket packet) {
			final byte[] data = packet.packet.getData();
			final String host = packet.host;
			final int port = packet.port;
			sender.execute(() -> {
				try {
					socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
				} catch (IOException e) {
					BA.LogInfo("UDP send to " + host + " failed: " + e);
				}
			});
		}

		/** Returns once the port is free; closing a socket that never opened does nothing. */
		public void Close() throws InterruptedException {
			if (socket != null) {
				socket.close();
				receiver.join(); // a receive that is under way holds the port until it ends
				sender.shutdown();
			}
		}

		public static class UDPPacket {
			private DatagramPacket packet;
			private String host;
			private int port;

			public void Initialize(byte[] data, String host, int port) {
				this.packet = new DatagramPacket(data, data.length);
				this.host = host;
				this.port = port;
			}

			public byte[] getData() {
				return packet.getData();
			}

			public int getLength() {
				return packet.getLength();
			}
		}
	}
}
