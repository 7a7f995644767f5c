/*
 * An on-screen letter grid for typing a short string. moveCursor moves a highlighted cell,
 * wrapping at row ends. fire acts on the highlighted cell: it appends a letter or space, deletes
 * the last character, or marks entry complete. paint draws the whole grid when needsFullRepaint is
 * set; otherwise it only unhighlights the previous cell, highlights the current one and redraws
 * the typed text. Callers therefore pair each moveCursor or fire with a paint, then read
 * isComplete and getText, and call reset to start over.
 */
package morpheme;

import javax.microedition.lcdui.Graphics;

public class TextEntryCanvas{
	
	private int width, height, textOffsetX, length;
	private int cursorX, cursorY;
	private boolean complete, maxLengthReached;
	private String titleText;
	private GraphicFont font, inverseFont;
	private String text;
	
	public static final byte UP = 0;
	public static final byte DOWN = 1;
	public static final byte LEFT = 2;
	public static final byte RIGHT = 3;

	/**
	 * Grid labels indexed [row][column]; rows have 10, 10, 7 and 2 cells, and xLookups mirrors
	 * this shape so both share one cursor index.
	 */
	public static final String[][] textLookup = {
						{"A","B","C","D","E","F","G","H","I","J"},
									{"K","L","M","N","O","P","Q","R","S","T"},
												{"U","V","W","X","Y","Z","SPC"},
															{"DEL","END"}
												};


	public static final int[][] xLookups = {	{5,14,23,31,40,49,58,67,76,85},
						{5,14,23,31,40,49,58,67,76,85},
								{5,14,23,31,40,49,67},
									{14,58}};


	public static final int[] yLookups = {26,35,44,53,62};
	public int oldCursorX, oldCursorY;
	public boolean needsFullRepaint = true;
	
    public TextEntryCanvas(GraphicFont font, GraphicFont inverseFont, int maxChars, String text)  {

		this.font = font;
		this.inverseFont = inverseFont;
    	this.text = "";
    	length = maxChars;
    	cursorY = 0;
    	cursorX = 0;
      	width = 8;
      	// Centres a field of 8 pixels per character inside 100 pixels; for example, 10 characters
      	// give (100 - 80) >> 1 = 10.
      	textOffsetX = (100 - (length << 3)) >> 1; 
      	titleText = text;
    }
    
	public void paint(Graphics g) {
		
		height = font.getHeight();
		
		if ((cursorY == 3) && (cursorX > 1)) {
			width = 20;
		} else {
			width = 8;
		}

	
		// Clears the screen, draws the title, paints the highlight before the labels so the label
		// sits on top, then returns without drawing the typed text.
		if (needsFullRepaint) {
			g.setColor(0x044BA4);
			g.fillRect(0,0,176,208);
			
			font.drawString(g,titleText, 50,1,17);
			g.setColor(0xFE04FE);
			g.fillRect(xLookups[cursorY][cursorX]-1,yLookups[cursorY],font.stringWidth(textLookup[cursorY][cursorX])+2, font.getHeight());
			for (int i = 0; i < xLookups.length; i++)
				for (int j = 0; j < xLookups[i].length; j++) {
					font.drawString(g,textLookup[i][j],xLookups[i][j],yLookups[i],20);
				}
			needsFullRepaint = false;
			return;
		} 

		
		// The old cell is erased before the new one is highlighted, so when both are the same cell
		// the highlight wins. The text strip at y 16 is cleared so that a deleted character
		// disappears.
		g.setColor(0x044BA4);
		g.fillRect(xLookups[oldCursorY][oldCursorX]-1,yLookups[oldCursorY], font.stringWidth(textLookup[oldCursorY][oldCursorX])+2, font.getHeight() );
		g.fillRect(textOffsetX,16,100,font.getHeight()); 
		font.drawString(g,textLookup[oldCursorY][oldCursorX],xLookups[oldCursorY][oldCursorX],yLookups[oldCursorY],20);
		

		g.setColor(0xFE04FE);
		g.fillRect(xLookups[cursorY][cursorX]-1,yLookups[cursorY],font.stringWidth(textLookup[cursorY][cursorX])+2, font.getHeight() );

		font.drawString(g,textLookup[cursorY][cursorX],xLookups[cursorY][cursorX],yLookups[cursorY],20);

		if (text.length()>0)
			font.drawString(g, text, textOffsetX,16,20);
		
	}


    public void moveCursor(byte direction){

		// Saved before moving so the next paint knows which cell to unhighlight.
		oldCursorX = cursorX;
		oldCursorY = cursorY;

	    switch (direction) {
	        case UP: cursorUp(); break;
			case DOWN: cursorDown(); break;
			case LEFT: cursorLeft(); break;
			case RIGHT: cursorRight(); break;

	    }
	    
	    checkCursor(direction);
	    
    }

	private void cursorUp() {

		// Once the text is full, every direction only toggles between DEL and END.
		if (maxLengthReached) {
			doMaxLengthReachedToggle();
	    } else {
			cursorY--;
			if (cursorY == -1) {
				// Wrapping upward from the top row lands on DEL rather than keeping the column.
				cursorY = 3;
				cursorX = 0;
			}
		}
	}

	private void cursorDown() {

		if (maxLengthReached) {
			doMaxLengthReachedToggle();
		} else {
			cursorY++;
			if (cursorY == 4)
		    	cursorY = 0;

			// Row 2 has only 7 cells, so a column past 6 clamps to SPC; for example, J at column 9
			// moves down to SPC.
			if (cursorY == 2)
				if (cursorX > 6)
					cursorX = 6;


			// Row 3 has only DEL and END, so entering it always selects DEL.
			if (cursorY == 3) cursorX = 0;
		}
	}
	
	
	/**
	 * Keeps the cursor on row 3 and swaps DEL (column 0) with END (column 1).
	 */
	private void doMaxLengthReachedToggle(){
		if (cursorX == 0) {	
			cursorY = 3;
			cursorX = 1;
			return;
		} else {
			cursorY = 3;
			cursorX = 0;
			return;
		}
	}

	private void cursorRight() {

		if (maxLengthReached) {
			doMaxLengthReachedToggle();
	    } else {
			cursorX++;
			// Wraps to column 0 past each row's last cell: 10, 7 and 2 cells for the rows in turn.
			if ((cursorY < 2) && (cursorX == 10))
				cursorX = 0;
			else if ((cursorY == 2) && (cursorX == 7))
				cursorX = 0;
			else if ((cursorY == 3) && (cursorX == 2))
				cursorX = 0;
		}
	}

	private void cursorLeft() {
		if (maxLengthReached) {
			doMaxLengthReachedToggle();
	    } else {
			cursorX--;
			// Wraps to the row's last index: 9, 6 or 1.
			if (cursorX == -1) {
				if (cursorY < 2)
					cursorX = 9;
				else if (cursorY == 2)
					cursorX = 6;
				else if (cursorY == 3)
					cursorX = 1;
			}
		}
	}
	
	private void checkCursor(byte direction) {
	}

	public void fire() {

		// Rows 0 and 1 plus the first six cells of row 2 are letters, and each appends its label.
		if ((cursorY < 2) || ((cursorY == 2) && (cursorX < 6))) {
			text += textLookup[cursorY][cursorX];
			checkMaxLength();
		} else if ((cursorY == 3) && (cursorX == 1)) {
			complete = true;
			return;
		} else if ((cursorY == 3) && (cursorX == 0)) {
			// Deleting from empty text does nothing. A successful delete frees the cursor from the
			// DEL/END lock.
			if (text.length() > 0) {
				text = text.substring(0,text.length()-1);
				maxLengthReached = false;
			}
			return;
		}  else if ((cursorY == 2) && (cursorX == 6)) {
				text = text + " ";
				checkMaxLength();
		}
	}
	
	/**
	 * When the text exactly reaches maxChars, the cursor is forced onto END and its previous cell
	 * is recorded so paint erases that highlight.
	 */
	private void checkMaxLength() {
		
		if (text.length() == length) {
			maxLengthReached = true;
			oldCursorX = cursorX;
			oldCursorY = cursorY;
			cursorX = 1;
			cursorY = 3;
		}
	}
	
	/**
	 * Restores the constructor state and forces the next paint to redraw the whole grid.
	 */
	public void reset() {
System.out.println("RESET");
		maxLengthReached = false;
		oldCursorX = 0;
		oldCursorY = 0;
		cursorY = 0;
		cursorX = 0;
		text = "";
		complete = false;
		needsFullRepaint = true;
	}
	
	public String getText() {
		return text;
	}
	
	public boolean isComplete() {
		return complete;
	}
	
}
