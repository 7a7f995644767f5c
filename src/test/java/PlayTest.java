/*
 * Plays the shared game in name order through Phone key presses, each test picking up the game
 * where the previous one left it. a_ plays one round of each set, pressing the left soft key
 * before the next set. b_ to e_ play set 0 through a growing level and a fixed-round level, then
 * save a high score under the name AB. f_ plays again and loses every life to reach a second name
 * entry.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Playing the level sets: one game on each set, then the Easy set played through to a high score. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
	@Test
	public void a_eachSetPlaysARound() throws Exception
	{
		GameLoop game = Phone.toMenu();
		for (int set = 0; set < 3; set++)
		{
			Phone.startSet(set);
			assertEquals(GameCanvas.levelNames[set], game.levelTitle);
			assertEquals(3, game.lives);
			// The set's first levelSpeeds entry indexes both delay tables.
			assertEquals("playback delays of the set", game.stepForwardDelays[game.levelSpeeds[0]], game.stepForwardDelay);
			assertEquals(game.stepBackDelays[game.levelSpeeds[0]], game.stepBackDelay);
			Phone.waitFor("the first level's help text", () -> game.textBox.visible);
			assertEquals(game.helpTexts[0], game.textBox.getMessage());
			Phone.closeDialog();
			Phone.waitFor("playback", () -> game.gameState == 26);

			Phone.repeatSequence();
			// Each symbol scores 10 times the set number plus one, so a 3-symbol round on set 1
			// gives 60. The bonus pool gains the unused input ticks times the same factor.
			assertEquals(10 * (set + 1) * game.sequenceLength, game.score);
			assertEquals((game.inputTimeLimits[0] - game.roundTicks) * (set + 1), game.bonusPool);
			assertTrue(game.bonusPool > 0);

			Phone.waitFor("the next round", () -> game.gameState == 29);
			Phone.press(Phone.LEFT_SOFT);
		}
	}

	@Test
	public void b_growingLevelReadsItsPositionMap() throws Exception
	{
		GameLoop game = Phone.game;
		Phone.startSet(0);
		assertEquals(0, game.levelTypes[0]);
		// thumbSlots holds the keypad map without its two-byte count; concat puts the count back
		// to compare with the raw resource.
		assertArrayEquals(ResourceReader.readResource("/data/Keypad.bin"),
				concat(new byte[] {0, 9}, game.thumbSlots));
		int[] sequence = game.sequenceIndices;
		assertEquals(2, game.sequenceLength);
		Phone.repeatSequence();
		Phone.waitFor("the next round", () -> game.gameState == 29);
		assertEquals("one symbol more", 3, game.sequenceLength);
		// The growing level keeps the same array object between rounds and shows one symbol more
		// each round, here 2 then 3, after which the level ends in state 13.
		assertSame("the same sequence", sequence, game.sequenceIndices);
		Phone.repeatSequence();
		Phone.waitFor("the level end", () -> game.gameState == 13);
	}

	@Test
	public void c_levelEndCountsTheBonusThenStartsTheNextLevel() throws Exception
	{
		GameLoop game = Phone.game;
		// The total is taken while the level end is showing. By the next round intro the pool has
		// moved into the score and levelPos points at the second level.
		int total = game.score + game.bonusPool;
		Phone.waitFor("the next level", () -> game.gameState == 29);
		assertEquals(total, game.score);
		assertEquals(0, game.bonusPool);
		assertEquals(1, game.levelPos);
	}

	@Test
	public void d_fixedRoundsThenTheResults() throws Exception
	{
		GameLoop game = Phone.game;
		assertEquals(1, game.levelTypes[1]);
		// The second level is fixed-round with the position map "R", and its two rounds take their
		// lengths from roundLengths[1].
		assertEquals("R", game.positionMaps[1]);
		for (int round = 0; round < 2; round++)
		{
			Phone.waitFor("the round intro", () -> game.gameState == 29);
			assertEquals(game.roundLengths[1][round], game.sequenceLength);
			Phone.repeatSequence();
		}
		Phone.waitFor("the results", () -> game.gameState == 15);
		assertFalse(game.inLevel);
	}

	@Test
	public void e_qualifyingScoreIsEnteredAndSaved() throws Exception
	{
		GameLoop game = Phone.game;
		Phone.waitFor("name entry", () -> game.gameState == 18);
		assertEquals("", game.nameInput.text);
		// FIRE enters A, the right soft key moves the cursor one place right so the next FIRE adds
		// B, and UP then goes to END.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.FIRE);
		assertEquals("AB", game.nameInput.text);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertEquals(19, game.gameState);
		assertEquals("AB", ScoreTable.names[0]);
		assertEquals(game.score, ScoreTable.scores[0]);

		RecordStore store = RecordStore.openRecordStore("ScoreStores", false);
		byte[] saved = store.getRecord(1);
		store.closeRecordStore();
		// The record starts with the score as a big-endian short, and the name's bytes start at
		// offset 4.
		assertEquals(game.score, (short) ((saved[0] << 8) | (saved[1] & 0xff)));
		assertEquals("AB", new String(saved, 4, 2));
		Phone.press(Phone.FIRE);
		assertEquals(0, game.gameState);
	}

	@Test
	public void f_aSecondQualifyingScoreStartsAnEmptyName() throws Exception
	{
		GameLoop game = Phone.game;
		Phone.startSet(0);
		Phone.repeatSequence();
		// One correct round makes the score qualify again, so losing every life to wrong keys ends
		// at name entry. The keyboard there must start empty and not done, not still holding AB.
		while (game.lives > 0)
		{
			Phone.pressWrongKey();
			int lives = game.lives;
			Phone.waitFor("the life to be taken", () -> game.lives < lives);
		}
		Phone.waitFor("name entry", () -> game.gameState == 18);
		assertEquals("", game.nameInput.text);
		assertFalse(game.nameInput.done);
		Phone.press(Phone.FIRE);
		assertEquals("A", game.nameInput.text);
	}

	private static byte[] concat(byte[] a, byte[] b)
	{
		// Joins the two arrays, a first.
		byte[] all = new byte[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
