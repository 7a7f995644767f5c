/*
 * An on-screen letter keyboard for entering a name of up to maxLength characters, moved with
 * direction keys and confirmed with select. handleKey records the old cursor in prevRow and
 * prevCol, then moves it. When active is true, draw repaints everything. Otherwise it only erases
 * the old highlight and redraws the new highlight and the entered text, so each draw should follow
 * handleKey or select. Once the text reaches maxLength, the cursor jumps to END, and every
 * direction toggles between DEL and END until DEL removes a character.
 */
import javax.microedition.lcdui.Graphics;

public class KeyboardMenu {
    private int maxLength, rowSpacing, cellHeight;

    public String text;

    private int inputX;
    private int col, row;
    public boolean done;
    private boolean full;

    private BitmapFont font, altFont;

    private String title;


    /**
     * Rows 0–3 hold six letters each, row 4 holds Y, Z, SPC and DEL, and row 5 holds only END.
     * keyX has the same shape and gives each key's x; keyY gives each row's y.
     */
    public static final String[][] keyLabels = new String[][]{
            {"A", "B", "C", "D", "E", "F"},
            {"G", "H", "I", "J", "K", "L"},
            {"M", "N", "O", "P", "Q", "R"},
            {"S", "T", "U", "V", "W", "X"},
            {"Y", "Z", "SPC", "DEL"},
            {"END"}
    };

    public static final int[][] keyX = new int[][]{
            {20, 35, 50, 65, 80, 95},
            {20, 35, 50, 65, 80, 95},
            {20, 35, 50, 65, 80, 95},
            {20, 35, 50, 65, 80, 95},
            {12, 27, 42, 87},
            {46}
    };

    public static final int keyY[] = new int[]
            {
                    30, 45, 60, 75, 90, 105
            };

    public boolean active = true;
    public int prevCol, prevRow;

    public KeyboardMenu(BitmapFont font, BitmapFont altFont, int maxLength, String title) {
        this.font = font;
        this.altFont = altFont;
        text = "";
        this.maxLength = maxLength;
        row = 0;
        col = 0;
        rowSpacing = 8;
        // Centres a 100-pixel input field, assuming 8 pixels per character. Example: maxLength 8
        // gives (100 - 64) >> 1 = 18.
        inputX = (100 - (this.maxLength << 3)) >> 1;

        this.title = title;
    }

    public void draw(Graphics g) {
        cellHeight = font.cellHeight;

        if (row == 3 && col > 1) {
            rowSpacing = 20;
        } else {
            rowSpacing = 8;
        }

        if (active) {
            g.setColor(0x044ba4);
            g.fillRect(0, 0, 176, 208);

            font.drawString(g, title, 4, 1, Graphics.LEFT | Graphics.TOP);

            g.setColor(0xfe04fe);

            // The highlight bar starts one pixel left of the label and is one pixel wider than its
            // measured width.
            g.fillRect(keyX[row][col] - 1, keyY[row], font.getStringWidth(keyLabels[row][col]) + 1, font.cellHeight);
            for (int j = 0; j < keyX.length; j++) {
                for (int i = 0; i < keyX[j].length; i++) {
                    font.drawString(g, keyLabels[j][i], keyX[j][i], keyY[j], Graphics.LEFT | Graphics.TOP);
                }
            }
            // Later calls take the partial repaint path until reset sets active again.
            active = false;

        } else {
            g.setColor(0x044ba4);

            // Paints over the previous highlight and the input field in the background colour
            // before they are redrawn.
            g.fillRect(keyX[prevRow][prevCol] - 1, keyY[prevRow],
                    font.getStringWidth(keyLabels[prevRow][prevCol]) + 1, font.cellHeight);
            g.fillRect(inputX, 16, 100, font.cellHeight);

            font.drawString(g, keyLabels[prevRow][prevCol], keyX[prevRow][prevCol], keyY[prevRow], Graphics.LEFT | Graphics.TOP);


            g.setColor(0xfe04fe);

            g.fillRect(keyX[row][col] - 1, keyY[row], font.getStringWidth(keyLabels[row][col]) + 1, font.cellHeight);

            font.drawString(g, keyLabels[row][col], keyX[row][col], keyY[row], Graphics.LEFT | Graphics.TOP);

            if (text.length() > 0) {
                font.drawString(g, text, inputX, 16, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    public void handleKey(byte key) {
        prevCol = col;
        prevRow = row;

        // Key codes are 0 up, 1 down, 2 left and 3 right. Any other code only records the current
        // position as previous.
        switch (key) {
            case 0:
                moveUp();
                break;
            case 1:
                moveDown();
                break;
            case 2:
                moveLeft();
                break;
            case 3:
                moveRight();
                break;
        }

        onMoved(key);
    }

    private void moveUp() {
        if (full) {
            toggleFooter();
        } else if (--row == -1) {
            row = 5;
            col = 0;
        }
    }

    private void moveDown() {
        if (full) {
            toggleFooter();
        } else {
            if (++row == 6) {
                row = 0;
            }

            // Row 4 has only four keys, so a column past DEL is pulled back to it. Row 5 always
            // uses column 0, and wrapping from there to row 0 keeps that 0.
            if (row == 4 && col > 3) {
                col = 3;
            }

            if (row == 5) {
                col = 0;
            }
        }
    }

    private void toggleFooter() {
        // Switches between DEL (row 4, column 3) and END (row 5, column 0).
        if (row == 5) {
            row = 4;
            col = 3;
        } else {
            row = 5;
            col = 0;
        }
    }

    private void moveRight() {
        if (full) {
            toggleFooter();
        } else {
            // Row 5 has a single key, so right does nothing there. Row 4 wraps after column 3.
            if (row < 5) {
                col++;
                if (row < 4) {
                    if (col == 6) {
                        col = 0;
                    }
                } else if (row == 4) {
                    if (col > 3) {
                        col = 0;
                    }
                }

            }
        }
    }

    private void moveLeft() {
        if (full) {
            toggleFooter();
        } else {
            if (row < 4) {
                if (--col == -1) {
                    col = 5;
                }

            } else if (row == 4) {
                if (--col == -1) {
                    col = 3;
                }
            }
        }
    }

    private void onMoved(byte key) {

    }

    /**
     * Clears the text, the done and full flags and the cursor before a new name entry, and forces
     * a full redraw.
     */
    public void reset() {
        text = "";
        done = false;
        full = false;
        row = 0;
        col = 0;
        active = true;
    }

    public void select() {
        // Rows 0–3 and Y or Z append their label, SPC appends a space, DEL removes the last
        // character and leaves full mode, and END sets done. DEL on empty text does nothing.
        if (row < 4 || (row == 4 && col < 2)) {
            text += keyLabels[row][col];
            checkFull();

        } else if (row == 5 && col == 0) {
            done = true;

        } else {
            if (row == 4) {
                if (col == 3) {
                    if (text.length() > 0) {
                        text = text.substring(0, text.length() - 1);
                        full = false;
                    }

                } else if (col == 2) {
                    text += " ";
                    checkFull();
                }
            }
        }
    }

    private void checkFull() {
        // Equality is enough because each select adds at most one character, and full mode keeps
        // the cursor off the adding keys. The jump to END records the old position so the next
        // partial draw erases its highlight.
        if (text.length() == maxLength) {
            full = true;
            prevCol = col;
            prevRow = row;
            col = 0;
            row = 5;
        }
    }
}
