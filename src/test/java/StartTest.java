import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Start: splash, title, main menu, with the high score tables read from the record store. */
public class StartTest
{
	@Test
	public void splashThenTitleThenMenuWithStoredScores() throws Exception
	{
		GameLoop game = Phone.start();
		Phone.waitFor("the title", () -> game.gameState == 7);
		assertTrue("the data is loaded behind the splash", Phone.canvas.loaded);
		assertEquals(100, Phone.canvas.loadStep);

		// a table saved by an earlier run, in ScoreTable's own layout
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < 15; i++)
		{
			out.writeShort(1500 - i * 100);
			out.writeUTF("P" + i);
		}
		RecordStore store = RecordStore.openRecordStore("ScoreStores", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();

		Phone.skipTitle();
		Phone.waitFor("the main menu", () -> game.gameState == 0);
		assertEquals(1, game.menuCursor);
		assertFalse(game.textBox.visible);
		assertEquals(1500, ScoreTable.scores[0]);
		assertEquals("P5", ScoreTable.names[5]);
		assertSame(Phone.canvas.scoreTables, game.scoreTables);
	}
}
