/*
 * Writes a record too short to read as a score table while the title shows, then checks that
 * leaving the title brings the low-memory message and that the menu opens only after it closes.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Start, error path: unreadable score tables show the low-memory message before the menu. */
public class LowMemoryStartTest
{
	@Test
	public void unreadableTablesShowTheMessageThenTheMenu() throws Exception
	{
		GameLoop game = Phone.start();
		Phone.waitFor("the title", () -> game.gameState == 7);
		RecordStore store = RecordStore.openRecordStore("ScoreStores", true);
		// StartTest's table layout needs fifteen shorts, each with a name, so two bytes cannot
		// hold one.
		store.addRecord(new byte[] {0, 1}, 0, 2);
		store.closeRecordStore();

		Phone.skipTitle();
		Phone.waitFor("the message box", () -> game.textBox.visible);
		assertSame(game.lowMemoryMessage, game.textBox.getMessage());
		// Gives the game loop time to move on, so a menu opened too early would be caught.
		Thread.sleep(200);
		assertEquals("the menu waits for the message box", 7, game.gameState);

		Phone.closeDialog();
		Phone.waitFor("the main menu", () -> game.gameState == 0);
		assertEquals(1, game.menuCursor);
	}
}
