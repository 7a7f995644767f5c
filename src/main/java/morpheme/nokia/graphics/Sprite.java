/*
 * A sprite that shows one frame of a sprite-sheet image, with a position, a collision box and a
 * dirty flag. Frames are numbered down each column first: frame n sits at column n / rows and row
 * n % rows. paint clips to one frame and shifts the whole sheet so that frame falls inside the
 * clip. The array constructor spreads frames over several pages laid out like the first. Setters
 * mark the sprite dirty, and paint draws only when dirty, then resets the flag to dirtyDefault.
 */
package morpheme.nokia.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends GraphicObject {
    private int xPos;
    private int yPos;
    private int xOffset;
    private int yOffset;
    private int frameWidth;
    private int frameHeight;
    private Image pixels;
    private int rows;
    private int columns;
    private int frame;
    private int collWidth;
    private int collX;
    private int collHeight;
    private int collY;
    private int absCollX1;
    private int absCollY1;
    private int absCollX2;
    private int absCollY2;
    public boolean dirty;
    public boolean dirtyDefault;
    private int oldX;
    private int oldY;
    private int oldWidth;
    private int oldHeight;
    private Image[] images;
    private boolean multipleImages;
    private int framesPerPage;
    private int frames;

    public Sprite(Image i, int w, int h) {
        this(i, w, h, true);
    }

    public Sprite(Image i, int tileWidth, int tileHeight, boolean dirtyDefault) {
        multipleImages = false;
        pixels = i;
        this.frameWidth = tileWidth;
        this.frameHeight = tileHeight;

        this.dirtyDefault = dirtyDefault;

        // Only whole tiles count. For example, a 64x50 sheet with 16x16 frames gives 3 rows and 4
        // columns, and the spare pixels are ignored.
        this.rows = pixels.getHeight() / this.frameHeight;
        this.columns = pixels.getWidth() / this.frameWidth;


        // xPos and yPos are still 0 here, so the collision box starts as the full frame at the
        // sprite's own origin.
        setCollisionRectangle(xPos, yPos, frameWidth, frameHeight);

    }

    public Sprite(Image i[], int tileWidth, int tileHeight, boolean dirtyDefault) {
        images = i;
        multipleImages = true;
        this.frameWidth = tileWidth;
        this.frameHeight = tileHeight;

        this.dirtyDefault = dirtyDefault;
        this.pixels = images[0];
        // Rows and columns come from the first page only, so every page must share its layout.
        this.rows = pixels.getHeight() / this.frameHeight;
        this.columns = pixels.getWidth() / this.frameWidth;
        framesPerPage = rows * columns;


        setCollisionRectangle(xPos, yPos, frameWidth, frameHeight);

    }

    public int getFrame() {
        return frame;
    }

    public int getXPosition() {
        return xPos;
    }

    public int getYPosition() {
        return yPos;
    }

    public boolean isCollidingWith(Sprite theOtherOne) {
        if (!visible) {
            return false;
        }
        if (!theOtherOne.visible) {
            return false;
        }
        // Both boxes are recomputed from the current positions before comparing. Edges are
        // inclusive and the far edge is start plus size, so boxes that only touch count as
        // colliding.
        updateCollRect();
        theOtherOne.updateCollRect();
        return (theOtherOne.absCollY2 >= absCollY1
                && theOtherOne.absCollY1 <= absCollY2)
                && (theOtherOne.absCollX2 >= absCollX1
                && theOtherOne.absCollX1 <= absCollX2);
    }

    private void updateCollRect() {
        absCollX1 = xPos + collX;
        absCollY1 = yPos + collY;

        absCollX2 = absCollX1 + collWidth;
        absCollY2 = absCollY1 + collHeight;

    }
    
    public boolean isCollidingWithPos(int x, int y) {
        updateCollRect();
        return (x >= absCollX1
            && x <= absCollX2)
            && (y >= absCollY1
            && y <= absCollY2);
    }

    public void paint(Graphics graphics, int x, int y) {
        
        if (visible && dirty) {

            // The caller's clip is saved and restored because clipRect only narrows the existing
            // clip. Without the restore, later objects would be clipped to this frame.
            oldX = graphics.getClipX();
            oldY = graphics.getClipY();
            oldWidth = graphics.getClipWidth();
            oldHeight = graphics.getClipHeight();

            graphics.clipRect(xPos + x, yPos + y, frameWidth,
                    frameHeight);
            graphics.drawImage(pixels, x + xPos + xOffset,
                    y + yPos + yOffset, Graphics.LEFT | Graphics.TOP);

            graphics.setClip(oldX, oldY, oldWidth, oldHeight);
            // When dirtyDefault is false, the sprite is drawn once per change and then skipped
            // until a setter marks it dirty again.
            dirty = dirtyDefault;
        
        }
        
    }

    public void setCollisionRectangle(int x, int y, int w, int h) {
       collX = x;
       collY = y;
       collWidth = w;
       collHeight = h;
       dirty = true;
    }

    public void setFrame(int currentFrame) {
        if (!multipleImages) {
            frame = currentFrame;
            // Example with rows 3 and 16x16 frames: frame 7 is column 2, row 1, giving xOffset -32
            // and yOffset -16.
            xOffset = -(frame / rows) * frameWidth;
            yOffset = -(frame % rows) * frameHeight;
            dirty = true;
        } else {
            frame = currentFrame;
            // For example, with 12 frames per page, frame 13 is on page 1 as frame 1 of that page.
            int page = frame / framesPerPage;

            pixels = images[page];



            int frameInPage = frame % framesPerPage;

            xOffset = -(frameInPage / rows) * frameWidth;
            yOffset = -(frameInPage % rows) * frameHeight;

            dirty = true;
        }
    }

    public void setPosition(int x, int y) {
            xPos = x;
            yPos = y;
            dirty = true;
    }
}
