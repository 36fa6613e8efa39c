import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * <p>The <code>TextPainter</code> draws text with the phone's small font in its own light colour,
 * whatever colour the caller left set, and restores that colour afterwards.
 */
final class TextPainter {

	private static final int COLOR = 0xF0E8C8;

	private final Font font;

	TextPainter() {
		this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	int height() {
		return this.font.getHeight();
	}

	/**
	 * Returns the same value as height().
	 */
	int getLineHeight() {
		return this.font.getHeight();
	}

	int stringWidth(String s) {
		return this.font.stringWidth(s);
	}

	int charWidth(char c) {
		return this.font.charWidth(c);
	}

	void drawString(Graphics g, String s, int x, int y, int anchor) {
		// Only the colour is restored; the Graphics keeps this painter's font afterwards.
		int color = g.getColor();
		g.setFont(this.font);
		g.setColor(COLOR);
		g.drawString(s, x, y, anchor);
		g.setColor(color);
	}

	/**
	 * Draws one character with y as the bottom of the character.
	 */
	void drawChar(Graphics g, char c, int x, int y) {
		int color = g.getColor();
		g.setFont(this.font);
		g.setColor(COLOR);
		g.drawChar(c, x, y, Graphics.BOTTOM | Graphics.LEFT);
		g.setColor(color);
	}
}
