import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * <p>The <code>GameMIDlet</code> is the class the phone starts: it shows the game's canvas and
 * starts its frame loop.
 */
public class GameMIDlet extends MIDlet {

	private GameCore game;

	protected void startApp() {
		// startApp runs again after a pause; the game and its frame loop are built only once.
		if (this.game==null) {
			this.game = new GameCore();
			this.game.display = Display.getDisplay(this);
			this.game.display.setCurrent(this.game);
			new Thread(this.game).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
