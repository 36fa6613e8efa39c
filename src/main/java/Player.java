/**
 * <p>A <code>Player</code> is one side of a game; the menus only ask whether it has been hit.
 */
final class Player {

	boolean dead;
}
