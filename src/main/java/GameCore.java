import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * <p>The <code>GameCore</code> canvas runs the frame loop: it builds the menu for the current
 * screen, turns keys into menu calls, paints the menu over the play view, and keeps the shop,
 * progress and match state that MenuScreen reads and changes. Play itself goes to the
 * PlayStandIn, which stands in for the missing game world.
 */
final class GameCore extends FullScreenCanvas implements Runnable {

	/**
	 * Soft key codes have no game action, so keyPressed never passes them to getGameAction.
	 */
	static final int SOFT_LEFT = -6;

	static final int SOFT_RIGHT = -7;

	/**
	 * Target frame length; run sleeps what is left of it, but never less than 5 ms.
	 */
	private static final int FRAME_MILLIS = 50;

	private static final int START_MONEY = 1000;

	/** Rows {x, y, width, height} into the sprite sheet. */
	static final int[][] spriteSizes = {
		{0, 0, 10, 24},   // 0 menu bar cap
		{10, 0, 10, 24},  // 1 menu bar cap, selected row
		{20, 0, 40, 20},  // 2 header
		{0, 24, 30, 16},  // 3 footer
		{30, 24, 9, 5},   // 4 up arrow
		{40, 24, 9, 5},   // 5 down arrow
		{50, 24, 8, 12},  // 6 scroll thumb
		{0, 40, 20, 16},  // 7 to 9: empty shop slots
		{20, 40, 20, 16},
		{40, 40, 20, 16},
		{60, 0, 4, 4},    // 10 to 12: unused by the menus
		{60, 4, 4, 4},
		{60, 8, 4, 4},
		{0, 40, 20, 16},  // 13 to 15: filled shop slots
		{20, 40, 20, 16},
		{40, 40, 20, 16},
		{60, 12, 4, 4},   // 16, 17: unused by the menus
		{60, 16, 4, 4},
		{56, 56, 8, 8}    // 18 coin
	};

	static Player[] players;

	/** The item id in each shop slot 1 to 3, or -1; slot 0 is not used. */
	static byte[] equipped = new byte[4];

	static byte level;

	static byte maxLevel;

	static byte upArrowOffset;

	static byte downArrowOffset;

	static boolean multiplayer;

	static boolean gamePaused;

	static boolean remoteGame;

	static boolean vibration;

	static boolean alternateMode;

	static boolean optionEnabled;

	static boolean extraEnabled;

	static boolean logEnabled;

	static boolean levelsUnlocked;

	static boolean bonusUnlocked;

	static int keyDelay;

	static int blinkCounter;

	static int blinkTimer;

	static int difficulty;

	static int targetScore = 10;

	static int rounds = 3;

	static int localScore;

	static int remoteScore;

	private static Image playView;

	/**
	 * Starts on the intro text.
	 */
	int screen = 18;

	boolean menuOpen = true;

	TextPainter font = new TextPainter();

	String[] commonTexts = TextUtil.texts.getTable("t1")[0];

	BluetoothSession link;

	Display display;

	Image background;

	Image connectedIcon;

	Image idleIcon;

	Image[] itemImages = new Image[10];

	/**
	 * itemIds and itemPrices line up by row and column: item 4 costs 400.
	 */
	byte[][] itemIds = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8, 9}};

	int[][] itemPrices = {{200, 450, 800}, {150, 400, 750}, {100, 300, 600, 1000}};

	short itemHeight = 40;

	int itemWidth = 120;

	int money;

	int moneyDelta;

	int moneyStep;

	int bonusMoney;

	int levelReward;

	int shopPending;

	int transitionTime;

	int messageId;

	int gamesPlayed;

	byte upArrowStep = 1;

	byte downArrowStep = 1;

	String statusText = "";

	String codeInput = "";

	boolean codeEntered;

	boolean demoMode;

	boolean finishPending;

	boolean soundEnabled = true;

	/** A single-player game left from the pause menu that can still be continued. */
	boolean gameRunning;

	MenuScreen menu;

	/**
	 * The screen the current menu was built for; -1 matches no screen.
	 */
	private int menuScreen = -1;

	private boolean upHeld;

	private boolean downHeld;

	private final Image sprites;

	private final PlayStandIn world = new PlayStandIn(this);

	/**
	 * Starts the program's state: reads the stored progress back, sets up the log, the link where
	 * the phone has Bluetooth, and the first menu (the intro text, screen 18).
	 */
	GameCore() {
		players = new Player[] {new Player(), new Player()};
		// Statics outlive a GameCore, so each new one resets them.
		multiplayer = remoteGame = gamePaused = logEnabled = levelsUnlocked = bonusUnlocked = false;
		TextUtil.load();
		level = TextUtil.flags[0];
		// At least 1, so level select lists a level even when no record is stored.
		maxLevel = (byte) Math.max(1, TextUtil.flags[1]);
		this.shopPending = TextUtil.flags[9];
		loadLevel(level);
		MessageLog.setCapacity(6);
		try {
			// Throws where the phone has no Bluetooth; link then stays null and only single play
			// works.
			LocalDevice.getLocalDevice();
			this.link = new BluetoothSession(this);
		} catch (Throwable e) {
			this.link = null;
		}
		try {
			this.sprites = Image.createImage(GameCore.class.getResourceAsStream("/sprites.png"));
		} catch (java.io.IOException e) {
			throw new RuntimeException("sprite sheet missing");
		}
		// 130 by 130, the area PlayStandIn.render fills.
		playView = Image.createImage(130, 130);
		refreshMenu();
	}

	/**
	 * Builds the menu for screen; screen 3 first becomes the main-menu variant that fits the
	 * progress and the extras.
	 */
	void refreshMenu() {
		// A running game gives 14 or 17, progress 19 or 0, otherwise 16 or 3; the first of each
		// pair has the extras.
		if (this.screen==3) {
			boolean extras = TextUtil.flags[13]!=0 || bonusUnlocked;
			if (this.gameRunning)
				this.screen = extras ? 14 : 17;
			else if (maxLevel>1 || level>0 || this.shopPending==1)
				this.screen = extras ? 19 : 0;
			else
				this.screen = extras ? 16 : 3;
		}

		String[] labels = TextUtil.texts.getTable("t0")[this.screen];
		if (this.screen==12) {
			// With maxLevel 3 there are four rows: the three levels, then labels[1].
			String[] levels = new String[maxLevel+1];
			for(int i = 0; i<maxLevel; i++)
				levels[i] = labels[0] + (i+1);
			levels[maxLevel] = labels[1];
			labels = levels;
		} else if (this.screen==10 || this.screen==11 || this.screen==18) {
			String text = labels[0];
			for(int i = 1; i<labels.length; i++)
				text = text + '\r' + labels[i];
			labels = TextUtil.wrap(text, this.font, 104, true);
		}

		this.menuScreen = this.screen;
		this.menu = new MenuScreen(this, labels);
	}

	/**
	 * The menu for the current screen, rebuilt first where the screen has changed since.
	 */
	private MenuScreen currentMenu() {
		if (this.screen!=this.menuScreen)
			refreshMenu();
		return this.menu;
	}

	public void run() {
		while (true) {
			long start = System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			// A frame that took 30 ms sleeps 20 ms; one over 45 ms still sleeps 5 ms.
			long wait = FRAME_MILLIS-(System.currentTimeMillis()-start);
			try {
				Thread.sleep(wait>5 ? wait : 5);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * One frame: held arrow keys move the menu cursor, or the stand-in world plays a frame.
	 */
	synchronized void tick() {
		MenuScreen menu = currentMenu();
		if (this.menuOpen) {
			if (this.upHeld)
				menu.retreatCursor();
			if (this.downHeld)
				menu.advanceCursor();
		} else if (!gamePaused)
			this.world.tick();
	}

	public synchronized void paint(Graphics g) {
		MenuScreen menu = currentMenu();
		// Screens 1, 9, 13 and 24 draw their menu over the play view.
		if (!this.menuOpen || this.screen==1 || this.screen==9 || this.screen==13 || this.screen==24)
			g.drawImage(playView, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (this.menuOpen)
			menu.paintScreen(g, (byte) this.screen);
	}

	protected synchronized void keyPressed(int keyCode) {
		MenuScreen menu = currentMenu();
		int action = 0;
		// getGameAction may throw IllegalArgumentException for codes without a game action, so
		// soft keys skip it.
		if (keyCode!=SOFT_LEFT && keyCode!=SOFT_RIGHT)
			action = getGameAction(keyCode);

		if (!this.menuOpen) {
			if (keyCode==SOFT_LEFT) {
				this.screen = 1;
				refreshMenu();
				this.menuOpen = true;
				gamePaused = true;
			} else
				this.world.keyPressed(keyCode, action);
		} else if (this.screen==11 && (keyCode>=Canvas.KEY_NUM0 && keyCode<=Canvas.KEY_NUM9 || keyCode==Canvas.KEY_POUND)) {
			// KEY_NUM0 to KEY_NUM9 and KEY_POUND equal the codes of '0' to '9' and '#'.
			this.codeInput = this.codeInput + (char) keyCode;
			this.codeEntered = true;
		} else if (keyCode==SOFT_LEFT || action==Canvas.FIRE)
			menu.handleSelect();
		else if (keyCode==SOFT_RIGHT)
			menu.goBack();
		else if (action==Canvas.LEFT)
			menu.stepBackward();
		else if (action==Canvas.RIGHT)
			menu.stepForward();
		else if (action==Canvas.UP)
			this.upHeld = true;
		else if (action==Canvas.DOWN)
			this.downHeld = true;
	}

	protected synchronized void keyReleased(int keyCode) {
		if (keyCode==SOFT_LEFT || keyCode==SOFT_RIGHT)
			return;
		int action = getGameAction(keyCode);
		if (action==Canvas.UP)
			this.upHeld = false;
		else if (action==Canvas.DOWN)
			this.downHeld = false;
		else
			return;
		// Other keys return earlier, so only an arrow release resets keyDelay.
		keyDelay = 0;
	}

	/**
	 * Draws row i of spriteSizes from the sprite sheet with its top left corner at (x, y).
	 */
	void drawSprite(Graphics g, int i, int x, int y) {
		int[] s = spriteSizes[i];
		g.drawRegion(this.sprites, s[0], s[1], s[2], s[3], Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Blends a translucent panel of colour rgb and the given alpha (0 to 255) into the play view.
	 */
	static void fillPanel(int x, int y, int w, int h, int rgb, int alpha) {
		int[] panel = new int[w*h];
		for(int i = 0; i<panel.length; i++)
			panel[i] = alpha<<24 | rgb & 0xFFFFFF;
		playView.getGraphics().drawRGB(panel, 0, w, x, y, w, h, true);
	}

	/**
	 * The off-screen play view that the stand-in world draws into.
	 */
	static Graphics playGraphics() {
		return playView.getGraphics();
	}

	/**
	 * With start, sets up level and begins its play: screen 5 alone, or screen 6 with the link
	 * opened; both wait, paused, for select. Without, leaves play for the main menu and closes the
	 * link.
	 */
	void startGame(boolean start) {
		if (start) {
			setLevel(level);
			newRound();
			this.shopPending = 0;
			if (multiplayer) {
				remoteGame = true;
				this.gameRunning = false;
				this.gamesPlayed = 0;
				this.screen = 6;
				// Makes the session's run connect instead of search; link must not be null here.
				BluetoothSession.discovering = false;
				this.link.active = true;
				this.link.open();
			} else {
				this.gameRunning = true;
				this.screen = 5;
			}
			this.world.render();
		} else {
			// The link is closed only when a remote game opened it.
			if (remoteGame)
				this.link.close();
			remoteGame = false;
			this.screen = 3;
		}
		this.menuOpen = true;
		gamePaused = true;
	}

	private void newRound() {
		players[0].dead = false;
		localScore = 0;
		remoteScore = 0;
	}

	/**
	 * Ends the running level: there is no game to continue, and the main menu is next.
	 */
	void endLevel() {
		this.gameRunning = false;
		this.screen = 3;
		this.menuOpen = true;
		gamePaused = true;
	}

	/**
	 * Resumes play; in a remote game starts the next round, or shows the match result once rounds
	 * rounds are played.
	 */
	void continueGame() {
		if (remoteGame) {
			// With rounds 3, continuing once gamesPlayed is 2 shows the result instead of another
			// round.
			if (this.gamesPlayed+1>=rounds) {
				this.screen = 24;
				this.menuOpen = true;
				gamePaused = true;
				return;
			}
			// Only remote games reset the scores here.
			newRound();
		}
		this.screen = 1;
		this.menuOpen = false;
		gamePaused = false;
	}

	void openExtras() {
		this.screen = 15;
	}

	/**
	 * Starts a new game: level 0, empty slots and the starting money; the levels reached stay.
	 */
	void initShop() {
		level = 0;
		// Slot 0 is skipped; it is never used.
		for(int i = 1; i<equipped.length; i++)
			equipped[i] = -1;
		this.money = START_MONEY+this.bonusMoney;
		this.moneyDelta = 0;
	}

	void setLevel(int n) {
		// Level 2 gives 200+100*2 = 400.
		this.levelReward = 200+100*n;
		this.statusText = this.commonTexts[4] + " " + n;
	}

	/**
	 * Restores the stored money and shop slots.
	 */
	void loadLevel(int n) {
		byte[] f = TextUtil.flags;
		// flags[2..5] hold the money big-endian: 1234 is stored as 0, 0, 4, 210.
		this.money = (f[2] & 0xFF)<<24 | (f[3] & 0xFF)<<16 | (f[4] & 0xFF)<<8 | f[5] & 0xFF;
		for(int i = 1; i<equipped.length; i++)
			equipped[i] = (byte) (f[5+i]-1);
	}

	/**
	 * Stores level, maxLevel, money, the slots and a pending shop in the persistent record.
	 */
	void saveProgress() {
		byte[] f = TextUtil.flags;
		f[0] = level;
		f[1] = maxLevel;
		for(int i = 0; i<4; i++)
			f[2+i] = (byte) (this.money>>(24-8*i));
		for(int i = 1; i<equipped.length; i++)
			f[5+i] = (byte) (equipped[i]+1);
		f[9] = (byte) this.shopPending;
		// save() writes only while dirty is set.
		TextUtil.dirty = true;
		TextUtil.save();
	}

	void finish() {
		saveProgress();
	}
}
