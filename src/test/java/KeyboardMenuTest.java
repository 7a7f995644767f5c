/*
 * Drives KeyboardMenu directly through handleKey and select, with a five-character limit, to check
 * wrap-around, the special keys and the full-name state. JUnit builds a new test instance for each
 * method, so each test starts from a fresh menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The on-screen keyboard: moves, wrap-around, the full state, DEL and the reset before an entry. */
public class KeyboardMenuTest
{
	private static final byte UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3;
	private final KeyboardMenu menu = new KeyboardMenu(null, null, 5, "Enter Name");

	/**
	 * The cursor is not reset between calls, so each call's moves start from where the previous
	 * call left the cursor.
	 */
	private void type(byte... moves)
	{
		for (byte move : moves)
			menu.handleKey(move);
		menu.select();
	}

	@Test
	public void movesWrapAroundTheRows()
	{
		type(LEFT);
		assertEquals("left of A is F", "F", menu.text);
		type(RIGHT);
		assertEquals("right of F is A", "FA", menu.text);
		type(DOWN, DOWN, DOWN, DOWN, RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals("right of DEL is Y", "FAY", menu.text);
		type(UP, UP, UP, UP, UP);
		assertTrue("up from the top row is END", menu.done);
		assertEquals("FAY", menu.text);
	}

	@Test
	public void downFromTheLastColumnLandsOnDelAndEndFinishes()
	{
		type(LEFT, LEFT);
		assertEquals("E", menu.text);
		type(RIGHT, DOWN, DOWN, DOWN, DOWN);
		assertEquals("down from X is DEL", "", menu.text);
		type(LEFT);
		assertEquals("SPC", " ", menu.text);
		type(DOWN);
		assertTrue(menu.done);
	}

	@Test
	public void aFullNameOnlyTogglesBetweenEndAndDel()
	{
		// Five selects on A fill the five-character limit.
		type();
		type();
		type();
		type();
		type();
		assertEquals("AAAAA", menu.text);
		// With the name full, one LEFT reaches DEL and removes a character; RIGHT from DEL then
		// reaches Y, as in the wrap test.
		type(LEFT);
		assertEquals("DEL unlocks the keys", "AAAA", menu.text);
		type(RIGHT);
		assertEquals("AAAAY", menu.text);
		type();
		assertTrue("a full name sits on END", menu.done);
	}

	@Test
	public void resetClearsTheEntry()
	{
		// After reset, a plain select gives A again, so the text is cleared and the cursor is back
		// on A.
		type(UP);
		assertTrue(menu.done);
		menu.reset();
		assertFalse(menu.done);
		type();
		assertEquals("A", menu.text);
	}
}
