/*
 * Shows one frame of a sprite sheet by clipping to a frame-sized box and drawing the whole image
 * shifted. Frames run down each column first: frame n is at column n / rows, row n % rows. Each
 * setter marks the sprite dirty. paint draws only when it is dirty and the inherited visible flag
 * is set, and a non-animated sprite then stays clean until the next setter call.
 */
import javax.microedition.lcdui.Graphics;

import morpheme.nokia.graphics.GraphicObject;
import javax.microedition.lcdui.Image;

public class TiledSprite extends GraphicObject {
    private int columns, rows;

    private Image image;
    private int frameHeight, frameWidth;
    public boolean animated;

    private int regionX, regionY, regionW, regionH;

    private int frame;
    private int offsetX, offsetY;
    private int posX;
    public int posY;

    private int clipX, clipY, clipW, clipH;
    public boolean dirty;


    public TiledSprite(Image source, int frameWidth, int frameHeight) {
        this(source, frameWidth, frameHeight, true);
    }

    public TiledSprite(Image source, int frameWidth, int frameHeight, boolean animated) {
        image = source;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.animated = animated;

        rows = image.getHeight() / frameHeight;
        columns = image.getWidth() / frameWidth;

        // posX and posY are still 0 here. The call marks the new sprite dirty so its first paint
        // draws.
        setRegion(posX, posY, frameWidth, frameHeight);
    }

    public void paint(Graphics g, int offsetX, int offsetY) {
        if (this.visible && dirty) {

            clipX = g.getClipX();
            clipY = g.getClipY();
            clipW = g.getClipWidth();
            clipH = g.getClipHeight();

            // clipRect intersects with the caller's clip, which is saved above and restored after
            // drawing.
            g.clipRect(posX + offsetX, posY + offsetY, frameWidth, frameHeight);

            g.drawImage(image, offsetX + posX + this.offsetX, offsetY + posY + this.offsetY, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipW, clipH);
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

        // Example: rows 16, frameWidth 4, frame 20 give offsetX = -(20 / 16) * 4 = -4 and
        // offsetY = -(20 % 16) * frameHeight.
        offsetX = -(frame / rows) * frameWidth;
        offsetY = -(frame % rows) * frameHeight;

        dirty = true;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
        dirty = true;
    }
}
