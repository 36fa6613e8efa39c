/*
 * Drives a GameCore through the Phone helper from a fresh start to the multiplayer menu (screen
 * 20), then checks the host settings screen, the address pad and the end of a hosted match. Each
 * test starts from `multiplayerMenu`, presses keys and reads the screen number, cursor and static
 * GameCore or BluetoothSession fields. Those fields are static and shared between tests, so each
 * test sets the ones it needs first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The multiplayer screens: 20 menu, 21 host settings, 23 address pad, 24 match result. */
public class MultiplayerTest {

	/**
	 * Starts with no stored progress and needs a link object before it opens main-menu row 1.
	 */
	private static GameCore multiplayerMenu() throws Exception {
		GameCore game = Phone.fresh();
		assertNotNull(game.link);
		Phone.pick(game, 1);
		assertEquals(20, game.screen);
		return game;
	}

	@Test
	public void hostSettingsCycle() throws Exception {
		GameCore game = multiplayerMenu();
		Phone.pick(game, 0);
		assertEquals(21, game.screen);
		// Picking row 1 presses fire once, which adds 5 (115 to 120). Fire at 120 wraps to 5, LEFT
		// from 5 wraps back to 120, and two RIGHTs give 5 then 10.
		GameCore.targetScore = 115;
		GameCore.rounds = 9;
		Phone.pick(game, 1);
		assertEquals(120, GameCore.targetScore);
		Phone.fire(game);
		assertEquals(5, GameCore.targetScore);
		Phone.action(game, Canvas.LEFT, 1);
		assertEquals(120, GameCore.targetScore);
		Phone.action(game, Canvas.RIGHT, 2);
		assertEquals(10, GameCore.targetScore);

		// Rounds cycle from 1 to 9 with wrap: fire at 9 gives 1, and LEFT from 1 gives 9.
		Phone.down(game, 1);
		Phone.fire(game);
		assertEquals(1, GameCore.rounds);
		Phone.action(game, Canvas.LEFT, 1);
		assertEquals(9, GameCore.rounds);
		Phone.action(game, Canvas.RIGHT, 1);
		assertEquals(1, GameCore.rounds);
		// While remoteGame is set, fire and LEFT leave rounds at 1. It is cleared again so later
		// tests start without it.
		GameCore.remoteGame = true;
		Phone.fire(game);
		Phone.action(game, Canvas.LEFT, 1);
		assertEquals(1, GameCore.rounds);
		GameCore.remoteGame = false;

		Phone.back(game);
		assertEquals(20, game.screen);
	}

	@Test
	public void addressPad() throws Exception {
		GameCore game = multiplayerMenu();
		// Cleared so the pad starts with no typed address.
		BluetoothSession.address = null;
		Phone.pick(game, 2);
		assertEquals(23, game.screen);
		// grid moves: down adds 8 and stops at delete (16), then connect (17), then wraps to 0
		Phone.action(game, Canvas.RIGHT, 3);
		Phone.down(game, 1);
		assertEquals(11, game.menu.cursor);
		Phone.down(game, 1);
		assertEquals(16, game.menu.cursor);
		Phone.down(game, 1);
		assertEquals(17, game.menu.cursor);
		Phone.down(game, 1);
		assertEquals(0, game.menu.cursor);
		Phone.action(game, Canvas.UP, 1);
		assertEquals(17, game.menu.cursor);
		Phone.action(game, Canvas.UP, 1);
		assertEquals(16, game.menu.cursor);
		Phone.action(game, Canvas.UP, 1);
		assertEquals(15, game.menu.cursor);
		Phone.action(game, Canvas.UP, 1);
		assertEquals(7, game.menu.cursor);
		// Sideways moves run across both key rows: RIGHT 4 from 7 lands on 11, and LEFT 12 from 11
		// wraps to 15.
		Phone.action(game, Canvas.RIGHT, 4);
		assertEquals(11, game.menu.cursor);
		Phone.action(game, Canvas.LEFT, 12);
		assertEquals(15, game.menu.cursor);

		// F, then eleven 0s: the next key adds the colon first
		Phone.fire(game);
		// RIGHT from 15 wraps to key 0.
		Phone.action(game, Canvas.RIGHT, 1);
		for(int i = 0; i<11; i++)
			Phone.fire(game);
		Phone.action(game, Canvas.RIGHT, 12);
		Phone.fire(game);
		assertEquals("F00000000000:C", BluetoothSession.address);
		// Only four of these six presses add a C, so the address stops at 18 characters.
		for(int i = 0; i<6; i++)
			Phone.fire(game);
		assertEquals("F00000000000:CCCCC", BluetoothSession.address);

		// DOWN from 12 lands on delete (16), and fire removes the last character.
		Phone.down(game, 1);
		Phone.fire(game);
		assertEquals("F00000000000:CCCC", BluetoothSession.address);
		// Leaving the pad also drops the typed address.
		Phone.back(game);
		assertEquals(20, game.screen);
		assertNull(BluetoothSession.address);
	}

	@Test
	public void matchResultLeadsBackToTheMainMenu() throws Exception {
		GameCore game = multiplayerMenu();
		GameCore.targetScore = 5;
		GameCore.rounds = 1;
		Phone.pick(game, 0);
		Phone.fire(game);
		assertEquals(6, game.screen);
		Phone.fire(game);
		assertEquals(1, game.screen);
		// paused, the sound row (row 3; row 1 is skipped here) leaves the match running
		Phone.key(game, GameCore.SOFT_LEFT);
		Phone.pick(game, 2);
		assertEquals(9, game.screen);
		assertTrue(GameCore.remoteGame);
		Phone.pick(game, 1);
		Phone.fire(game);
		assertFalse(game.menuOpen);
		// The remote score reaches the target of 5, so the frames end the match and the result
		// screens follow.
		GameCore.remoteScore = 5;
		Phone.frames(game, 25);
		assertEquals(13, game.screen);
		assertEquals(0, game.messageId);
		Phone.fire(game);
		assertEquals(24, game.screen);
		Phone.fire(game);
		assertEquals(3, game.screen);
		assertFalse(GameCore.remoteGame);
		assertFalse(game.link.active);
	}
}
