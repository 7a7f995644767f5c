import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SpriteList {

    private Vector sprites = new Vector();

    public void add(MenuItem sprite) {
        synchronized (sprites) {
            sprites.addElement(sprite);
        }
    }

    /**
     * Paints in insertion order, so later sprites appear on top; an exception from any sprite ends
     * the pass.
     */
    public void paintAll(Graphics g, int x, int y) {
        try {
            for (int i = 0; i < sprites.size(); i++) {
                ((MenuItem) sprites.elementAt(i)).paint(g, x, y);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
