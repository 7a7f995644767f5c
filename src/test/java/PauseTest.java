/*
 * Opens the pause menu during a level on the shared game, first with the right soft key and then
 * by the host pausing and restarting the MIDlet. Resume must return to the saved state with the
 * level position unchanged. hostPause waits for the loop thread to clear between pauseApp and
 * startApp. The second test relies on the first leaving a level in play, and it ends by quitting,
 * which writes OPTIONS and destroys the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The pause, and the quit from the pause menu; the quit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest
{
	@Test
	public void a_softKeyAndHostPauseOpenThePauseMenuAndResume() throws Exception
	{
		GameLoop game = Phone.toMenu();
		Phone.startSet(0);
		Phone.waitFor("the help text", () -> game.textBox.visible);
		// The soft key is pressed while the help text is open. The box is hidden behind the pause
		// menu, and stateBeforeMenu keeps the round intro, state 29, for Resume.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, game.gameState);
		assertEquals(29, game.stateBeforeMenu);
		assertFalse("the message box is hidden", game.textBox.visible);
		Phone.press(Phone.FIRE);
		assertEquals(29, game.gameState);
		assertTrue("and shown again", game.textBox.visible);
		Phone.closeDialog();

		Phone.waitFor("playback", () -> game.gameState == 26);
		// Level, position, round and length are captured so the test can check that the pause and
		// Resume change none of them.
		int[] where = {game.levelIndex, game.levelPos, game.roundPos, game.sequenceLength};
		hostPause();
		assertEquals(1, game.gameState);
		Phone.press(Phone.FIRE);
		assertEquals("Resume goes back to the playback", 26, game.gameState);
		assertArrayEquals(where, new int[] {game.levelIndex, game.levelPos, game.roundPos, game.sequenceLength});
	}

	/** The phone pauses the MIDlet and starts it again. */
	private static void hostPause() throws Exception
	{
		Phone.midlet.pauseApp();
		Phone.waitFor("the loop to stop", () -> Phone.game.thread == null);
		Phone.midlet.startApp();
		assertNotNull(Phone.game.thread);
	}

	@Test
	public void b_quitFromThePauseMenuSavesAndDestroys() throws Exception
	{
		GameLoop game = Phone.game;
		hostPause();
		byte resumeTo = game.stateBeforeMenu;
		Phone.press(Phone.UP);
		assertEquals("the pause menu takes keys again", 5, game.menuCursor);
		// A second host pause while the pause menu is already open must not overwrite
		// stateBeforeMenu with the pause state.
		hostPause();
		assertEquals("a pause on the pause menu keeps what Resume goes back to", resumeTo, game.stateBeforeMenu);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
		RecordStore store = RecordStore.openRecordStore("OPTIONS", false);
		// The record must hold the current soundLevel as its only byte.
		assertArrayEquals(new byte[] {Options.soundLevel}, store.getRecord(1));
		store.closeRecordStore();
	}
}
