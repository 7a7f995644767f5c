import javax.microedition.lcdui.Graphics;

import morpheme.nokia.graphics.GraphicObject;
import javax.microedition.lcdui.Image;

/**
 * Sprite drawn from a sheet of columns by rows frames; it repaints only while dirty.
 */
public class TiledSprite extends GraphicObject {
    private int frameWidth, frameHeight;

    private Image image;
    private int rows, columns;
    public boolean animated;

    private int regionX, regionY, regionW, regionH;

    private int frame;
    private int offsetX, offsetY;
    private int posX;
    public int posY;

    private int clipX, clipY, clipW, clipH;
    public boolean dirty;


    public TiledSprite(Image source, int columns, int rows) {
        this(source, columns, rows, true);
    }

    public TiledSprite(Image source, int columns, int rows, boolean animated) {
        image = source;
        this.columns = columns;
        this.rows = rows;
        this.animated = animated;

        // Integer division drops any leftover pixels of the sheet.
        frameHeight = image.getHeight() / rows;
        frameWidth = image.getWidth() / columns;

        // posX and posY are still 0 here.
        setRegion(posX, posY, columns, rows);
    }

    public void paint(Graphics g, int offsetX, int offsetY) {
        if (this.visible && dirty) {

            // The caller's clip is saved and restored afterwards, so the clipRect narrowing does
            // not leak out.
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipW = g.getClipWidth();
            clipH = g.getClipHeight();

            g.clipRect(posX + offsetX, posY + offsetY, columns, rows);

            g.drawImage(image, offsetX + posX + this.offsetX, offsetY + posY + this.offsetY, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipW, clipH);
            // A static sprite paints once until setFrame, setPosition or setRegion marks it dirty
            // again; an animated one paints every call.
            dirty = animated;
        }
    }

    public void setRegion(int x, int y, int width, int height) {

        regionX = x;
        regionY = y;
        regionW = width;
        regionH = height;

        dirty = true;
    }

    public void setFrame(int frameNum) {
        frame = frameNum;

        // Example: frameHeight 16, columns 4, frame 20 give offsetX = -(20 / 16) * 4 = -4 and
        // offsetY = -(20 % 16) * rows.
        offsetX = -(frame / frameHeight) * columns;
        offsetY = -(frame % frameHeight) * rows;

        dirty = true;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
        dirty = true;
    }
}
