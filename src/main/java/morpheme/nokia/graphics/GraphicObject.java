/*
 * Base for drawable items: a visibility flag plus a paint hook that subclasses override; this one
 * draws nothing.
 */
package morpheme.nokia.graphics;

import javax.microedition.lcdui.Graphics;

public class GraphicObject {
	protected boolean visible = true;
	protected GraphicObject(){
		
	}
	
	public boolean getVisible(){
		return visible;
	}
	
	public void paint(Graphics g, int x, int y){
		
	}
	
	public void setVisible(boolean v){
		visible = v;
	}
}
