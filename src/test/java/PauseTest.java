import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Job 10, and job 11 from the pause menu; the quit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest
{
	@Test
	public void a_softKeyAndHostPauseOpenThePauseMenuAndResume() throws Exception
	{
		GameLoop game = Phone.toMenu();
		Phone.startSet(0);
		Phone.waitFor("the help text", () -> game.textBox.visible);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, game.gameState);
		assertEquals(29, game.stateBeforeMenu);
		assertFalse("the message box is hidden", game.textBox.visible);
		Phone.press(Phone.FIRE);
		assertEquals(29, game.gameState);
		assertTrue("and shown again", game.textBox.visible);
		Phone.closeDialog();

		Phone.waitFor("playback", () -> game.gameState == 26);
		Phone.midlet.pauseApp();
		assertEquals(1, game.gameState);
		Phone.waitFor("the loop to stop", () -> game.thread == null);
		Phone.midlet.startApp();
		assertNotNull(game.thread);
		Phone.press(Phone.UP);
		assertEquals("the pause menu takes keys again", 5, game.menuCursor);
	}

	@Test
	public void b_quitFromThePauseMenuSavesAndDestroys() throws Exception
	{
		GameLoop game = Phone.game;
		assertEquals(5, game.menuCursor);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
		RecordStore store = RecordStore.openRecordStore("OPTIONS", false);
		assertArrayEquals(new byte[] {Options.soundLevel}, store.getRecord(1));
		store.closeRecordStore();
	}
}
