/*
 * Drives the main menu, level select and high score screens with emulated keys on the shared game,
 * checking gameState and menuCursor after each press. The tests run in name order because c_ quits
 * and destroys the MIDlet, so it must come last. It then reads the OPTIONS record store directly.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.microemu.MIDletBridge;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menus, the effects setting, the high score tables and the quit from the main menu; the quit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	@Test
	public void a_menusWrapAroundAndBackReturns() throws Exception
	{
		GameLoop game = Phone.toMenu();
		Phone.press(Phone.UP);
		assertEquals(4, game.menuCursor);
		Phone.press(Phone.DOWN);
		assertEquals(1, game.menuCursor);

		Phone.press(Phone.FIRE);
		assertEquals(2, game.gameState);
		assertEquals(1, game.menuCursor);
		Phone.press(Phone.UP);
		assertEquals("back", 4, game.menuCursor);
		Phone.press(Phone.FIRE);
		assertEquals(0, game.gameState);
		assertFalse(game.inLevel);
	}

	@Test
	public void b_highScoreTablesAreShownAndLeft() throws Exception
	{
		GameLoop game = Phone.toMenu();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(3, game.gameState);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals("the Medium table", 19, game.gameState);
		assertEquals(1, game.levelIndex);

		Phone.press(Phone.FIRE);
		assertEquals(3, game.gameState);
		assertEquals(0, game.levelIndex);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertEquals(0, game.gameState);
	}

	@Test
	public void c_effectsAreSavedWhenQuitAndReadBack() throws Exception
	{
		GameLoop game = Phone.toMenu();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals("Off", Options.getVolumeName());
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("On", Options.getVolumeName());
		Phone.press(Phone.LEFT_SOFT);

		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);

		// The saved record is the single byte of soundLevel. Building a new Options reads it back
		// over the value set by hand.
		RecordStore store = RecordStore.openRecordStore("OPTIONS", false);
		assertArrayEquals(new byte[] {0}, store.getRecord(1));
		store.closeRecordStore();
		Options.soundLevel = 1;
		new Options();
		assertEquals("read back at the next start", 0, Options.soundLevel);
	}
}
