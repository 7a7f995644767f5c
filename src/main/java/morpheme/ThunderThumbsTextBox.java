/*
 * A framed message box with an icon in its top-right corner that types its text out one character
 * per paint. setMessage word-wraps the message so the first lines are narrowed beside the icon,
 * then splits the lines into pages. paint draws the frame once per page, then either types the
 * next character or, after a key press, draws the whole page at once. processKey first finishes
 * the current page; once the page is finished it moves to the next page, or hides the box after
 * the last. The flags renderingBox, renderingPage and renderRestOfPage carry this state between
 * paint and processKey.
 */
package morpheme;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ThunderThumbsTextBox {
	
	public static final int 	BLACK = 0x000000;
	public static final int 	WHITE = 0xFFFFFF;
	public static final int 	GREY = 0x8C8C8C;
	public static final int 	BLUE = 0x4CAAF4;
	public static final int 	DARKBLUE = 0x4282C9;
	public static final int 	LIGHTBLUE = 0x9CD6FC;

	/**
	 * Typing cursor: pixel position, line and character within the current page.
	 */
	private int currX,currY,currRenderLine,currRenderPage,currCharacter;
	public	boolean renderingBox, renderingPage, renderRestOfPage;
	private char[] currentLineChars;
	private Vector currentPageStrings;
	public GraphicFont font;
	public int lineHeight;
	Vector textPages;
	int currentPage;
	String currentMessage;
	private Image iconImage;
	public boolean visible;
	public int totalLines, longLines, shortLines, shortLineWidth, longLineWidth;
	public String newline = "\n";
	public int x, y, width, height, xIndent = 1,yIndent = 2;

    static void DEBUG(String s)
    {
        DEBUG(s);
    }
 
	public ThunderThumbsTextBox(GraphicFont font, int x, int y, int width, int height, Image icon){
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		iconImage = icon;
		// setFont reads iconImage, so the icon must be assigned before this call.
		this.setFont(font);
	}

	public void setFont(GraphicFont font) {
		
		this.font = font;
		this.lineHeight = this.font.getHeight();
		// Usable height leaves 4 pixels of border plus the indent above and below. For example,
		// height 60, yIndent 2 and lineHeight 10 give 52 pixels, hence 5 lines.
		int heightToUse = height - 4 - (yIndent * 2);
		
		this.totalLines = heightToUse / lineHeight;
		// With a 16-pixel icon and 10-pixel lines, 16 / 10 = 1 with a remainder, so 2 short lines.
		shortLines = iconImage.getHeight() / lineHeight;

		if ((iconImage.getHeight() % lineHeight) != 0) 
			shortLines++; // lines beside the icon are rounded up to cover its full height
	
		// For example, width 100, xIndent 1 and a 20-pixel-wide icon give 100 - 4 - 2 - 20 = 74
		// for short lines and 94 for long ones.
		shortLineWidth = width - 4 - (xIndent * 2) - iconImage.getWidth(); 
		longLines = (heightToUse - (lineHeight * shortLines)) / lineHeight;
		longLineWidth = width - 4 - (xIndent * 2); 
	}
	
	public void setMessage(String message){

		// Lines per page uses the same usable height as totalLines, so a page fills the box.
		textPages = getPages(getLines(message), (height - 4 - (yIndent * 2)) / (lineHeight));
	
		this.currentMessage = message;
        this.currentPage = 0;
        this.currRenderLine = 0;
        this.currRenderPage = 0;
        this.currCharacter = 0;
        // Starts typing page 0 from its first character and asks paint to draw the frame.
        renderingPage = true;
        renderRestOfPage = false;
        renderingBox = true;
	}

	public String getMessage() {
		return currentMessage;
	}
	
	public void nextPage(){
		currentPage++;
        // Clamps at the last page. The page is typed out again from its first character.
        if (currentPage == textPages.size()) currentPage = textPages.size() - 1;
        currRenderLine = 0;
        currCharacter = 0;
        renderingPage = true;
        renderingBox = true;
	}
	
	public void previousPage(){
		currentPage--;
        // Clamps at the first page. As in nextPage, the page is typed out again.
        if (currentPage < 0) currentPage = 0;
        currRenderLine = 0;
        currCharacter = 0;
        renderingPage = true;
        renderingBox = true;
	}
	
	public boolean hasMorePages() { 
		return ((currentPage < textPages.size() - 1)); 
	}

	public boolean hasPreviousPages() { 
		return ((currentPage > 0));
	}
	
	public void paint(Graphics g){

		if (!visible) return;

		if (textPages == null || textPages.size() == 0) return;
	
		Vector lines = (Vector)textPages.elementAt(currentPage);

		int totalHeight;

        // The box shrinks to fit the page's lines but stays tall enough for the icon and never
        // exceeds height. For example, 3 lines of 10 give 30 + 4 + 4 = 38.
        totalHeight = lines.size() * lineHeight + 4 + (yIndent * 2);
        
        if (totalHeight < (iconImage.getHeight() + 4 + (yIndent * 2)))
        	totalHeight = iconImage.getHeight() + 4 + (yIndent * 2);
        	
        if (totalHeight > height) totalHeight = height;
		
		if (renderingBox) {
			drawBox(g, x, y, width, totalHeight);
			renderingBox = false;
		}
		
        // Init render variables
        if ((currRenderLine == 0) && (currCharacter == 0)) {
            currX = x + 3 + xIndent;
            currY = y + 3 + yIndent;
            currentPageStrings = ((Vector)textPages.elementAt(currentPage));
            currentLineChars = ((String)currentPageStrings.elementAt(0)).toCharArray();
        }
		
		// render character by character, one per paint call
			if (renderingPage && !renderRestOfPage ) {
		  	
				// Each paint draws a single character. A space advances one extra pixel.
				font.drawChar(g, currentLineChars[currCharacter], currX, currY);
				currX += font.charWidth(currentLineChars[currCharacter]);
				if (currentLineChars[currCharacter] == ' ') currX++;
					
				currCharacter ++;		

				// Stops one short of the line length, so the trailing space that getLines leaves
				// on every line is never drawn.
				if (currCharacter >= (currentLineChars.length - 1)){
					currCharacter = 0;
					currRenderLine ++;
					currX = x + 3 + xIndent;
					currY += lineHeight;
					// After the page's last line, typing stops and "..." is drawn if another page
					// follows.
					if (currRenderLine >= currentPageStrings.size()) {
                  		currRenderLine = 0;
                  		renderingPage = false;
                  		if (hasMorePages()) {
                  			font.drawString(g,"...", x + width - 4, y+ totalHeight - 4, Graphics.RIGHT | Graphics.BOTTOM);
                  			}
					}

					else{
						currentLineChars = ((String)currentPageStrings.elementAt(currRenderLine)).toCharArray();
					}	
				
				}
		}
		
		

        // Draws every line of the page in one pass over whatever was already typed, then ends
        // typing for this page.
        if (renderRestOfPage) {
        	if (hasMorePages()) {
        		font.drawString(g,"...", x + width - 4, y + totalHeight - 4, Graphics.RIGHT | Graphics.BOTTOM);
        	}
            for(int q=0;q<lines.size();q++) {
            	font.drawString(g,(String)lines.elementAt(q),x + 3 + xIndent, y + 3 + yIndent + (q * lineHeight), Graphics.LEFT | Graphics.TOP);
        	}
   	        renderRestOfPage = false;
        	renderingPage = false;
   	    }	

	}

	public boolean processKey(int key){

        // These two key codes are ignored and report false.
        if (key == -6 || key == -7){
            return false;
        }        
        if (!renderingPage){
        	if (hasMorePages()) {
	            nextPage();
    	        return true;
        	} 
        	else {
    	        this.setVisible(false);
        	    return true;
        	}	
        }
        else{
            // A key pressed mid-page does not turn the page; it makes the next paint show the full
            // page, and returns false.
            renderRestOfPage = true;
            renderingPage=false;
        }

        return false;
    }

	private Vector getLines(String text){
		
		int spaceIndex = 0, localLongLineWidth = shortLineWidth, iLine = 0, 
			longLineCycle = shortLines + longLines ;
		String currword = "", currphrase = "";
		// The appended space guarantees the last word is followed by a space and so gets
		// extracted.
		String tempString = text + " ";
		Vector lines = new Vector();
			
		while(spaceIndex != -1){
			
			spaceIndex = tempString.indexOf(" ");

			if (spaceIndex != -1) {
				currword = tempString.substring(0,spaceIndex);
				
				if (spaceIndex != tempString.length()) 
					tempString = tempString.substring(spaceIndex + 1, tempString.length());
		
				// A newline counts only when it stands as its own space-separated word. It ends
				// the line without advancing the width cycle. An empty line is stored as a single
				// space: every line ends with one, and paint types at least its first character.
				if (currword.equals(newline)) {
					lines.addElement(currphrase.length() == 0 ? " " : currphrase);
	    			currphrase = "";	
	    			
				} else if (font.stringWidth(currword + " " + currphrase) < localLongLineWidth) {
	    			currphrase += currword + " ";
	    		} 
				else {
	    			lines.addElement(currphrase.length() == 0 ? " " : currphrase);
	    			currphrase = currword + " ";
					iLine++;
					
					if (iLine == longLineCycle) {
						iLine = 0;
						localLongLineWidth = shortLineWidth;
						continue;
					}
					
					if (iLine == shortLines) {
						localLongLineWidth = longLineWidth;
						continue;
					}

					if (iLine == (longLineCycle - 1)) {
						localLongLineWidth = shortLineWidth;
						continue;
					}
				}
			}
		}
		// A trailing phrase is kept only if it holds more than spaces.
		if (!(currphrase.trim().equals(""))) lines.addElement(currphrase);
	return lines;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
  	/**
  	 * Groups lines into pages of lpp lines each; the last page may be shorter. An empty list gives
  	 * no pages, which paint treats as nothing to draw.
  	 */
  	private Vector getPages(Vector lines,int lpp) {
  		
  		Vector pages = new Vector();
        Vector currentPageStrings = null;
        int l = 0, currLine = 0;
 
        while (currLine < lines.size()) {
            currentPageStrings = new Vector();
            l = 0;
            
            while ((l++ < lpp) && (currLine < lines.size())) {
            	currentPageStrings.addElement(lines.elementAt(currLine++));
            }
            pages.addElement(currentPageStrings);
        }
        
        return pages;
   }


	private void drawBox(Graphics g, int x, int y, int width, int height){

		g.setColor(BLACK);
		// A 2-pixel strip under the box, inset 2 pixels from each side, drawn in black.
		g.fillRect(x + 2,y + height, width - 4, 2);

		g.setColor(BLACK);
		g.fillRect(x,y,width,height);		
		
		g.setColor(0x7C0789);
		g.drawRect(x,y,width,height);		
		// Two nested outlines form the frame; the icon sits inside it, 4 pixels from the top-right
		// corner.
		g.drawRect(x + 2, y + 2 ,width - 4,height - 4);		
		g.drawImage(iconImage, x + width - 4, y + 4, Graphics.RIGHT | Graphics.TOP);
	} 


}
