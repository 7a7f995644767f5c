/*
 * Plays level set 0 on the shared game and loses all three lives: one to a wrong key, one to a
 * timeout, one to another wrong key. After each loss the same round must replay from its start. A
 * final score of zero must go from game over straight to the table in state 19, skipping name
 * entry.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Mistakes that cost lives, and a final score that does not qualify for the high score table. */
public class MistakeTest
{
	@Test
	public void wrongKeyAndTimeOutCostALifeUntilTheGameEnds() throws Exception
	{
		GameLoop game = Phone.toMenu();
		Phone.startSet(0);
		int length = game.sequenceLength;

		Phone.pressWrongKey();
		assertEquals(32, game.gameState);
		Phone.waitFor("the lost-life slide", () -> game.gameState == 14);
		assertEquals(2, game.lives);
		Phone.waitFor("the round again", () -> game.gameState == 29);
		assertEquals(length, game.sequenceLength);
		assertEquals(0, game.inputIndex);
		Phone.awaitTurn();
		Phone.waitFor("the time to run out", () -> game.gameState == 14);
		assertEquals(1, game.lives);
		assertTrue(game.roundTicks >= game.inputTimeLimits[0]);

		Phone.pressWrongKey();
		Phone.waitFor("the game over", () -> game.gameState == 16);
		assertEquals(0, game.lives);
		assertFalse(game.inLevel);
		Phone.waitFor("the table, without name entry", () -> game.gameState == 19);
		assertEquals(0, game.score);
	}
}
