package ch02.gui.b4a.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import android.net.wifi.WifiManager;

@RunWith(RobolectricTestRunner.class)
public class PollingFailureTest {
	@Test
	public void timeoutsGarbledRepliesAndNetworkFailures() throws Exception {
		AppLauncher.start("127.0.0.2");
		try {
			// Nothing answers at the peer: the requests time out and the cycle goes on.
			AppLauncher.runFor(4500);
			assertTrue(AppLauncher.screen(), global._timeout_count >= 2 && global._tx_count >= 2);
			// A peer that answers the next request once, with a frame whose CRC is wrong.
			try (DatagramSocket peer = new DatagramSocket(502, InetAddress.getLoopbackAddress())) {
				new Thread(() -> {
					try {
						DatagramPacket request = new DatagramPacket(new byte[64], 64);
						peer.receive(request);
						byte[] garbled = { 1, 6, 2, 0x54, 4, (byte) 0xd2, 0, 0 };
						peer.send(new DatagramPacket(garbled, garbled.length, request.getSocketAddress()));
					} catch (java.io.IOException e) {
						// closed before a request came; the assertions below tell
					}
				}).start();
				AppLauncher.runFor(3000);
			}
			assertTrue(AppLauncher.screen(), AppLauncher.screen().startsWith("NetID=1 / IP=127.0.0.1 Receive error"));
			assertEquals(1, global._err_count);
			// Set up again with no Wi-Fi address, then once more while the socket is still open.
			global._mycomm._close();
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class))
					.setConnectionInfo(ShadowWifiInfo.newInstance());
			global._mycomm._initialize(svcmytimer.processBA);
			assertEquals("Wifi fail!", global._strstatus);
			global._iserror = 0;
			global._mycomm._initialize(svcmytimer.processBA);
			assertEquals(" Socket Initial error! ", global._strstatus);
			assertEquals(1, global._iserror);
		} finally {
			AppLauncher.close();
		}
	}
}
