import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet Thumbs in MicroEmulator without a window, once per test JVM, and drives it
 * the way the phone does: keys go to the canvas through keyPressed.
 */
public class Phone
{
	public static final int UP = -1, DOWN = -2, LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = 53;
	private static final long LIMIT = 120000;

	public static Thumbs midlet;
	public static GameLoop game;
	public static GameCanvas canvas;

	/** Starts the emulator once and returns the game loop that the MIDlet built. */
	public static synchronized GameLoop start() throws Exception
	{
		if (game == null)
		{
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Thumbs"});
			waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof Thumbs
					&& field(MIDletBridge.getCurrentMIDlet(), "game") != null);
			midlet = (Thumbs) MIDletBridge.getCurrentMIDlet();
			game = (GameLoop) field(midlet, "game");
			canvas = game.canvas;
		}
		return game;
	}

	/** Starts the emulator if needed, skips the title and waits for the main menu. */
	public static GameLoop toMenu() throws Exception
	{
		start();
		waitFor("the title", () -> game.gameState == 7 || game.gameState == 0);
		if (game.gameState == 7)
			skipTitle();
		waitFor("the main menu", () -> game.gameState == 0);
		return game;
	}

	/** From the main or pause menu, opens the level select and starts level set 0 to 2. */
	public static void startSet(int set) throws Exception
	{
		// the main menu starts a game on its first line, the pause menu selects levels on its second
		if (game.gameState == 1)
			press(DOWN);
		press(FIRE);
		waitFor("the level select", () -> game.gameState == 2);
		for (int i = 0; i < set; i++)
			press(DOWN);
		press(FIRE);
		waitFor("the round intro", () -> game.gameState == 29 && game.levelIndex == set);
	}

	/** Presses fire until the message box has shown all its pages and closed. */
	public static void closeDialog() throws Exception
	{
		for (int i = 0; game.textBox.visible; i++)
		{
			if (i == 100)
				throw new AssertionError("the message box does not close");
			press(FIRE);
		}
	}

	/** Waits for the player's turn, closing the help text if the round intro shows it. */
	public static void awaitTurn() throws Exception
	{
		do
		{
			closeDialog();
			waitFor("the player's turn", () -> game.gameState == 27 || game.textBox.visible);
		}
		while (game.gameState != 27);
	}

	/** Waits for the player's turn and presses the key of each symbol in the sequence. */
	public static void repeatSequence() throws Exception
	{
		for (int i = 0; i < game.sequenceLength; i++)
		{
			awaitTurn();
			press(game.symbolKeys[game.sequenceIndices[game.inputIndex]]);
		}
		waitFor("the round to be complete", () -> game.gameState == 12);
	}

	/** Waits for the player's turn and presses a digit key that is not the expected one. */
	public static void pressWrongKey() throws Exception
	{
		awaitTurn();
		int expected = game.symbolKeys[game.sequenceIndices[game.inputIndex]];
		press(expected == '1' ? '2' : '1');
	}

	/** Presses a key on the title once it has armed its own timer, which a key before overrules. */
	public static void skipTitle() throws Exception
	{
		waitFor("the title's timer", () -> game.phaseStart != 0);
		press(FIRE);
	}

	static Object field(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Presses a key as the phone does and waits until the game loop has taken it. */
	public static void press(int key) throws Exception
	{
		canvas.keyPressed(key);
		waitFor("key " + key + " to be taken", () -> canvas.lastKey == -500);
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + LIMIT;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what
						+ (game == null ? "" : " (state " + game.gameState + ")"));
			Thread.sleep(5);
		}
	}
}
