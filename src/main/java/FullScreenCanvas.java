import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * <p><code>FullScreenCanvas</code> reports a fixed 130x130 screen size and switches to full-screen mode
 * unless doing so reduces the reported height.
 */
public class FullScreenCanvas extends Canvas {

	private static final int SCREEN_SIZE = 130;

	/**
	 * Creates a new <code>FullScreenCanvas</code>, keeping full-screen mode only if it does not
	 * report a smaller height than normal mode.
	 */
	public FullScreenCanvas() {
		// Normal-mode height is read first, so full-screen mode stays on unless the comparison
		// below turns it off.
		setFullScreenMode(false);
		int normalHeight = getHeight();
		setFullScreenMode(true);
		int fullHeight = getHeight();

		if (normalHeight>fullHeight)
			setFullScreenMode(false);
	}

	public void paint(Graphics g) {
	}

 	/**
 	 * Returns 130 in every mode, and the constructor's comparison reads this value.
 	 */
 	public int getHeight() {
		return SCREEN_SIZE;
	}

	public int getWidth() {
		return SCREEN_SIZE;
	}
}
