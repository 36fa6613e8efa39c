import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

/**
 * <p>The <code>BluetoothSession</code> links two phones over L2CAP (JSR-82). On its own thread it
 * either searches nearby devices for the game's service, or connects: a host offers the service and
 * waits, a client opens <code>address</code>. Connected, the host sends the score target and the
 * rounds, and each side sends its score whenever it changes.
 */
final class BluetoothSession implements Runnable, DiscoveryListener {

	/**
	 * The service UUID; the host registers it and the search asks for it, so both sides must use
	 * the same value.
	 */
	static final UUID SERVICE = new UUID("6A1C0E2B4D3F11E1B0C40800200C9A66", false);

	/** An accepted connection gets no usable transmit MTU unless the server names one. */
	private static final String SERVICE_URL = "btl2cap://localhost:" + SERVICE + ";name=Game;TransmitMTU=672";

	/**
	 * Number of client connect tries, one second apart; after the last one the IOException is
	 * thrown on.
	 */
	private static final int MAX_ATTEMPTS = 5;

	/** A packet is {kind, a, b}: settings {'M', target, rounds}, or a score {'S', round, score}. */
	private static final byte SETTINGS = 'M';

	private static final byte SCORE = 'S';

	/** A connection URL, btl2cap://<12 hex digits>:<psm>, once one is found or typed. */
	static String address;

	static boolean discovering;

	static boolean isHost;

	String deviceName;

	boolean active;

	int attempts;

	boolean connected;

	private final GameCore game;

	private final Vector devices = new Vector();

	private boolean waiting;

	private L2CAPConnectionNotifier notifier;

	private L2CAPConnection connection;

	BluetoothSession(GameCore game) {
		this.game = game;
	}

	void open() {
		new Thread(this).start();
	}

	public void run() {
		// The mode is read once, so the finally block undoes the same mode even if discovering
		// changes meanwhile.
		boolean search = discovering;
		try {
			if (search)
				search();
			else
				connect();
		} catch (Exception e) {
			MessageLog.addMessage("Error: " + e.getMessage());
		} finally {
			if (search)
				discovering = false;
			else
				closeConnection();
		}
	}

	private void search() throws IOException, InterruptedException {
		DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
		// Cleared so that a repeated search does not ask devices from an earlier inquiry.
		this.devices.removeAllElements();
		MessageLog.addMessage("Searching devices");
		// waiting is set before the inquiry starts, and the callbacks clear it under the same
		// lock, so a completion that arrives before wait() is not lost.
		synchronized (this) {
			this.waiting = true;
			agent.startInquiry(DiscoveryAgent.GIAC, this);
			while (this.waiting)
				wait();
		}

		// Stops at the first device that offers the service, or when close() clears active.
		for(int i = 0; i<this.devices.size() && address==null && this.active; i++) {
			RemoteDevice device = (RemoteDevice) this.devices.elementAt(i);
			MessageLog.addMessage("Asking " + device.getBluetoothAddress());
			synchronized (this) {
				this.waiting = true;
				agent.searchServices(null, new UUID[] {SERVICE}, device, this);
				while (this.waiting)
					wait();
			}
		}

		MessageLog.addMessage(address==null ? "No game found" : "Game at " + address.substring(10));
	}

	public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
		// Vector's methods are synchronized, so this unsynchronized callback can add while
		// search() reads.
		this.devices.addElement(device);
		MessageLog.addMessage("Device " + device.getBluetoothAddress());
	}

	public synchronized void inquiryCompleted(int discType) {
		this.waiting = false;
		notifyAll();
	}

	public void servicesDiscovered(int transID, ServiceRecord[] records) {
		// Only the first record found counts; once address is set, later services and devices are
		// ignored.
		if (address!=null || records.length==0)
			return;

		RemoteDevice host = records[0].getHostDevice();
		try {
			this.deviceName = host.getFriendlyName(false);
		} catch (IOException e) {
			this.deviceName = host.getBluetoothAddress();
		}
		String url = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
		address = url.indexOf(';')<0 ? url : url.substring(0, url.indexOf(';'));
	}

	public synchronized void serviceSearchCompleted(int transID, int respCode) {
		this.waiting = false;
		notifyAll();
	}

	private void connect() throws IOException, InterruptedException {
		L2CAPConnection link;
		if (isHost) {
			MessageLog.addMessage("Waiting for a player");
			this.notifier = (L2CAPConnectionNotifier) Connector.open(SERVICE_URL);
			this.connection = link = this.notifier.acceptAndOpen();
			// Settings go first, so the client has the target and the rounds before any score
			// arrives.
			send(SETTINGS, GameCore.targetScore, GameCore.rounds);
		} else {
			while (true) {
				this.attempts++;
				try {
					this.connection = link = (L2CAPConnection) Connector.open(address);
					break;
				} catch (IOException e) {
					if (this.attempts>=MAX_ATTEMPTS || !this.active)
						throw e;
					Thread.sleep(1000);
				}
			}
		}
		this.connected = true;
		MessageLog.addMessage("Connected");

		// Sized to the receive MTU so that a whole packet fits; packets shorter than 3 bytes are
		// skipped.
		byte[] packet = new byte[link.getReceiveMTU()];
		int sentScore = -1;
		int sentRound = -1;
		// One pass every 50 ms; frame%20 resends the score about once a second.
		for(int frame = 0; this.active; frame++) {
			while (link.ready()) {
				if (link.receive(packet)<3)
					continue;
				if (packet[0]==SETTINGS) {
					// The target is read as 0 to 255, and rounds as a signed byte.
					GameCore.targetScore = packet[1] & 0xFF;
					GameCore.rounds = packet[2];
				} else if (packet[0]==SCORE && packet[1]==this.game.gamesPlayed)
					GameCore.remoteScore = packet[2] & 0xFF;
			}
			// The score is sent again now and then, so that a side entering the next round late
			// still learns it.
			if (GameCore.localScore!=sentScore || this.game.gamesPlayed!=sentRound || frame%20==0) {
				sentScore = GameCore.localScore;
				sentRound = this.game.gamesPlayed;
				send(SCORE, sentRound, sentScore);
			}
			Thread.sleep(50);
		}
	}

	private void send(byte kind, int a, int b) throws IOException {
		// a and b keep only their low byte: 300 arrives as 44.
		this.connection.send(new byte[] {kind, (byte) a, (byte) b});
	}

	/**
	 * Ends a running search or connection.
	 */
	void close() {
		// Cleared first, so the retry loop and the receive loop end on their next check.
		this.active = false;
		if (discovering) {
			try {
				LocalDevice.getLocalDevice().getDiscoveryAgent().cancelInquiry(this);
			} catch (IOException e) {
			}
		}
		closeConnection();
	}

	/**
	 * close() and run's finally can both get here; nulling the fields makes a second call close
	 * nothing.
	 */
	private synchronized void closeConnection() {
		this.connected = false;
		try {
			if (this.connection!=null)
				this.connection.close();
			if (this.notifier!=null)
				this.notifier.close();
		} catch (IOException e) {
		}
		this.connection = null;
		this.notifier = null;
	}
}
