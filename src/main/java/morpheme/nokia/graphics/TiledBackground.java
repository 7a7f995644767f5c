/*
 * Draws a grid map of tiles cut from a vertical strip image. The constructor slices the strip into
 * one image per tile. If store is set, it also renders the whole map once into an off-screen image
 * that paint copies in a single draw; otherwise paint redraws every tile on each call.
 * setPositionInMap sets the scroll offset that paint applies negatively. setTile and setMap keep
 * the off-screen copy in step with the map.
 */
package morpheme.nokia.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledBackground extends GraphicObject {

    private int tileWidth;
    private int tileHeight;
    private byte[] map;
    private int widthInTiles;
    private int heightInTiles;
    private Image[] tilePixels;
    private Image backgroundImage;
    private int xPos;
    private int yPos;
    private Graphics backgroundGraphics;
    private boolean storeOffscreen;

    public TiledBackground(Image image, int tileWidt, int tileHeigh, byte[] m, int widthInTile, int heightInTile, boolean store) throws IllegalArgumentException {

        // Create Image[] tilePixels from image

        int noOfTiles = image.getHeight() / tileHeigh; // Assume width for all tiles are the same

        // Only whole bands count: a 100-pixel-high strip with 16-pixel tiles gives 6 tiles.
        // Drawing the strip at -i times the tile height into a tile-sized image leaves just band
        // i.
        tilePixels = new Image[noOfTiles];
        for (int i = 0; i < noOfTiles; i++) {
            tilePixels[i] = Image.createImage(tileWidt, tileHeigh);
            Graphics g = tilePixels[i].getGraphics();
            g.setClip(0, 0, tileWidt, tileHeigh);
            g.drawImage(image, 0, (-i * tileHeigh), Graphics.LEFT | Graphics.TOP);
        }

        map = null;

        // Tile size is read back from the first tile, so the strip must hold at least one full
        // tile.
        tileWidth = tilePixels[0].getWidth();
        tileHeight = tilePixels[0].getHeight();

        heightInTiles = heightInTile;
        widthInTiles = widthInTile;

        map = m;

        storeOffscreen = store;
        
        if (storeOffscreen) {
            // The buffer covers the whole map, so its memory grows with the map's width times its
            // height.
            backgroundImage = Image.createImage(tileWidth * widthInTiles, tileHeight * heightInTiles);

            backgroundGraphics = backgroundImage.getGraphics();

            createTiledBackground(backgroundGraphics, 0, 0);
        }
    }

    /**
     * The map is row-major, widthInTiles wide. For example, at x 2, y 1 in a 10-wide map, index 12
     * is read, and an entry of 5 draws tile 2 at pixel (2*tileWidth, tileHeight). An out-of-range
     * entry throws partway through, leaving earlier tiles already drawn.
     */
    private void createTiledBackground(Graphics g, int xPos, int yPos) throws IllegalArgumentException {
        for (int x = 0; x < widthInTiles; x++) {
            for (int y = 0; y < heightInTiles; y++) {
                // map entries are tile ids offset by 3
                int extracttiles = map[x + y * widthInTiles] - 3;

                if (extracttiles >= 0 && extracttiles < tilePixels.length) {
                    g.drawImage(tilePixels[extracttiles], (xPos + (x * tileWidth)), (yPos + (y * tileHeight)), Graphics.LEFT | Graphics.TOP);
                } else {
                    throw new IllegalArgumentException("You've tried to create a Tiledbackground with invalid tiles. \n invalid id = " + extracttiles + " at " + x + "," + y);
                }
            }
        }
    }

    public Image getbackgroundImage() {
        return backgroundImage;
    }

    /**
     * The xPos and yPos arguments are not used here; only the offset stored by setPositionInMap
     * moves the map.
     */
    public void paint(Graphics graphics, int xPos, int yPos) {
        if (visible) {
            if (storeOffscreen) {
                graphics.drawImage(backgroundImage, -this.xPos, -this.yPos, Graphics.LEFT | Graphics.TOP);
            } else {
                createTiledBackground(graphics, -this.xPos, -this.yPos);
            }
        }
    }

    public void setPositionInMap(int x, int y) {
        xPos = x;
        yPos = y;
    }

    public byte[] getMap() {
        return map;
    }

    public int getMapHeight() {
        return heightInTiles;
    }

    public int getMapWidth() {
        return widthInTiles;
    }

    public void setTile(int x, int y, byte tileID) {
        setTile(x + y * widthInTiles, tileID);
    }

    /**
     * Only the changed cell is redrawn into the buffer. tileID must be at least 3 and refer to an
     * existing tile. Without storeOffscreen, the new value simply takes effect on the next paint.
     */
    public void setTile(int pos, byte tileID) {
        map[pos] = tileID;
        if (storeOffscreen) {
            int x = pos % widthInTiles;
            int y = pos / widthInTiles;

            // tileID is a map entry, so the tile id offset by 3, as in createTiledBackground.
            backgroundGraphics.drawImage(tilePixels[tileID - 3],
                    (x * tileWidth),
                    (y * tileHeight),
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Only arrays of the same length are accepted. The new array replaces the old one rather than
     * being copied, and the buffer is fully redrawn from it.
     */
    public void setMap(byte[] newMap) {
        if (newMap.length != map.length) {
            throw new IllegalArgumentException("Dynamic Map Size Change Currently Unsupported");
        } else {
            map = newMap;
            if (storeOffscreen) {
                createTiledBackground(backgroundGraphics, 0, 0);
            }
        }
    }
}
