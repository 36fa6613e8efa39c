import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The shop, screen 4: buying, selling, swapping, and moving through items and tabs. */
public class ShopTest {

	/**
	 * A fresh start gives 1000 money; main-menu row 0 opens the shop.
	 */
	private static GameCore shop() throws Exception {
		GameCore game = Phone.fresh();
		Phone.pick(game, 0);
		assertEquals(4, game.screen);
		assertEquals(1000, game.money);
		return game;
	}

	/** Whether the line below the item box, where the item's text goes, holds any drawing. */
	private static boolean textIn(GameCore game) {
		// The text line's top adds the [3] entries of sprite sizes 7 and 4, the item height and a
		// 5-pixel gap. Any non-black pixel at least 4 pixels in from either edge counts as
		// drawing.
		int top = GameCore.spriteSizes[7][3]+GameCore.spriteSizes[4][3]+game.itemHeight+5;
		for(int y = top; y<top+game.font.height(); y++)
			for(int x = 4; x<126; x++)
				if (Phone.pixel(x, y)!=0)
					return true;
		return false;
	}

	@Test
	public void buySellRefuseAndSwap() throws Exception {
		GameCore game = shop();
		assertTrue("the item's text is drawn below its box", textIn(game));
		// The first item costs 200; selecting it again sells it back at the full price.
		Phone.fire(game);
		assertEquals(0, GameCore.equipped[1]);
		assertEquals(800, game.money);
		Phone.fire(game);
		assertEquals(-1, GameCore.equipped[1]);
		assertEquals(1000, game.money);

		// Row 2, the laser, costs 800 and leaves 200.
		Phone.down(game, 2);
		Phone.fire(game);
		assertEquals(2, GameCore.equipped[1]);
		assertEquals(200, game.money);
		// the rocket costs 1000: refused
		Phone.down(game, 7);
		Phone.fire(game);
		assertEquals(-1, GameCore.equipped[3]);
		assertEquals(200, game.money);
		// back to the twin gun: 450 is covered by 200 plus the laser's 800 traded in
		Phone.action(game, Canvas.UP, 8);
		Phone.fire(game);
		assertEquals(1, GameCore.equipped[1]);
		assertEquals(550, game.money);
		// the shown balance counts over to the new one
		assertEquals(0, game.moneyDelta);
	}

	@Test
	public void swapRefusedWhenTradeInFallsShort() throws Exception {
		GameCore game = shop();
		// Row 3 and then row 8 are the light armour and the jet named below.
		Phone.down(game, 3);
		Phone.fire(game);
		Phone.down(game, 5);
		Phone.fire(game);
		// light armour (150) and the jet (600) leave 250: with the armour's 150 traded in, the
		// shield (750) is still not covered
		assertEquals(250, game.money);
		// Up 3 from row 8 is the shield, in the armour's slot. It is refused, so both the slot and
		// the money stay as they were.
		Phone.action(game, Canvas.UP, 3);
		Phone.fire(game);
		assertEquals(3, GameCore.equipped[2]);
		assertEquals(250, game.money);
	}

	@Test
	public void itemsAndTabsCycle() throws Exception {
		GameCore game = shop();
		// Up from the first item wraps to the last, cursor 2 and subCursor 3; down wraps back to
		// 0, 0.
		Phone.action(game, Canvas.UP, 1);
		assertEquals(2, game.menu.cursor);
		assertEquals(3, game.menu.subCursor);
		Phone.down(game, 1);
		assertEquals(0, game.menu.cursor);
		assertEquals(0, game.menu.subCursor);

		// The first left only moves onto the tab row, at tab 0. The second wraps to tab 2, and
		// right wraps 2 back to 0.
		Phone.action(game, Canvas.LEFT, 2);
		assertEquals(2, game.menu.tabIndex);
		Phone.action(game, Canvas.RIGHT, 1);
		assertEquals(0, game.menu.tabIndex);
		Phone.fire(game);
		assertEquals(7, game.screen);
		Phone.back(game);
		assertEquals(4, game.screen);
		// Back in the shop, two lefts again reach tab 2, which opens screen 3.
		Phone.action(game, Canvas.LEFT, 2);
		Phone.fire(game);
		assertEquals(3, game.screen);
	}
}
