/*
 * Models one connection from an output port of one component to an input port of another
 * component, or of the same one. Creating the link or replacing either port sets the connectedTo
 * references on both ends, and unLink clears them. The GUI view is built lazily, and its line
 * point list is reset whenever an endpoint changes.
 */
package com.norsavia.design;

import com.norsavia.design.gui.DesignComponentLinkGUI;
import com.norsavia.design.gui.DesignElementGUI;

/**
 * This class represents link between another component or self
 */
public class DesignComponentLink extends DesignElement implements java.io.Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    
    public DesignComponent fromComponent = null;
    public DesignComponent toComponent = null;
    public TriggerOutput outPort = null;
    public TriggerInput  inPort = null;
    public DesignSheet sheet = null;
    
    transient DesignComponentLinkGUI guiElement = null;

    /**
     * Both ports must be non-null, since each is pointed at the other here.
     */
    public DesignComponentLink(DesignComponent from, TriggerOutput out, DesignComponent to, TriggerInput in)
            throws Exception {
        this.fromComponent = from;
        this.toComponent = to;
        this.outPort = out;
        this.inPort = in;
        this.outPort.setConnectedTo(inPort);
        this.inPort.setConnectedTo(outPort);
    }

    public String getLinkInfoString(){
        return getLinkInfoString(this.fromComponent.getGAppBean(), this.outPort , this.toComponent.getGAppBean(), this.inPort);
    }

    /**
     * Joins the four names with '|', for example A|out|B|in.
     */
    public static String getLinkInfoString(GAppBean from, TriggerOutput outPort , GAppBean to, TriggerInput inPort ){
        return from.getName()  + "|" +  outPort.getName() + "|" + to.getName() + "|" + inPort.getName();
    }
    
    
    public DesignElementGUI getGUI(){
        if (guiElement == null){
            guiElement = new DesignComponentLinkGUI(this);
        }
        return guiElement;
    }
    
    public DesignSheet getSheet() {
        return sheet;
    }

    public void setSheet(DesignSheet sheet) {
        this.sheet = sheet;
    }
    
    

    /**
     * Clears only the ports' connections; the link keeps its component and port fields.
     */
    public void unLink(){
        outPort.setConnectedTo(null);
        inPort.setConnectedTo(null);
    }
    
    public void setFromComponent(DesignComponent from) {
        this.fromComponent = from;
        if (guiElement != null) guiElement.clearLinePointList();
    }

    public DesignComponent getFromComponent() {
        return fromComponent;
    }

    public void setToComponent(DesignComponent to) {
        this.toComponent = to;
        if (guiElement != null) guiElement.clearLinePointList();
    }

    public DesignComponent getToComponent() {
        return toComponent;
    }

    /**
     * The new input port must be non-null. The output side is rewired only if an output port is
     * set.
     */
    public void setInPort(TriggerInput in) {
        this.inPort = in;
        if (guiElement != null) guiElement.clearLinePointList();
        this.inPort.setConnectedTo(outPort);
        if (null != outPort) this.outPort.setConnectedTo(inPort);
    }

    public TriggerInput getInPort() {
        return inPort;
    }

    /**
     * Mirrors setInPort for the output side: the new output port must be non-null, and the input
     * is rewired only if one is set.
     */
    public void setOutPort(TriggerOutput out) {
        this.outPort = out;
        if (guiElement != null) guiElement.clearLinePointList();
        this.outPort.setConnectedTo(inPort);
        if (null != inPort) this.inPort.setConnectedTo(outPort);
    }

    public TriggerOutput getOutPort() {
        return outPort;
    }

    
    @Override
    public String[] getSearchKeywords() {
        // Links add nothing to keyword search.
        return new String[]{};
    }
    
}
