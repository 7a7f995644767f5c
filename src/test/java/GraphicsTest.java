/*
 * Checks the graphics helpers the game draws with, on MicroEmulator images: sprite collision by
 * rectangle and visibility, the object manager's list operations, a tiled background painting a
 * changed tile, and two fonts drawing characters their width table lacks. Phone.start is called
 * wherever images are created, so the MIDP image calls have the emulator behind them; the manager
 * test makes no images.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import morpheme.GraphicFont;
import morpheme.nokia.graphics.GraphicObject;
import morpheme.nokia.graphics.GraphicObjectManager;
import morpheme.nokia.graphics.Sprite;
import morpheme.nokia.graphics.TiledBackground;

/** Sprite collisions and the object manager's order, and the fonts and backgrounds the game draws with. */
public class GraphicsTest
{
	@Test
	public void spritesCollideWhenTheirRectanglesMeetAndBothAreVisible() throws Exception
	{
		Phone.start();
		Sprite a = new Sprite(Image.createImage(10, 10), 10, 10);
		Sprite b = new Sprite(Image.createImage(10, 10), 10, 10);
		// Both sprites are 10 by 10 and a sits at the origin. At (10, 10) b's corner meets a's far
		// corner and counts as a collision, so edges are inclusive; at (11, 0) a one-pixel gap
		// remains.
		b.setPosition(10, 10);
		assertTrue("touching corners collide", a.isCollidingWith(b));
		b.setPosition(11, 0);
		assertFalse(a.isCollidingWith(b));
		b.setPosition(5, 5);
		// Hiding one sprite stops the collision in both directions, even though the rectangles
		// overlap at (5, 5).
		b.setVisible(false);
		assertFalse(a.isCollidingWith(b));
		assertFalse(b.isCollidingWith(a));
		// Point checks use the same inclusive edge: x 10 lies on a's edge, x 11 lies outside.
		assertTrue(a.isCollidingWithPos(10, 0));
		assertFalse(a.isCollidingWithPos(11, 0));
	}

	@Test
	public void managerKeepsInsertionOrderAndDeletes()
	{
		GraphicObjectManager manager = new GraphicObjectManager();
		GraphicObject a = new GraphicObject() {}, b = new GraphicObject() {}, c = new GraphicObject() {};
		manager.addObject(a);
		manager.addObject(b);
		// Inserting c at index 1 shifts b to index 2, so the order is a, c, b.
		manager.insertObject(c, 1);
		assertSame(c, manager.getObjectAt(1));
		assertEquals(2, manager.getObjectPosition(b));
		manager.deleteObject(c);
		// The second delete of c must leave the list unchanged.
		manager.deleteObject(c);
		assertEquals(1, manager.getObjectPosition(b));
		// Deleting index 0 removes a, and an object that is not in the list reports position -1.
		manager.deleteObject(0);
		assertSame(b, manager.getObjectAt(0));
		assertEquals(-1, manager.getObjectPosition(a));
	}

	@Test
	public void aTileSetInAStoredBackgroundIsDrawnAsTheMapEntryNames() throws Exception
	{
		Phone.start();
		// tile 0 red above tile 1 blue; map entries are tile ids plus 3
		Image tiles = Image.createImage(4, 8);
		Graphics g = tiles.getGraphics();
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 4, 4);
		g.setColor(0x0000FF);
		g.fillRect(0, 4, 4, 4);
		TiledBackground background = new TiledBackground(tiles, 4, 4, new byte[] {3}, 1, 1, true);
		// The same plus-3 rule applies to setTile, so 4 selects tile 1. The pixel read at (2, 2)
		// must be blue, and its alpha byte is masked off before the comparison.
		background.setTile(0, (byte) 4);
		Image screen = Image.createImage(4, 4);
		background.paint(screen.getGraphics(), 0, 0);
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 2, 2, 1, 1);
		assertEquals(0x0000FF, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void fontsWithAShortWidthTableDrawASpace() throws Exception
	{
		Phone.start();
		Image glyphs = Image.createImage(14, 14);
		Graphics g = Image.createImage(60, 14).getGraphics();
		// Both fonts get the two-character table ".!" but are asked to draw "A B", space included.
		// The test has no assertions and passes as long as drawString returns without throwing.
		new BitmapFont(glyphs, (byte) 14, (byte) 14, (byte) 1, (byte) 0, false, ".!", (byte) 8)
				.drawString(g, "A B", 0, 0, Graphics.TOP | Graphics.LEFT);
		new GraphicFont(glyphs, (byte) 14, (byte) 14, (byte) 1, (byte) 0, false, ".!", (byte) 8)
				.drawString(g, "A B", 0, 0, Graphics.TOP | Graphics.LEFT);
	}
}
