/*
 * Keeps an ordered list of GraphicObjects and paints them in list order, so later entries draw
 * over earlier ones. Adding, inserting, deleting and painting all lock the list, so changes from
 * one thread cannot interleave with a paint in progress.
 */
package morpheme.nokia.graphics;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GraphicObjectManager {
    private Vector objects;

    public GraphicObjectManager(){
        objects = new Vector();
    }

    public void addObject(GraphicObject go){
        synchronized(objects){
            objects.addElement(go);
        }
    }

    public void deleteObject(int position){
        synchronized (objects) {
            // -1 is what getObjectPosition returns for an object not in the list, so deleting an
            // unknown object does nothing.
            if(position != -1){
                objects.removeElementAt(position);
            }
        }
    }

    public void deleteObject(GraphicObject go){
        synchronized(objects){
            deleteObject(getObjectPosition(go));
        }
    }

    public GraphicObject getObjectAt(int position){
        return (GraphicObject) objects.elementAt(position);
    }

    public int getObjectPosition(GraphicObject go){
        return objects.indexOf(go);
    }

    public void insertObject(GraphicObject go, int position){
         synchronized(objects){
            objects.insertElementAt(go, position);
        }
    }

    public void paint(Graphics g, int xPos, int yPos){
        try{
            synchronized(objects){
                for(int i=0; i<objects.size(); ++i){
                    GraphicObject currentGO = (GraphicObject) objects.elementAt(i);
                    
                    currentGO.paint(g, xPos, yPos);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
