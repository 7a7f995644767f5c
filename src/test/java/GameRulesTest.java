/*
 * Drives GameLoop's rule methods directly on the shared running game from Phone.toMenu. It sets
 * fields such as lives, score and extraLifeIndex by hand, then checks what checkExtraLife,
 * startLevel, advanceRound, isRoundComplete and nextLevel do to them. The second test plays level
 * set 2 through a fixed-round level and a growing level with no key presses.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Extra lives, and when rounds and levels end for both level kinds, on the running game. */
public class GameRulesTest
{
	@Test
	public void extraLivesComeOnePerThresholdAndCallUpToTen() throws Exception
	{
		GameLoop game = Phone.toMenu();
		assertEquals(500, GameCanvas.extraLifeScores[0]);
		// The index and lives are set by hand because the shared game may still hold state from
		// earlier tests.
		game.extraLifeIndex = 0;
		game.lives = 3;
		game.score = 500;
		game.checkExtraLife();
		assertEquals("the score must pass the threshold", 3, game.lives);
		game.score = 2000;
		game.checkExtraLife();
		assertEquals(4, game.lives);
		assertEquals(1, game.extraLifeIndex);
		// Two more calls at score 2000 add only one life, so each call passes at most one
		// threshold: the second threshold is at most 2000 and the third is above it.
		game.checkExtraLife();
		game.checkExtraLife();
		assertEquals(5, game.lives);
		assertEquals(2, game.extraLifeIndex);

		// At ten lives, crossing a threshold at 20000 still uses it up (index 3) but adds no life;
		// at zero lives neither value moves.
		game.lives = 10;
		game.score = 20000;
		game.checkExtraLife();
		assertEquals(10, game.lives);
		assertEquals(3, game.extraLifeIndex);
		game.lives = 0;
		game.checkExtraLife();
		assertEquals(0, game.lives);
		assertEquals(3, game.extraLifeIndex);
		game.lives = 1;
		game.extraLifeIndex = (byte) GameCanvas.extraLifeScores.length;
		game.checkExtraLife();
		assertEquals("no thresholds left", 1, game.lives);
	}

	@Test
	public void roundsAndLevelsEndForBothKinds() throws Exception
	{
		GameLoop game = Phone.toMenu();
		// The sequence array of each fixed round is sized to that round's length from
		// roundLengths[0].
		game.startLevel((byte) 2);
		assertEquals("fixed rounds first", 1, game.levelTypes[0]);
		for (int round = 0; round < 3; round++)
		{
			assertFalse(game.isRoundComplete());
			assertEquals(game.roundLengths[0][round], game.sequenceLength);
			assertEquals(game.sequenceLength, game.sequenceIndices.length);
			game.advanceRound();
		}
		assertTrue(game.isRoundComplete());

		// The second level is set up by calling nextLevel, loadRound and shuffleSequence in turn.
		// Its single array then holds maxLengths[1] symbols, while sequenceLength climbs by one
		// per advanceRound from minLengths[1].
		game.nextLevel();
		game.loadRound();
		game.shuffleSequence();
		assertEquals("then a growing one", 0, game.levelTypes[1]);
		assertEquals(game.maxLengths[1], game.sequenceIndices.length);
		for (int length = game.minLengths[1]; length <= game.maxLengths[1]; length++)
		{
			assertFalse(game.isRoundComplete());
			assertEquals(length, game.sequenceLength);
			game.advanceRound();
		}
		assertTrue(game.isRoundComplete());
		// levelPos ends one past the last level index of the set.
		game.nextLevel();
		assertEquals("past the set's last level", game.levelSymbolChars.length, game.levelPos);
	}
}
