package morpheme;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GraphicFont : custom font handling routines
 *
 * A GraphicFont draws its letters from an image. Each letter must be
 * blockw * blockh pixels. spacex, spacey indicate the pixels between
 * letters horizontally and vertically.
 */

public class GraphicFont {

    // the blocks start at 0, which is ascii value 48 (character zero)
    // spaceX and spaceY determine the amount of space between characters
    // when drawn.
    private Image fontImage;
    private static final int GTL = Graphics.LEFT | Graphics.TOP;
    private int offset = 0; // how many extra blocks to go over before hitting the punctuation
    private byte blockw, blockh,
                 spacex, spacey;

    // punctuation characters, stored after the letter blocks
    private String punct;
    // widths per character
    // [0]..[9] are '0'..'9', [10]..[35] are 'A'..'Z',
    // then 26 lowercase blocks if the font is extended,
    // then one entry per punctuation character.
    private byte[] widths;




    /**
     * Every entry starts as sameWidths. The array has one slot past the punctuation for characters
     * the font has no block for. For example, a non-extended font with 14 punctuation characters
     * gets 36 + 0 + 14 + 1 = 51 entries. There are never fewer, as a space draws block 50.
     */
    public GraphicFont(Image newFontImage, byte newBlockW, byte newBlockH, byte newSpaceX, byte newSpaceY, boolean newExtended, String newPunct, byte sameWidths) {
        fontImage = newFontImage;
        blockw = newBlockW;
        blockh = newBlockH;
        spacex = newSpaceX;
        spacey = newSpaceY;
        // Extended fonts keep 26 lowercase blocks at 36..61, so punctuation then starts at 62.
        // Without them, lowercase letters map onto the uppercase blocks.
        if (newExtended) offset = 26;
        punct = newPunct;
        widths = new byte[Math.max(51, 36 + offset + punct.length() + 1)];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = sameWidths;
        }

    }

    /**
     * newWidths must be non-empty and no longer than the widths array, or arraycopy throws. Slots
     * past its end keep newWidths[0].
     */
    public GraphicFont(Image newFontImage, byte newBlockW, byte newBlockH, byte newSpaceX, byte newSpaceY, boolean newExtended, String newPunct, byte[] newWidths) {
        this(newFontImage, newBlockW, newBlockH, newSpaceX, newSpaceY, newExtended, newPunct, newWidths[0]);
        System.arraycopy(newWidths, 0, widths, 0, newWidths.length);
    }

    public int getHeight() { return blockh;  }

    public int stringWidth(String s) { return stringWidth(s.toCharArray()); }

    /**
     * Breaks at spaces, and each space stays at the end of the word before it. A line is extended
     * only while its width stays strictly below width, so width must be nonzero; an empty line
     * takes the next word whatever its width. The result starts at ceil(total / width) slots, e.g.
     * 250 / 100 gives 3, and grows one slot at a time. Slots left unused stay null.
     */
    public String[] splitText(String source, int width) {
        int length = stringWidth(source);
        String[] ret = new String[(length / width) + ((length % width) == 0 ? 0 : 1)];
        String construct = "";
        int constructLength = 0;
        int x = 0;
        int count = 0;
        boolean break1 = false;

        while (!break1) {
            // The +1 keeps the space in the chunk. No further space gives -1 + 1 = 0, so the last
            // chunk runs to the end of source.
            int y = source.indexOf(" ", x) + 1;
            if (y == 0) {
                y = source.length();
                break1 = true;
            }
            String chunk = source.substring(x, y);
            x = y;
            int cwid = stringWidth(chunk);
            if (cwid + constructLength < width || construct.length() == 0) {
                construct = construct + chunk;
                constructLength += cwid;
            } else {
                if (count >= ret.length) {
                    String[] ret2 = new String[ret.length + 1];
                    for (int j = 0; j < ret.length; j++) {
                        ret2[j] = ret[j];
                    }
                    ret = ret2;
                }
                ret[count++] = construct;
                construct = chunk;
                constructLength = stringWidth(construct);
            }
        }
        if (construct.length() > 0) {
            if (count >= ret.length) {
                String[] ret2 = new String[ret.length + 1];
                for (int j = 0; j < ret.length; j++) {
                    ret2[j] = ret[j];
                }
                ret = ret2;
            }
            ret[count] = construct;
            return ret;
        } else return ret;
    }

    /**
     * Spaces count 7 pixels and characters without a block count widths[0]. spacex is added
     * between characters but not after the last. Example: "AB" with widths 5 and spacex 1 gives 5
     * + 1 + 5 = 11.
     */
    public int stringWidth(char[] cs) {
        int ret = 0;
        int wl = cs.length;
        for (int i = 0; i < wl; i++) {
            char s = cs[i];
            byte c = widths[0];
            if (s == 32) {
                c = 7;
            } else if (s > 47 && s < 58) { // '0' to '9'
                c = widths[s - 48];
            } else if (s > 64 && s < 91) {
                c = widths[s - 55];
            } else if (s > 96 && s < 123) {
                // 'a' is 97, so 97 - 87 = 10. An extended font adds 26 to reach 36, the first
                // lowercase block; otherwise 'a' uses the same block as 'A'.
                c = widths[s - 87 + offset];
            } else {
                // There is no break, so a character listed twice in punct takes its later
                // position.
                for (int j = 0; j < punct.length(); j++) {
                    if (s == punct.charAt(j)) {
                        c = widths[36 + offset + j];
                    }
                }
            }
            ret += c;
            if (i < wl - 1) ret += spacex;
        }
        return ret;
    }

    /**
     * Adds 1 to the glyph width rather than spacex. A space returns 7 with no extra pixel.
     */
    public int charWidth(char t) {
        int ret = 0;
        char s = t;
        byte c = widths[0];
        if (s == 32) {
            return 7;
        }
        if (s > 47 && s < 58) { // '0' to '9'
            c = widths[s - 48];
        } else if (s > 64 && s < 91) {
            c = widths[s - 55];
        } else if (s > 96 && s < 123) {
            c = widths[s - 87 + offset];
        } else {
            for (int j = 0; j < punct.length(); j++) {
                if (s == punct.charAt(j)) {
                    c = widths[36 + offset + j];
                }
            }
        }
        ret = c + 1;
        return ret;
    }

    public void drawString(Graphics g, String s, int x, int y, int align) {
        drawChars(g, s.toCharArray(), x, y, align);        
    }

    /**
     * Only RIGHT, HCENTER and BOTTOM move the text. Any other vertical anchor draws as TOP.
     */
    public void drawChars(Graphics g, char[] cs, int x, int y, int align) {
        int x2 = x;
        int y2 = y;

        if ((align & Graphics.LEFT) != 0) {
        } else {
            int width = stringWidth(cs);
            // RIGHT moves one pixel further left than the measured width.
            if ((align & Graphics.RIGHT) == Graphics.RIGHT) x2 -= width+1;
            else if ((align & Graphics.HCENTER) == Graphics.HCENTER) x2 -= width / 2;
        }

        if ((align & Graphics.TOP) != 0) {
        } else {
            if ((align & Graphics.BOTTOM) == Graphics.BOTTOM) y2 -= blockh;
        }
        drawChars(g, cs, x2, y2);
    }

    private void drawChars(Graphics g, char[] cs, int x, int y) {        
        int wl = cs.length;
        for (int i = 0; i < wl; i++) {
            // The default index is the extra slot past the punctuation, so characters without a
            // block draw that block.
            int c = 36 + offset + punct.length();
            char s = cs[i];
            if (s == 32) {
                // A space draws block 50, which widths always holds.
                c = 50;
            } else if (s > 47 && s < 58) { // '0' to '9'
                c = s - 48;
            } else if (s > 64 && s < 91) {
                c = s - 55;
            } else if (s > 96 && s < 123) {
                c = s - 87 + offset;
            } else {
                for (int j = 0; j < punct.length(); j++) {
                    if (s == punct.charAt(j)) {
                        c = 36 + offset + j;
                    }
                }
            }
            // Blocks sit in columns of eight, filled top to bottom: index c is column c >> 3, row
            // c % 8. For example, 'A' = 10 is column 1, row 2. The image is shifted so that block
            // lands at (x, y). The clip, 2 pixels wider than the glyph, hides the neighbouring
            // blocks.
            g.setClip(x, y, widths[c] + 2, blockh);
            g.drawImage(fontImage, x - (c >> 3) * blockw,
		                   y - (c % 8) * blockh,
		                   GTL);

            int twidth = widths[c];
            // A space advances 7 pixels whatever width block 50 has.
            if (s == 32) twidth = 7;
            x += twidth + spacex;

        }
        // The clip is reset to a fixed 500x500 area, so any clip the caller had set is lost.
        g.setClip(0, 0, 500, 500);
    }

    /**
     * Draws a single character and does not report its advance. A space is clipped to 6 pixels
     * wide.
     */
    public void drawChar(Graphics g, char t, int x, int y) {
        int c = 36 + offset + punct.length();
        char s = t;
        if (s == 32) {
            c = 50;
            g.setClip(x, y, 6, blockh);
		    g.drawImage(fontImage, x - (c >> 3) * blockw,
		                           y - (c % 8) * blockh,
		                           GTL);
            g.setClip(0,0,500,500);
        } else {
            if (s > 47 && s < 58) { // '0' to '9'
                c = s - 48;
            } else if (s > 64 && s < 91) {
                c = s - 55;
            } else if (s > 96 && s < 123) {
                c = s - 87 + offset;
            } else {
                for (int j = 0; j < punct.length(); j++) {
                    if (s == punct.charAt(j)) {
                        c = 36 + offset + j;
                    }
                }
            }
            g.setClip(x, y, widths[c] + 2, blockh);
            g.drawImage(fontImage, x - (c >> 3) * blockw,
		                           y - (c % 8) * blockh,
		                           GTL);
            g.setClip(0,0,500,500);
        }
    }
}
