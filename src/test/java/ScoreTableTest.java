/*
 * Builds five-row score tables over the static ScoreTable.names and scores arrays at offsets 0 and
 * 5. It checks qualification, descending insertion with ties, and that an insert in one table
 * leaves the other's rows alone. Each table(...) call writes its starting rows again, so every
 * insert starts from rows A to E.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The high score table's order, ties and insertion. */
public class ScoreTableTest
{
	private static ScoreTable table(int offset) throws Exception
	{
		return new ScoreTable("T", offset, null, null, 5, 3, new int[] {100, 80, 50, 30, 10},
				new String[] {"A", "B", "C", "D", "E"});
	}

	private static void assertRows(int offset, String names, int... scores)
	{
		for (int i = 0; i < 5; i++)
		{
			assertEquals(names.substring(i, i + 1), ScoreTable.names[offset + i]);
			assertEquals(scores[i], ScoreTable.scores[offset + i]);
		}
	}

	@Test
	public void aScoreQualifiesFromATieWithTheLastRow() throws Exception
	{
		ScoreTable t = table(0);
		assertTrue(t.qualifies(10));
		assertFalse(t.qualifies(9));
	}

	@Test
	public void insertionKeepsDescendingOrderAndDropsTheLastRow() throws Exception
	{
		table(0).insert(60, "N");
		assertRows(0, "ABNCD", 100, 80, 60, 50, 30);
		table(0).insert(120, "N");
		assertRows(0, "NABCD", 120, 100, 80, 50, 30);
	}

	@Test
	public void aTieRanksAboveTheOlderEntry() throws Exception
	{
		table(0).insert(80, "N");
		assertRows(0, "ANBCD", 100, 80, 80, 50, 30);
		table(0).insert(100, "N");
		assertRows(0, "NABCD", 100, 100, 80, 50, 30);
	}

	@Test
	public void eachTableKeepsToItsOwnRows() throws Exception
	{
		ScoreTable first = table(0);
		table(5).insert(90, "N");
		assertRows(0, "ABCDE", 100, 80, 50, 30, 10);
		assertRows(5, "ANBCD", 100, 90, 80, 50, 30);
		// The first table still uses offset 0, whose lowest score is 10, so it rejects 5 after the
		// insert at offset 5.
		assertFalse(first.qualifies(5));
	}
}
