/*
 * Records one in-progress editor interaction: an action type from the constants below, the design
 * components, comments and links it acts on, an optional output port and bean name, and the point
 * where it began. Each constructor fills only the fields its kind of action needs and leaves the
 * rest empty or null. The getters return the live lists, so callers can add to the selection in
 * place.
 */
package com.norsavia.design;

import java.awt.Point;
import java.util.ArrayList;

public class DesignAction {
    public static int DRAG_CHILD = 1;
    public static int LINK_CHILD = 2;
    public static int INSTALL_CHILD = 3;
    public static int DESIGN_MENU_ACTION =4;
    public static int MULTI_SELECT=5;
    public static int ADD_COMMENT=6;
    public static int COMMENT_MENU_ACTION =7;
    public static int PASTE_CLIPBOARD=8;
    public static int INSERT_SPACE=9;
    public static int DELETE_SPACE=10;
    public static int CLICK_COMPONENT = 11;
    
    
    private int actionType = 0;
    private ArrayList<DesignComponent> selectedComponents = new ArrayList<>();
    private ArrayList<DesignComment> selectedComments = new ArrayList<>();
    private ArrayList<DesignComponentLink> selectedComponentLinks = new ArrayList<>();
    private TriggerOutput selectedPort = null;
    private String installBeanName = null;
    private Point startPoint = null;

    /**
     * Starts the selection with the one given component. The start point is copied, so later
     * changes to the caller's Point do not move it.
     */
    public DesignAction(int acType, DesignComponent selCompo, TriggerOutput port, String beanName, Point stPoint){
        actionType = acType;
        selectedComponents.add(selCompo);
        selectedPort = port;
        installBeanName = beanName;
        if (stPoint != null){
            startPoint = new Point(stPoint.x, stPoint.y);
        }
    }
    public DesignAction(int acType, DesignComment selComment, Point stPoint){
        actionType = acType;
        selectedComments.add(selComment);
        if (stPoint != null){
            startPoint = new Point(stPoint.x, stPoint.y);
        }
    }
    public DesignAction(int acType, Point stPoint){
        actionType = acType;
        if (stPoint != null){
            startPoint = new Point(stPoint.x, stPoint.y);
        }
    }

    public ArrayList<DesignComponent> getSelectedComponents(){
        return selectedComponents;
    }

    public ArrayList<DesignComment> getSelectedComments(){
        return selectedComments;
    }

    public ArrayList<DesignComponentLink> getSelectedComponentLinks(){
        return selectedComponentLinks;
    }


    public int getActionType(){
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public TriggerOutput getSelectedPort() {
        return selectedPort;
    }

    public String getInstallBeanName() {
        return installBeanName;
    }

    public Point getStartPoint() {
        return startPoint;
    }
    /**
     * Writes the coordinates into the stored point instead of replacing it, so the action must
     * have been built with a non-null start point.
     */
    public void setStartPoint(Point stPoint) {
        startPoint.x = stPoint.x;
        startPoint.y = stPoint.y;
    }

}
