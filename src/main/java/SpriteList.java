/*
 * Keeps sprites in insertion order and paints each one with the same offset, so later sprites draw
 * over earlier ones.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import morpheme.nokia.graphics.GraphicObject;

public class SpriteList {

    private Vector sprites = new Vector();

    public void add(GraphicObject sprite) {
        synchronized (sprites) {
            sprites.addElement(sprite);
        }
    }

    public void paintAll(Graphics g, int x, int y) {
        try {
            for (int i = 0; i < sprites.size(); i++) {
                ((GraphicObject) sprites.elementAt(i)).paint(g, x, y);
            }
        } catch (Exception ex) {
            // An exception from any sprite ends the pass, so the sprites after it are not painted.
            ex.printStackTrace();
        }
    }
}
