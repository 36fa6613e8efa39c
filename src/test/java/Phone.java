import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Test helper: sets up MicroEmulator's device (as org.microemu.app.Headless does, with the
 * game's phone and an in-memory record store) and BlueCove's emulated radio for the test thread,
 * then drives a GameCore with the key calls and frames the phone gives it.
 */
final class Phone {

	/**
	 * Set once per JVM, so only the first test to call setUp starts the emulator and the radio.
	 */
	private static boolean ready;

	private static Image image;

	private static Graphics screen;

	static synchronized void setUp() throws Exception {
		if (ready)
			return;
		// Takes Headless's private emulator to get a Common set up as the headless launcher does.
		// "--rms memory" keeps record stores in memory.
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		Common emulator = (Common) field.get(new Headless());
		emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})),
				new DeviceEntry("Phone 130", null, "phone/device.xml", true, false), J2SEDevice.class);
		// The emulated radio is bound to this thread, so games must be driven from the thread that
		// called setUp.
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		// Off-screen 130x130 target for paint, read back by pixel().
		image = Image.createImage(130, 130);
		screen = image.getGraphics();
		ready = true;
	}

	/** A program start with no stored progress, past the intro, on the main menu. */
	static GameCore fresh() throws Exception {
		setUp();
		try {
			// This throws when no store exists yet; either way, the start has no stored progress.
			RecordStore.deleteRecordStore("progress");
		} catch (Exception none) {
		}
		return restart();
	}

	/** A program start with the stored progress, past the intro, on the main menu. */
	static GameCore restart() {
		GameCore game = new GameCore();
		// Two frames and then fire get past the intro to the main menu.
		frames(game, 2);
		fire(game);
		return game;
	}

	/** Runs frames: the frame loop's tick and a paint, which also plays the menus' animations. */
	static void frames(GameCore game, int n) {
		for(int i = 0; i<n; i++) {
			game.tick();
			// Each frame starts from the full screen clip, whatever the last paint left set.
			screen.setClip(0, 0, 130, 130);
			game.paint(screen);
		}
	}

	/** The colour (0xRRGGBB) at (x, y) of the last frame painted. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte so colours compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	/** Presses and releases a key, holding it for one frame, then lets the screen settle. */
	static void key(GameCore game, int keyCode) {
		// The key is held across one frame so the tick sees it down. The 25 frames after let the
		// menu animations finish.
		game.keyPressed(keyCode);
		frames(game, 1);
		game.keyReleased(keyCode);
		frames(game, 25);
	}

	/**
	 * Goes through getKeyCode so the device's own key for the action is sent.
	 */
	static void action(GameCore game, int gameAction, int times) {
		for(int i = 0; i<times; i++)
			key(game, game.getKeyCode(gameAction));
	}

	static void fire(GameCore game) {
		action(game, Canvas.FIRE, 1);
	}

	static void down(GameCore game, int times) {
		action(game, Canvas.DOWN, times);
	}

	static void back(GameCore game) {
		key(game, GameCore.SOFT_RIGHT);
	}

	/** Moves to a row of the current menu from the top and selects it. */
	static void pick(GameCore game, int row) {
		// Counts from row 0, so the cursor must be at the top when this is called.
		down(game, row);
		fire(game);
	}

	/**
	 * Characters are used as key codes. In MIDP the digit keys' codes are their ASCII values, e.g.
	 * '0' is KEY_NUM0 (48).
	 */
	static void type(GameCore game, String keys) {
		for(int i = 0; i<keys.length(); i++)
			key(game, keys.charAt(i));
	}
}
