/*
 * Carries a change notification: the affected design elements and one of the change-type
 * constants, which is UNKNOWN when the event is built with no arguments.
 */
package com.norsavia.design;

import java.util.ArrayList;

/**
 * Design Change Event and types.
 */
public class DesignChangeEvent {
    public static final int UNKNOWN = 0;
    public static final int ADDED = 1;
    public static final int EDITED= 2;
    public static final int DELETED = 3;
    public static final int MOVED = 4;

    ArrayList<DesignElement> changedComponent = new ArrayList<>();
    int changeType ;
    
    
    public DesignChangeEvent(){
        changeType = UNKNOWN;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list show up in
     * the event.
     */
    public DesignChangeEvent(ArrayList<DesignElement> comps, int type){
        changedComponent = comps;
        changeType = type;
    }

    public DesignChangeEvent(DesignElement element, int type){
        changedComponent.add(element);
        changeType = type;
    }

    public ArrayList<DesignElement> getChangedComponent() {
        return changedComponent;
    }

    public int getChangeType() {
        return changeType;
    }


}
