/*
 * Models a named output port of a component that forwards a trigger to the single TriggerInput it
 * is wired to. processTrigger does nothing for an unconnected port or when the context says the
 * cycle cannot continue. Otherwise it records the link on the execution path when tracking is on,
 * then hands the same context to the input.
 */
package com.norsavia.design;

import java.awt.Point;
import java.io.Serializable;

public class TriggerOutput implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 1L;
	
	TriggerInput connectedTo = null;
	
	private String name = "";
	
	private Point portLocation;
	
	// Cached to avoid rebuilding the link info string on every trigger propagation
	private transient String linkInfoString;
	private transient String linkInfoFromName;
	private transient String linkInfoToName;
	
	public TriggerOutput() {
		super();
	}

	public TriggerOutput(String name) {
		super();
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void processTrigger(GAppBean owner, TriggerContext triggerInfo) throws Exception {
		
		if (connectedTo == null || !triggerInfo.canContinue())
			return;
		
		if (triggerInfo.isTrackExecutionPath())
			triggerInfo.updateExecutionPath(getLinkInfoString(owner));
		
		connectedTo.processTrigger(triggerInfo);
	}

	/**
	 * The cached string is reused while both component names are the same String instances; a new
	 * instance, even with equal text, causes only a rebuild.
	 */
	private String getLinkInfoString(GAppBean owner) {
		GAppBean to = connectedTo.getBean();
		
		String fromName = owner.getName();
		String toName = to.getName();
		
		// names are compared by reference; a different instance only causes a rebuild
		if (linkInfoString == null || linkInfoFromName != fromName || linkInfoToName != toName) {
			linkInfoString = DesignComponentLink.getLinkInfoString(owner, this, to, connectedTo);
			linkInfoFromName = fromName;
			linkInfoToName = toName;
		}
			
		return linkInfoString;
	}

	public void setConnectedTo(TriggerInput connectedTo) {
		this.connectedTo = connectedTo;
	}

	public TriggerInput getConnectedTo() {
		return connectedTo;
	}
	
	public void setPortLocation(Point portLocation) {
		this.portLocation = portLocation;
	}

	public Point getPortLocation() {
		return portLocation;
	}

}
