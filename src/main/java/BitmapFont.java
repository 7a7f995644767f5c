/*
 * Draws, measures and word-wraps text using a font image of fixed-size glyph cells and a table of
 * glyph widths. Each character maps to one slot number. Digits take slots 0–9 and capitals take
 * 10–35. Lowercase shares the capital slots, or takes 36–61 when sameCase is set, and extraChars
 * follow after those. The same slot indexes both widths and the image cell. drawString and
 * drawChars turn the anchor into a top-left point. drawGlyphs then clips to each glyph in turn and
 * draws the whole image shifted so that glyph's cell lands at the pen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {

    private Image image;
    /**
     * Either 0 or 26. It is added to the lowercase and extra-character slots, which pushes both
     * past a separate lowercase block when sameCase is set.
     */
    private int caseOffset = 0;
    private byte cellWidth;
    public byte cellHeight;
    private byte spacing, ascent;
    private String extraChars;
    private byte[] widths;

    public BitmapFont(Image image, byte cellWidth, byte cellHeight, byte spacing, byte ascent, boolean sameCase, String extraChars, byte width) {

        this.image = image;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.spacing = spacing;
        this.ascent = ascent;
        if (sameCase) {
            caseOffset = 26;
        }
        this.extraChars = extraChars;


        // One width per slot, and at least 51, as a space draws slot 50. Example: sameCase false,
        // extraChars ".!" gives 36 + 0 + 2 + 1 = 39 slots, so 51 entries.
        widths = new byte[Math.max(51, 36 + caseOffset + extraChars.length() + 1)];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = width;
        }
    }

    public BitmapFont(Image image, byte cellWidth, byte cellHeight, byte spacing, byte ascent, boolean sameCase, String extraChars, byte[] widths) {
        // Every slot is first filled with widths[0], then the given widths overwrite the leading
        // slots. The array must be non-empty and no longer than the table built by the other
        // constructor, or these lines throw.
        this(image, cellWidth, cellHeight, spacing, ascent, sameCase, extraChars, widths[0]);
        System.arraycopy(widths, 0, this.widths, 0, widths.length);
    }

    public int getStringWidth(String s) {
        return getCharsWidth(s.toCharArray());
    }

    /**
     * Splits text at spaces into lines narrower than maxWidth. Each word keeps its trailing space,
     * so every line except the last ends with a space. maxWidth must not be zero.
     */
    public String[] wrap(String text, int maxWidth)
    {
        int textWidth = getStringWidth(text);

        // The starting size is the total width divided by maxWidth, rounded up; for example, width
        // 31 and maxWidth 20 give 2. The array grows by one entry whenever another line is needed,
        // and unused entries stay null.
        String[] textLines = new String[textWidth / maxWidth + ((textWidth % maxWidth == 0) ? 0 : 1)];

        String s = "";
        int i = 0, n = 0;
        int j = 0, k = 0;
        int textLineWidth = 0;
        while (k == 0) {

            // j becomes one past the next space, so the word includes that space. When indexOf
            // returns -1, j becomes 0, which takes the rest of the text as the last word and ends
            // the loop.
            j = text.indexOf(" ", n);
            ++j;

            if (j == 0) {
                j = text.length();
                k = 1;
            }

            String word = text.substring(n, j);

            n = j;

            int wordWidth = getStringWidth(word);

            // The test is strict, so a line that would be exactly maxWidth wide is wrapped. An
            // empty line takes the word whatever its width.
            if (wordWidth + textLineWidth < maxWidth || s.length() == 0) {
                textLineWidth += wordWidth;
                s += word;

            } else {
                if (i < textLines.length) {
                    textLines[i++] = s;

                } else {
                    String[] newLines = new String[textLines.length + 1];
                    for (int l = 0; l < textLines.length; l++) {
                        newLines[l] = textLines[l];
                    }
                    textLines = newLines;

                    textLines[i++] = s;
                }
                // The word that did not fit opens the next line. Example: letters are 5 wide,
                // spacing is 1, a space is 7 and maxWidth is 20. "AB " measures 19 and fits, but
                // "CD" would bring the line to 30, so "AB " is stored and "CD" starts line two.
                s = word;
                textLineWidth = getStringWidth(s);
            }

        }

        // Stores the line still being built. Empty text leaves s empty and returns a zero-length
        // array.
        if (s.length() > 0) {
            if (i >= textLines.length) {
                String[] newLines = new String[textLines.length + 1];
                for (int l = 0; l < textLines.length; l++) {
                    newLines[l] = textLines[l];
                }
                textLines = newLines;
            }
            textLines[i++] = s;
        }

        return textLines;
    }

    /**
     * Adds each glyph's width plus spacing between neighbours, but not after the last glyph;
     * characters with no slot count as widths[0]. Example: "AB" with widths 5 and 6 and spacing 1
     * gives 12.
     */
    public int getCharsWidth(char[] chars) {
        int width = 0;
        int charsLength = chars.length;
        int charWidth;
        char ch;

        for (int i = 0; i < charsLength; i++) {
            ch = chars[i];
            charWidth = widths[0];

            if (ch == 32) {
                charWidth = 7;
            } else if (ch > '/' && ch < ':') {
                charWidth = widths[ch - '0'];
            } else if (ch > '@' && ch < '[') {
                charWidth = widths[ch - 'A' + 10];
            } else if (ch > '`' && ch < '{') {
                charWidth = widths[ch - 'a' + 10 + caseOffset];
            } else {
                // If a character appears twice in extraChars, the later slot wins.
                for (int n = 0; n < extraChars.length(); n++) {
                    if (ch == extraChars.charAt(n)) {
                        charWidth = widths[36 + caseOffset + n];
                    }
                }
            }

            width += charWidth;
            if (i < charsLength - 1) {
                width += spacing;
            }
        }

        return width;
    }

    /**
     * Returns the glyph width plus one, except that a space returns 7 with nothing added.
     */
    public int getCharWidth(char c) {
        char ch = c;
        int charWidth = widths[0];

        if (ch == 32) {
            return 7;
        } else if (ch > '/' && ch < ':') {
            charWidth = widths[ch - '0'];
        } else if (ch > '@' && ch < '[') {
            charWidth = widths[ch - 'A' + 10];
        } else if (ch > '`' && ch < '{') {
            charWidth = widths[ch - 'a' + 10 + caseOffset];
        } else {
            for (int n = 0; n < extraChars.length(); n++) {
                if (ch == extraChars.charAt(n)) {
                    charWidth = widths[36 + caseOffset + n];
                }
            }
        }

        return charWidth + 1;
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawChars(g, s.toCharArray(), x, y, anchor);
    }

    /**
     * Only LEFT skips measuring. RIGHT moves the start left by the full width plus one, and
     * HCENTER moves it left by half the width. Vertically only BOTTOM has an effect, raising the
     * text by one cell height; otherwise y is the top.
     */
    public void drawChars(Graphics g, char[] chars, int x, int y, int anchor) {
        int xx = x, yy = y;

        if ((anchor & Graphics.LEFT) == 0)
        {
            int w = getCharsWidth(chars);

            if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                xx -= (w + 1);
            } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                xx -= w / 2;
            }
        }

        if ((anchor & Graphics.TOP) == 0)
        {
            if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
                yy -= cellHeight;
            }
        }

        drawGlyphs(g, chars, xx, yy);
    }

    // glyphs are laid out in columns of 8 cells in the font image
    private void drawGlyphs(Graphics g, char[] chars, int x, int y) {
        int charsLength = chars.length;
        char ch;
        int charIndex = 0;

        for (int i = 0; i < charsLength; i++) {
            // This default slot, one past the extra characters, is used for characters with no
            // mapping. A space always uses slot 50, which the table's minimum length of 51 covers.
            charIndex = 36 + caseOffset + extraChars.length();
            ch = chars[i];

            if (ch == ' ') {
                charIndex = 50;
            } else if (ch > '/' && ch < ':') {
                charIndex = ch - '0';
            } else if (ch > '@' && ch < '[') {
                charIndex = ch - 'A' + 10;
            } else if (ch > '`' && ch < '{') {
                charIndex = ch - 'a' + 10 + caseOffset;
            } else {
                for (int n = 0; n < extraChars.length(); n++) {
                    if (ch == extraChars.charAt(n)) {
                        charIndex = 36 + caseOffset + n;
                    }
                }
            }

            int clipW = widths[charIndex] + 2;

            g.setClip(x, y, clipW, cellHeight);

            // Slot >> 3 picks the image column and slot % 8 picks the row. Example: slot 13 is
            // column 1, row 5, so the image is drawn one cellWidth left and 5 cell heights up from
            // the pen.
            g.drawImage(image,
                    x - (charIndex >> 3) * cellWidth,
                    y - (charIndex % 8) * cellHeight,
                    Graphics.TOP | Graphics.LEFT);

            int w = widths[charIndex];

            if (ch == ' ') {
                w = 7;
            }

            // The pen advances by the glyph width (7 for a space) plus spacing. The clip above is
            // two pixels wider than the glyph.
            x += w + spacing;
        }

        // Afterwards the clip is a fixed 500 by 500 rectangle at the origin, not the clip that was
        // in force before the call.
        g.setClip(0, 0, 500, 500);
    }

    /**
     * Draws one glyph with x, y as its top-left and no anchor handling. A space uses a 6-pixel
     * clip over slot 50 instead of its table width.
     */
    public void drawChar(Graphics g, char c, int x, int y) {
        int charIndex = 36 + caseOffset + extraChars.length();
        char ch = c;
        if (ch == ' ') {
            charIndex = 50;

            int clipW = 6;

            g.setClip(x, y, clipW, cellHeight);

            g.drawImage(image,
                    x - (charIndex >> 3) * cellWidth,
                    y - (charIndex % 8) * cellHeight,
                    Graphics.TOP | Graphics.LEFT);

            g.setClip(0, 0, 500, 500);
        } else {
            if (ch > '/' && ch < ':') {
                charIndex = ch - '0';
            } else if (ch > '@' && ch < '[') {
                charIndex = ch - 'A' + 10;
            } else if (ch > '`' && ch < '{') {
                charIndex = ch - 'a' + 10 + caseOffset;
            } else {
                for (int n = 0; n < extraChars.length(); n++) {
                    if (ch == extraChars.charAt(n)) {
                        charIndex = 36 + caseOffset + n;
                    }
                }
            }

            int clipW = widths[charIndex] + 2;

            g.setClip(x, y, clipW, cellHeight);

            g.drawImage(image,
                    x - (charIndex >> 3) * cellWidth,
                    y - (charIndex % 8) * cellHeight,
                    Graphics.TOP | Graphics.LEFT);

            g.setClip(0, 0, 500, 500);
        }
    }
}
