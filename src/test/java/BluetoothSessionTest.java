import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.bluetooth.L2CAPConnection;
import javax.microedition.io.Connector;

import org.junit.Test;

import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Sessions on phones of BlueCove's emulator in one JVM: each session's thread runs on a stack of
 * its own, as open() would run it on its phone.
 */
public class BluetoothSessionTest {

	private static Thread onNewPhone(BluetoothSession session) throws Exception {
		session.active = true;
		// Each session runs on its own emulated stack, so host and client are separate devices.
		return EmulatorTestsHelper.runNewEmulatorStack(session);
	}

	/** Starts a host and waits until it has read its mode and offers the game. */
	private static BluetoothSession host(GameCore game) throws Exception {
		BluetoothSession host = new BluetoothSession(game);
		BluetoothSession.isHost = true;
		BluetoothSession.discovering = false;
		MessageLog.setCapacity(8);
		onNewPhone(host);
		while (!"Waiting for a player".equals(MessageLog.lines[0]))
			Thread.sleep(20);
		// The waiting line is logged before the notifier opens; this pause lets it register the
		// service before a search starts.
		Thread.sleep(500);
		return host;
	}

	/** A search from another phone, which leaves the game's address in BluetoothSession.address. */
	private static BluetoothSession search(GameCore game) throws Exception {
		BluetoothSession finder = new BluetoothSession(game);
		// Cleared so servicesDiscovered takes the first record found.
		BluetoothSession.address = null;
		BluetoothSession.discovering = true;
		onNewPhone(finder).join(30000);
		return finder;
	}

	private static void await(BluetoothSession session) throws InterruptedException {
		for(int i = 0; i<200 && !session.connected; i++)
			Thread.sleep(50);
		assertTrue(session.connected);
	}

	@Test
	public void twoPhonesFindEachOtherConnectAndPassScores() throws Exception {
		GameCore game = Phone.fresh();
		GameCore.localScore = 0;
		GameCore.remoteScore = 0;
		BluetoothSession host = host(game);

		BluetoothSession client = search(game);
		assertFalse(BluetoothSession.discovering);
		assertNotNull(client.deviceName);
		// The address has no ';' parameters left.
		assertTrue(BluetoothSession.address, BluetoothSession.address.matches("btl2cap://[0-9A-F]{12}:[0-9A-F]+"));

		BluetoothSession.isHost = false;
		// Reset so the assert below shows a connection on the first try.
		client.attempts = 0;
		onNewPhone(client);
		await(client);
		await(host);
		assertEquals(1, client.attempts);

		// both phones share GameCore's statics here: each side's score arrives as the other's
		GameCore.localScore = 9;
		// Up to 5 seconds for the score to travel.
		for(int i = 0; i<100 && GameCore.remoteScore!=9; i++)
			Thread.sleep(50);
		assertEquals(9, GameCore.remoteScore);

		client.close();
		host.close();
		assertFalse(client.connected || host.connected);
	}

	@Test
	public void hostSendsTheMatchSettingsFirst() throws Exception {
		GameCore game = Phone.fresh();
		GameCore.targetScore = 25;
		GameCore.rounds = 4;
		BluetoothSession host = host(game);
		search(game);

		final byte[] packet = new byte[3];
		// A hand-made client reads the first packet raw, before any score.
		EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
			public void run() {
				try {
					L2CAPConnection peer = (L2CAPConnection) Connector.open(BluetoothSession.address);
					peer.receive(packet);
					peer.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}).join(10000);
		// 'M' is SETTINGS, followed by the target and the rounds.
		assertArrayEquals(new byte[] {'M', 25, 4}, packet);
		host.close();
	}
}
