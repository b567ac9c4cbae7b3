/*
 * Base for items placed on a design sheet: it stores a position and requires each subclass to
 * supply a GUI view and search keywords.
 */
package com.norsavia.design;

import com.norsavia.design.gui.DesignElementGUI;

import java.awt.Point;

/**
 * The base class for Design Elements.
 */
public abstract class DesignElement  implements java.io.Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    
    protected Point guiLocation = new Point(0,0);
    
    public abstract DesignElementGUI getGUI();
    
    /**
     * Returns a copy, so callers cannot move the element by changing the result.
     */
    public Point getGuiLocation() {
        if (guiLocation == null) return null;
        return new Point(guiLocation.x, guiLocation.y);
    }

    public void setGuiLocation(Point location) {
        if (guiLocation == null)
            this.guiLocation = new Point(location.x, location.y);
        else {
            this.guiLocation.x = location.x;
            this.guiLocation.y = location.y;
        }
    }



    public abstract String[] getSearchKeywords();
 
    
}
