/*
 * Checks three parts on their own: the message log keeps only its newest lines, TextUtil.wrap
 * splits text to a pixel width, and the full-screen canvas reports a 130 by 130 size.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The log, text wrapping and the canvas size. */
public class PartsTest {

	@Test
	public void messageLogShowsTheNewestLinesOldestFirst() {
		// With capacity 3 and five lines added, only c, d and e remain, and `order` maps each
		// shown row to its slot.
		MessageLog.setCapacity(3);
		String[] lines = {"a", "b", "c", "d", "e"};
		for(int i = 0; i<lines.length; i++)
			MessageLog.addMessage(lines[i]);
		String[] shown = new String[3];
		for(int k = 0; k<3; k++)
			shown[k] = MessageLog.lines[MessageLog.order[k]];
		assertArrayEquals(new String[] {"c", "d", "e"}, shown);
	}

	@Test
	public void wrapBreaksAtSpacesReturnsAndInsideLongWords() throws Exception {
		Phone.setUp();
		TextPainter font = new TextPainter();
		int width = font.stringWidth("aaaa bbbb");
		// The width fits "aaaa bbbb" exactly, so "cc" starts a new line and "\r\r" makes an empty
		// line. With false, "\r" stays as text.
		assertArrayEquals(new String[] {"aaaa bbbb", "cc", "", "dd"}, TextUtil.wrap("aaaa bbbb cc\r\rdd", font, width, true));
		assertArrayEquals(new String[] {"x\ry"}, TextUtil.wrap("x\ry", font, width, false));
		// A word wider than the width is split so that every piece fits.
		String[] broken = TextUtil.wrap("mmmmmmmmmmmmmmmmmmmmmmmm", font, width, true);
		assertTrue(broken.length>1);
		for(int i = 0; i<broken.length; i++)
			assertTrue(font.stringWidth(broken[i])<=width);
	}

	@Test
	public void canvasIs130Square() throws Exception {
		Phone.setUp();
		FullScreenCanvas canvas = new FullScreenCanvas();
		assertEquals(130, canvas.getWidth());
		assertEquals(130, canvas.getHeight());
	}
}
