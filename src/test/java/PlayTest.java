import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Difficulty and start, pause, and the end of a level with the stand-in world. */
public class PlayTest {

	/** New game, shop, the play tab, the given difficulty row, and select on the start screen. */
	private static GameCore play(int difficulty) throws Exception {
		// targetScore is static, so it is set here; the win tests count their fires against this
		// 10.
		GameCore game = Phone.fresh();
		GameCore.targetScore = 10;
		game.soundEnabled = false;
		Phone.pick(game, 0);
		// The first left moves onto the shop's tab row at tab 0, where select opens screen 7.
		Phone.action(game, Canvas.LEFT, 1);
		Phone.fire(game);
		assertEquals(7, game.screen);
		Phone.action(game, Canvas.UP, 1);
		Phone.pick(game, difficulty);
		assertEquals(5, game.screen);
		assertEquals(difficulty, GameCore.difficulty);
		assertEquals(1, GameCore.level);
		Phone.fire(game);
		assertEquals(1, game.screen);
		assertFalse(game.menuOpen || GameCore.gamePaused);
		return game;
	}

	@Test
	public void pauseAndResume() throws Exception {
		GameCore game = play(2);
		Phone.key(game, GameCore.SOFT_LEFT);
		assertTrue(game.menuOpen && GameCore.gamePaused);
		Phone.fire(game);
		assertFalse(game.menuOpen || GameCore.gamePaused);

		// hit, and paused before the next frame ends the round: no resume
		game.keyPressed(Canvas.KEY_NUM0);
		Phone.key(game, GameCore.SOFT_LEFT);
		Phone.fire(game);
		assertTrue(game.menuOpen && GameCore.gamePaused);
		assertEquals(1, game.screen);
	}

	@Test
	public void wonLevelPaysOpensTheShopAndIsStored() throws Exception {
		GameCore game = play(1);
		Phone.fire(game);
		assertEquals(1, game.screen);
		// Slot 1 holds an item before the win; the end of the level empties it to -1.
		GameCore.equipped[1] = 2;
		int money = game.money;
		// With play()'s target of 10, the tenth fire (one above, nine here) wins the level.
		Phone.action(game, Canvas.FIRE, 9);
		assertEquals(13, game.screen);
		assertEquals(1, game.messageId);
		// the translucent panel fills the message frame down to its last row
		int boxHeight = (game.font.height()+1)*game.menu.visibleRows+game.font.height();
		assertTrue(Phone.pixel(5, 65+(boxHeight>>1)-2)!=Phone.pixel(5, 2));

		// the message scrolls line by line within its window
		Phone.down(game, 9);
		// Scrolling clamps at both ends: down stops with the last row at the bottom of the window,
		// and up stops at the top.
		assertEquals(game.menu.itemCount-game.menu.visibleRows, game.menu.firstVisible);
		assertTrue(game.menu.firstVisible>0);
		Phone.action(game, Canvas.UP, 9);
		assertEquals(0, game.menu.firstVisible);

		Phone.fire(game);
		assertEquals(4, game.screen);
		assertEquals(2, GameCore.level);
		assertEquals(2, GameCore.maxLevel);
		// A won level pays 300 and moves both level and maxLevel on.
		assertEquals(money+300, game.money);
		assertEquals(-1, GameCore.equipped[1]);
		assertEquals(1, game.shopPending);

		// A new start reads the stored progress back: level, maxLevel and money survive.
		game = Phone.restart();
		assertEquals(0, game.screen);
		assertEquals(2, GameCore.level);
		assertEquals(2, GameCore.maxLevel);
		assertEquals(money+300, game.money);
		Phone.pick(game, 2);
		assertEquals(4, game.screen);
	}

	@Test
	public void lostLevelEndsTheGame() throws Exception {
		// On difficulty 0 a single hit loses the level; the game ends and the level stays at 1.
		GameCore game = play(0);
		Phone.key(game, Canvas.KEY_NUM0);
		assertEquals(13, game.screen);
		assertEquals(0, game.messageId);
		Phone.fire(game);
		assertEquals(0, game.screen);
		assertFalse(game.gameRunning);
		assertEquals(1, GameCore.level);
	}

	@Test
	public void winningTheLastLevelShowsTheAboutPageAndStartsOver() throws Exception {
		GameCore game = play(1);
		// Level 9 counts as the last. Winning it leads to screen 11 and resets level to 0, while
		// maxLevel stays 9, also after a restart.
		GameCore.level = 9;
		Phone.action(game, Canvas.FIRE, 10);
		Phone.fire(game);
		assertEquals(11, game.screen);
		assertEquals(0, GameCore.level);
		assertEquals(9, GameCore.maxLevel);
		Phone.restart();
		assertEquals(9, GameCore.maxLevel);
	}
}
