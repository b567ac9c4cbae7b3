/*
 * Holds a free-text note placed on a design sheet, with its position inherited from DesignElement
 * and a GUI view built on first request. Text changes made through setComment or the edit dialog
 * refresh that view if it exists. The words of the text serve as search keywords.
 */
package com.norsavia.design;

import com.norsavia.design.gui.CommentCustomizer;
import com.norsavia.design.gui.DesignCommentGUI;
import com.norsavia.design.gui.DesignElementGUI;

import java.awt.Frame;
import java.awt.Point;

import javax.swing.SwingUtilities;

/**
 * This class represents design comment
 */
public class DesignComment extends DesignElement implements java.io.Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    

    private String comment;

    private DesignSheet sheet;
    private transient DesignCommentGUI guiElement = null;


    public DesignComment(String comment) {
        setComment(comment);
    }

    /**
     * On deserialization, negative coordinates are clamped to zero. The transient view starts null
     * and is rebuilt lazily by getGUI.
     */
    private Object readResolve(){
        if (guiLocation.x < 0) guiLocation.x =0;
        if (guiLocation.y < 0) guiLocation.y =0;
        return this;
    }
    
    public DesignElementGUI getGUI(){
        if (guiElement == null){
            guiElement = new DesignCommentGUI(this, getGuiLocation());
        }
        return guiElement;
    }

    public DesignSheet getSheet() {
        return sheet;
    }

    public void setSheet(DesignSheet sheet) {
        this.sheet = sheet;
    }


    @Override
    public void setGuiLocation(Point location) {
        super.setGuiLocation(location);
        if (null != guiElement) guiElement.setLocation(location);
    }
    

     @Override
    public String[] getSearchKeywords() {
        // Splits on single whitespace characters, so "a  b" gives three entries, one of them
        // empty. Null or blank text gives no keywords.
        if (comment == null || comment.trim().equals("")) return new String[]{};
        return comment.split("\\s");
    }

    
    
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
        if (guiElement != null) guiElement.notifyGUIUpdate();
    }
    
    /**
     * Uses the parent as the dialog owner if it is a Frame, otherwise its nearest Frame ancestor.
     * The result is stored directly rather than through setComment, and the view is refreshed only
     * when the result is non-null.
     */
    public void changeComment(java.awt.Component parent){
        Frame frm;
        if (parent instanceof Frame)
            frm = (Frame)parent;
        else
            frm = (Frame)SwingUtilities.getAncestorOfClass(Frame.class,parent);

        
        CommentCustomizer cc = new CommentCustomizer(frm);
        if (comment != null) cc.setComment(this.comment);
        cc.setVisible(true);
        comment = cc.getComment();
        
        if (comment != null && guiElement != null) guiElement.notifyGUIUpdate();

    }
    
    public static String getCommentStringFromUser(java.awt.Component parent){
        Frame frm;
        if (parent instanceof Frame)
            frm = (Frame)parent;
        else
            frm = (Frame)SwingUtilities.getAncestorOfClass(Frame.class,parent);

        
        CommentCustomizer cc = new CommentCustomizer(frm);
        cc.setVisible(true);
        return cc.getComment();
        
    }
    
        
    
}
