/*
 * Keeps the last capacity messages in a ring of slots and draws them as rows, with order mapping
 * each row to a slot so the oldest stays on top. setCapacity must run first, since it allocates
 * both arrays and resets head.
 */
import javax.microedition.lcdui.Graphics;

/**
 * <p>The <code>MessageLog</code> class renders a list of messages to the screen.
 */
public final class MessageLog {

	private static final int SCREEN_SIZE = 130;

	static boolean visible = false;

	static int originX = 0;

	static int originY = 0;

	static String[] lines;

 	static short[] order;

	static int capacity;

	static int head;

	static void addMessage(String message) {
		// Once the buffer is full, rotate the display order and overwrite the oldest line
		if (head>=capacity) {
			// With capacity 3 and head 3, slot 0 is overwritten and order becomes 1,2,0, so the
			// newest message is drawn last.
			for(int k = 0; k<capacity; k++)
				order[k] = (short) ((order[k]+1)%capacity);

			lines[head%capacity] = new String(message);
		} else
			lines[head] = new String(message);

		head++;
	}

	static void paintLog(Graphics g, TextPainter tp) {
		if (!visible) return;

		g.setColor(0);

		// Fills from the origin to the 130-pixel edge; the clip keeps text inside.
		g.fillRect(originX, originY, SCREEN_SIZE-originX, SCREEN_SIZE-originY);
		g.setClip(originX, originY, SCREEN_SIZE-originX, SCREEN_SIZE-originY);

		int line = tp.getLineHeight();
		
		for(int k = 0; k<capacity; k++) {
			String l;
			if ((l = lines[order[k]])!=null)
				tp.drawString(g, l, originX, originY+line*k, Graphics.TOP | Graphics.LEFT);
		}
	}

    private static void clear() {
		lines = null;
		order = null;
	}

	static void setCapacity(int capacity) {
		clear();
		MessageLog.capacity = capacity;
		head = 0;

		lines = new String[capacity];
		order = new short[capacity];

		for(int k = 0; k<capacity; k++) {
			lines[k] = new String();
			order[k] = (short) k;
		}
	}
}
