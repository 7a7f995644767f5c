/*
 * Tests ThunderThumbsTextBox in two ways: as the game's dialog, fed keys through Phone while the
 * loop paints it, and as a separate box painted by hand. A message is split into pages of lines,
 * and each new page is typed out over successive paints while renderingPage is true. A key
 * finishes the typing or turns the page, and the key on a typed last page closes the box.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import morpheme.ThunderThumbsTextBox;

/** The game's own message box, and the box's paging rules. */
public class MessageBoxTest
{
	/** count lines of one word each, ended by newline words */
	private static String lines(int count, String word)
	{
		// For count 3 and "A" this gives "A \n A \n A": each newline is a word of its own, set off
		// by spaces.
		StringBuffer text = new StringBuffer(word);
		for (int i = 1; i < count; i++)
			text.append(" \n ").append(word);
		return text.toString();
	}

	@Test
	public void typesPagesAndClosesWhileSoftKeysAreLeftToTheCaller() throws Exception
	{
		GameLoop game = Phone.toMenu();
		ThunderThumbsTextBox box = game.textBox;
		assertSame(Phone.canvas.dialog, box);
		// Sixteen lines, eight of one letter and eight of ten letters, fill more than one page of
		// the game's box and at most two, as the asserts that follow show.
		box.setMessage(lines(8, "A") + " \n " + lines(8, "BBBBBBBBBB"));
		box.visible = true;
		assertTrue("the first page is typed out by the paints", box.renderingPage);
		Phone.waitFor("the first page to be typed", () -> !box.renderingPage);

		// The left soft key is swallowed while the box is open: it neither turns the page nor
		// reaches the menu underneath.
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(box.visible);
		assertFalse(box.hasPreviousPages());
		assertEquals("the menu does not get the key", 1, game.menuCursor);

		Phone.press(Phone.FIRE);
		assertTrue("the next page", box.hasPreviousPages());
		assertTrue(box.renderingPage);
		Phone.press(Phone.FIRE);
		assertFalse("a key finishes the page", box.renderingPage);
		assertFalse(box.hasMorePages());
		assertTrue(box.visible);
		Phone.press(Phone.FIRE);
		assertFalse("the last page closes", box.visible);
		assertEquals(0, game.gameState);
	}

	@Test
	public void pagesHoldAsManyLinesAsTheBoxAndStayInRange() throws Exception
	{
		ThunderThumbsTextBox box = Phone.toMenu().textBox;
		// Lines per page are the box height less 4 and both vertical indents, divided by the line
		// height. A message of exactly that many lines fits on one page; one more line makes a
		// second page.
		int perPage = (box.height - 4 - 2 * box.yIndent) / box.lineHeight;
		box.setMessage(lines(perPage, "L"));
		assertFalse(box.hasMorePages());
		box.setMessage(lines(perPage + 1, "L"));
		assertTrue(box.hasMorePages());

		// Paging is clamped at both ends: two nextPage calls on a two-page message stop on the
		// last page, and two previousPage calls stop on the first.
		box.nextPage();
		box.nextPage();
		assertTrue(box.hasPreviousPages());
		assertFalse("the page stays on the last one", box.hasMorePages());
		box.previousPage();
		box.previousPage();
		assertFalse(box.hasPreviousPages());
		assertTrue(box.hasMorePages());

		box.nextPage();
		box.setMessage(lines(2, "L"));
		assertFalse("a new message starts on its first page", box.hasPreviousPages());
	}

	@Test
	public void blankLinesAreTypedAndAnEarlierPageIsTypedAgain() throws Exception
	{
		// A separate box is used so that only the paint calls below advance its typing; after 100
		// paints the loop stops and the assert decides.
		ThunderThumbsTextBox box = new ThunderThumbsTextBox(Phone.toMenu().textBox.font, 0, 0, 127, 128,
				Image.createImage(10, 10));
		Graphics g = Image.createImage(128, 128).getGraphics();
		box.visible = true;
		// Two leading newlines give blank lines at the top of the page, and totalLines more lines
		// of "A" push the message past one page.
		box.setMessage("\n \n " + lines(box.totalLines, "A"));
		for (int i = 0; i < 100 && box.renderingPage; i++)
			box.paint(g);
		assertFalse("the page with its blank lines is typed", box.renderingPage);

		box.nextPage();
		// FIRE finishes typing the second page, so the renderingPage seen after previousPage comes
		// from the first page being typed anew.
		box.processKey(Phone.FIRE);
		assertFalse(box.renderingPage);
		box.previousPage();
		assertFalse(box.hasPreviousPages());
		assertTrue("the first page is typed again", box.renderingPage);
	}
}
