import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import morpheme.GraphicFont;
import morpheme.nokia.graphics.GraphicObject;
import morpheme.nokia.graphics.GraphicObjectManager;
import morpheme.nokia.graphics.Sprite;

/** Job 16: sprite collisions and the object manager's order. */
public class GraphicsTest
{
	@Test
	public void spritesCollideWhenTheirRectanglesMeetAndBothAreVisible() throws Exception
	{
		Phone.start();
		Sprite a = new Sprite(Image.createImage(10, 10), 10, 10);
		Sprite b = new Sprite(Image.createImage(10, 10), 10, 10);
		b.setPosition(10, 10);
		assertTrue("touching corners collide", a.isCollidingWith(b));
		b.setPosition(11, 0);
		assertFalse(a.isCollidingWith(b));
		b.setPosition(5, 5);
		b.setVisible(false);
		assertFalse(a.isCollidingWith(b));
		assertFalse(b.isCollidingWith(a));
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
		manager.insertObject(c, 1);
		assertSame(c, manager.getObjectAt(1));
		assertEquals(2, manager.getObjectPosition(b));
		manager.deleteObject(c);
		manager.deleteObject(c);
		assertEquals(1, manager.getObjectPosition(b));
		manager.deleteObject(0);
		assertSame(b, manager.getObjectAt(0));
		assertEquals(-1, manager.getObjectPosition(a));
	}

	@Test
	public void fontsWithAShortWidthTableDrawASpace() throws Exception
	{
		Phone.start();
		Image glyphs = Image.createImage(14, 14);
		Graphics g = Image.createImage(60, 14).getGraphics();
		new BitmapFont(glyphs, (byte) 14, (byte) 14, (byte) 1, (byte) 0, false, ".!", (byte) 8)
				.drawString(g, "A B", 0, 0, Graphics.TOP | Graphics.LEFT);
		new GraphicFont(glyphs, (byte) 14, (byte) 14, (byte) 1, (byte) 0, false, ".!", (byte) 8)
				.drawString(g, "A B", 0, 0, Graphics.TOP | Graphics.LEFT);
	}
}
