/*
 * Drives a GameCore through the Phone helpers, as a player would, and checks which screen each
 * main-menu choice leads to and how GameCore's statics and the stored flags change. Progress is
 * written with saveProgress, or TextUtil.save for the extras flag, and then read back by
 * Phone.restart, so the tests cover the menu variant that refreshMenu picks at start-up.
 * GameCore's fields are static, so a test sets any it relies on before use.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The main menu and the pages it opens: options, help, about with its codes, level select. */
public class MainMenuTest {

	@Test
	public void eachRowOpensItsScreenAndBackReturns() throws Exception {
		GameCore game = Phone.fresh();
		// With no progress and no extras, refreshMenu leaves screen 3 as it is.
		assertEquals(3, game.screen);
		// rows of the fresh main menu: new game, multiplayer, level select, options, help, about
		int[] opens = {4, 20, 12, 2, 10, 11};
		for(int row = 0; row<opens.length; row++) {
			Phone.pick(game, row);
			assertEquals("row " + row, opens[row], game.screen);
			// The about page takes digit input, so the test leaves it with fire rather than back.
			if (game.screen==11)
				Phone.fire(game);
			else
				Phone.back(game);
			assertEquals("back from row " + row, 3, game.screen);
		}
	}

	@Test
	public void variantFollowsProgressExtrasAndARunningGame() throws Exception {
		GameCore game = Phone.fresh();
		GameCore.maxLevel = 2;
		game.saveProgress();
		// maxLevel 2 is above 1, so with no extras refreshMenu turns screen 3 into screen 0.
		assertEquals(0, Phone.restart().screen);

		TextUtil.flags[13] = 1;
		TextUtil.dirty = true;
		TextUtil.save();
		game = Phone.restart();
		// A nonzero flags[13] turns on the extras, so the same progress now gives screen 19.
		assertEquals(19, game.screen);

		// a single-player game left from the pause menu can be continued: row 2 of 14
		Phone.pick(game, 2);
		Phone.fire(game);
		assertFalse(game.menuOpen);
		// SOFT_LEFT during play sets screen 1 and pauses. gameRunning stays set, so the main menu
		// resolves to 14.
		Phone.key(game, GameCore.SOFT_LEFT);
		Phone.pick(game, 2);
		assertEquals(14, game.screen);
		// continueGame outside a remote game goes back to screen 1 with the menu closed.
		Phone.pick(game, 2);
		assertEquals(1, game.screen);
		assertFalse(game.menuOpen);

		game = Phone.fresh();
		Phone.pick(game, 5);
		Phone.type(game, "#85");
		Phone.fire(game);
		// The code #85 sets bonusUnlocked. With no progress, the extras then give variant 16.
		assertEquals(16, game.screen);
	}

	@Test
	public void optionsToggle() throws Exception {
		GameCore game = Phone.fresh();
		boolean vibration = GameCore.vibration;
		boolean alternate = GameCore.alternateMode;
		Phone.pick(game, 3);
		Phone.fire(game);
		assertEquals(!vibration, GameCore.vibration);
		Phone.pick(game, 1);
		assertEquals(!alternate, GameCore.alternateMode);
		Phone.down(game, 2);
		Phone.fire(game);
		assertEquals(3, game.screen);
	}

	@Test
	public void helpScrollSpeedStaysWithinOneToSeven() throws Exception {
		GameCore game = Phone.fresh();
		Phone.pick(game, 4);
		Phone.action(game, Canvas.RIGHT, 9);
		// Nine steps either way show the speed held at 7 and at 1.
		assertEquals(7, game.menu.targetVelocity);
		Phone.action(game, Canvas.LEFT, 9);
		assertEquals(1, game.menu.targetVelocity);
		assertEquals(1, game.menu.scrollVelocity);
		// down gives a jolt of 2 that eases back to the chosen speed
		game.keyPressed(game.getKeyCode(Canvas.DOWN));
		Phone.frames(game, 1);
		assertEquals(2, game.menu.scrollVelocity);
		game.keyReleased(game.getKeyCode(Canvas.DOWN));
		Phone.frames(game, 3);
		assertEquals(1, game.menu.scrollVelocity);
	}

	@Test
	public void aboutCodes() throws Exception {
		GameCore game = Phone.fresh();
		Phone.pick(game, 5);
		Phone.type(game, "#11");
		Phone.fire(game);
		assertEquals(3, game.screen);
		// An unknown code changes none of the switches and clears the typed input.
		assertFalse(GameCore.logEnabled || GameCore.levelsUnlocked || GameCore.bonusUnlocked);
		assertEquals("", game.codeInput);

		Phone.pick(game, 5);
		Phone.type(game, "#75");
		Phone.fire(game);
		assertTrue(GameCore.logEnabled);

		Phone.pick(game, 5);
		Phone.type(game, "#25");
		Phone.fire(game);
		assertTrue(GameCore.levelsUnlocked);
		assertEquals(9, GameCore.maxLevel);

		game = Phone.fresh();
		Phone.pick(game, 5);
		Phone.type(game, "#85");
		Phone.fire(game);
		assertTrue(GameCore.bonusUnlocked);
		Phone.pick(game, 0);
		// initShop gives START_MONEY plus bonusMoney, which is 1000 + 40000 here.
		assertEquals(1000+40000, game.money);
	}

	@Test
	public void levelSelect() throws Exception {
		GameCore game = Phone.fresh();
		Phone.pick(game, 2);
		// Screen 12 lists maxLevel levels plus one more row, so maxLevel 1 gives 2 rows and
		// maxLevel 3 gives 4.
		assertEquals(2, game.menu.itemCount);
		Phone.fire(game);
		assertEquals(4, game.screen);
		assertEquals(1000, game.money);

		GameCore.maxLevel = 3;
		GameCore.level = 1;
		game.money = 1234;
		GameCore.equipped[2] = 4;
		game.saveProgress();
		game = Phone.restart();
		assertEquals(0, game.screen);
		game.money = 0;
		GameCore.equipped[2] = -1;
		Phone.pick(game, 3);
		assertEquals(4, game.menu.itemCount);
		Phone.pick(game, 1);
		assertEquals(5, game.screen);
		// Row 1 is labelled i+1, so it sets up level 2 with the stored money and slots.
		assertEquals(2, GameCore.level);
		assertEquals(1234, game.money);
		assertEquals(4, GameCore.equipped[2]);
		Phone.fire(game);
		assertEquals(1, game.screen);
		assertFalse(game.menuOpen);

		// the level picked is set up: its line in play, and its own reward when won
		assertEquals("Level 2", game.statusText);
		// targetScore is a shared static that another test sets to 25. Ten presses of FIRE then
		// reach the target, and PlayStandIn ends the round as won.
		GameCore.targetScore = 10;
		game.soundEnabled = false;
		Phone.action(game, Canvas.FIRE, 10);
		Phone.fire(game);
		assertEquals(4, game.screen);
		// setLevel(2) gives levelReward 200 + 100*2 = 400.
		assertEquals(1234+400, game.money);
	}

	@Test
	public void newGameOverSavedProgressAsksFirstAndKeepsTheLevelsReached() throws Exception {
		GameCore game = Phone.fresh();
		GameCore.maxLevel = 4;
		GameCore.level = 3;
		game.saveProgress();
		game = Phone.restart();
		Phone.pick(game, 0);
		// Saved progress makes new game ask first, on screen 8.
		assertEquals(8, game.screen);
		Phone.pick(game, 1);
		assertEquals(0, game.screen);
		Phone.pick(game, 0);
		Phone.fire(game);
		assertEquals(4, game.screen);
		assertEquals(0, GameCore.level);
		assertEquals(4, GameCore.maxLevel);
		assertEquals(1000, game.money);
	}

	@Test
	public void extrasQuestionSetsTheOption() throws Exception {
		GameCore game = Phone.fresh();
		Phone.pick(game, 5);
		Phone.type(game, "#85");
		Phone.fire(game);
		Phone.pick(game, 3);
		assertEquals(15, game.screen);
		Phone.fire(game);
		assertTrue(GameCore.optionEnabled);
		assertEquals(16, game.screen);
		Phone.pick(game, 3);
		Phone.pick(game, 1);
		assertFalse(GameCore.optionEnabled);
	}

	@Test
	public void heldArrowRepeatsAfterADelay() throws Exception {
		GameCore game = Phone.fresh();
		int down = game.getKeyCode(Canvas.DOWN);
		game.keyPressed(down);
		Phone.frames(game, 4);
		assertEquals(1, game.menu.cursor);
		Phone.frames(game, 2);
		assertEquals(3, game.menu.cursor);
		game.keyReleased(down);
		Phone.frames(game, 2);
		assertEquals(3, game.menu.cursor);
		// keyReleased resets keyDelay only for the up and down actions.
		assertEquals(0, GameCore.keyDelay);
	}
}
