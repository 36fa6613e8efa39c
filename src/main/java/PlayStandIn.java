import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * STAND-IN for the game world, which is not part of these sources (no level, enemies or physics).
 * It only lets the menus' play paths run: the play view shows the level and the scores, FIRE scores
 * a point for the local player, key 0 marks the local player hit. A round is won when the local
 * score reaches the target, and lost when the player is hit or the remote score reaches it; then
 * message 1 (won) or 0 (lost) is shown. It raises none of the world's other messages.
 */
final class PlayStandIn {

	private final GameCore game;

	PlayStandIn(GameCore game) {
		this.game = game;
	}

	void keyPressed(int keyCode, int action) {
		// In a remote game no point counts until the link is connected.
		if (action==Canvas.FIRE && (!GameCore.remoteGame || this.game.link.connected)) {
			GameCore.localScore++;
			if (this.game.soundEnabled) {
				try {
					// Any failure to play the tone is ignored, so missing sound never stops play.
					Manager.playTone(72, 80, 60);
				} catch (Exception e) {
				}
			}
		} else if (keyCode==Canvas.KEY_NUM0) {
			GameCore.players[0].dead = true;
			if (GameCore.vibration && this.game.display!=null)
				this.game.display.vibrate(300);
		}
	}

	/**
	 * One frame of play: ends the round when it is decided, and draws the play view.
	 */
	void tick() {
		// The loss is checked first, so when both sides reach the target in the same frame, the
		// local player loses.
		if (GameCore.players[0].dead || GameCore.remoteGame && GameCore.remoteScore>=GameCore.targetScore)
			endRound(0);
		else if (GameCore.localScore>=GameCore.targetScore)
			endRound(1);
		// Drawn even in the frame that ends the round, so the final score shows behind screen 13.
		render();
	}

	private void endRound(int messageId) {
		this.game.messageId = messageId;
		this.game.screen = 13;
		this.game.menuOpen = true;
		GameCore.gamePaused = true;
	}

	void render() {
		Graphics g = GameCore.playGraphics();
		TextPainter font = this.game.font;
		int line = font.height()+2;
		g.setColor(0x102030);
		// Matches the 130 by 130 play view.
		g.fillRect(0, 0, 130, 130);
		font.drawString(g, this.game.statusText, 4, 4, Graphics.TOP | Graphics.LEFT);
		font.drawString(g, "Score " + GameCore.localScore + " / " + GameCore.targetScore, 4, 4+line, Graphics.TOP | Graphics.LEFT);
		if (GameCore.remoteGame) {
			font.drawString(g, "Other " + GameCore.remoteScore, 4, 4+2*line, Graphics.TOP | Graphics.LEFT);
			if (!this.game.link.connected)
				font.drawString(g, "Waiting for link", 4, 4+3*line, Graphics.TOP | Graphics.LEFT);
		}
	}
}
