/*
 * Draws one design component as a framed icon with input ports on its left edge and output ports
 * on its right, and maps mouse positions onto those ports. The ports split the inner height (the
 * bounds height minus 14) into equal slots. The tooltip, hit-test, mouse-action and paint methods
 * all repeat that slot arithmetic, so a layout change must be made in all four. paint also stores
 * each port's sheet location, which DesignComponentLinkGUI reads as the ends of its links.
 */
package com.norsavia.design.gui;

import com.norsavia.design.Design;
import com.norsavia.design.DesignAction;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.TriggerInput;
import com.norsavia.design.TriggerOutput;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class DesignComponentGUI extends AbstractDesignElementGUI
{
	/**
	 * Icon backgrounds: paint uses the unchecked colour first, then the error colour, then the
	 * warning colour, and otherwise the look-and-feel button colour.
	 */
	private static final Color UNCHECKED_BACKGROUND = new Color(0xBE, 0xBE, 0xBE);
	private static final Color ERROR_BACKGROUND = new Color(0xFF, 0x96, 0x96);
	private static final Color WARNING_BACKGROUND = new Color(0xFF, 0xBF, 0x00);

	DesignComponent designComponent;
	
	public DesignComponentGUI(DesignComponent comp, Rectangle bounds)
	{
		super(comp, bounds);
		this.designComponent = comp;
	}
	
	/**
	 * Takes x and y relative to the component's corner. The 12-pixel strips at the left and right
	 * edges give a port name when a slot matches; anything else gives the bean's summary.
	 */
	public String getToolTipText(int x, int y)
	{
		int compoHeight = bounds.height;
		int compoWidth = bounds.width;
		
		if (x < 12) 
		{
			TriggerInput [] inPorts = designComponent.getGAppBean().getTriggerInputs();
			
			if (inPorts == null || inPorts.length == 0) 
				return designComponent.getGAppBean().getSummary();
				
			// We are hovering over an input.
			int index = (y - 7)/((compoHeight - 14)/inPorts.length);
			// With a height of 74 and three ports, each slot is (74 - 14) / 3 = 20 pixels, so y =
			// 35 gives (35 - 7) / 20 = 1, the second port; indexes past the last port fall back to
			// the summary.
			if (index > inPorts.length - 1) 
				return designComponent.getGAppBean().getSummary();
			
			return inPorts[index].getName();
		}
		else if (x > compoWidth - 12)
		{
			TriggerOutput [] outPorts = designComponent.getGAppBean().getTriggerOutputs();

			if (outPorts == null || outPorts.length == 0) return designComponent.getGAppBean().getSummary();

			// We are hovering over an output.
			int index = (y - 7)/((compoHeight - 14)/outPorts.length);
			if (index > outPorts.length - 1) 
				return designComponent.getGAppBean().getSummary();
			
			return outPorts[index].getName();
		}
		
		// We are hovering over the component
		return designComponent.getGAppBean().getSummary();
	}
	
	/**
	 * Takes a point in sheet coordinates, so the bounds origin is subtracted first; returns null
	 * off the left strip or past the last slot.
	 */
	public TriggerInput getTriggerInputAt(Point pt)
	{
		TriggerInput [] inPorts = designComponent.getGAppBean().getTriggerInputs();
		
		if (inPorts == null || inPorts.length == 0) return null;
			
		int compoHeight = bounds.height;
		
		if (pt.x - bounds.x < 12) 
		{
			// We are over an input
			
			int index = (pt.y - bounds.y - 7)/((compoHeight - 14)/inPorts.length);
			if (index > inPorts.length - 1) return null;
			
			return inPorts[index];
		}
		
		return null;
	}
	
	/**
	 * Only a press yields an action. A linked input gives LINK_CHILD for the link's source output,
	 * an output gives LINK_CHILD for itself, and anything else gives CLICK_COMPONENT with the
	 * point.
	 */
	public DesignAction getDesignAction(MouseEvent mevt)
	{
		TriggerInput [] inPorts = designComponent.getGAppBean().getTriggerInputs();
		TriggerOutput [] outPorts = designComponent.getGAppBean().getTriggerOutputs();
	
		int compoHeight = bounds.height;

		if (mevt.getID() == MouseEvent.MOUSE_PRESSED) 
		{
			Point evtPoint = mevt.getPoint();
			
			if (evtPoint.x - bounds.x < 12) 
			{
				// We clicked over an input
				
				if (inPorts == null || inPorts.length == 0) return null;
				
				int index = (evtPoint.y - bounds.y - 7)/((compoHeight - 14)/inPorts.length);
				if (index > inPorts.length - 1) return null;
				
				// If no link in the design ends at this input, the press falls through to the
				// output check and then to CLICK_COMPONENT.
				Design design = ((DesignComponent) element).getGAppBean().getDesign(); 
							
				for(int i=0; i < design.getLinkCount(); i++) 
				{
					if (design.getLinkAt(i).inPort == inPorts[index]) return new DesignAction(DesignAction.LINK_CHILD, design.getLinkAt(i).fromComponent, design.getLinkAt(i).outPort, null, null);
				}
			}
			
			if (evtPoint.x - bounds.x > bounds.width - 12) 
			{
				// We clicked over an output
	
				if (outPorts == null || outPorts.length == 0) return null;
				
				int index = (evtPoint.y - bounds.y - 7)/((compoHeight - 14)/outPorts.length);
				if (index > outPorts.length - 1) return null;
				return new DesignAction(DesignAction.LINK_CHILD, designComponent, outPorts[index], null, null);
			}
				
			return new DesignAction(DesignAction.CLICK_COMPONENT, designComponent, null, null, mevt.getPoint());
		}
		
		return null;
	}

	@Override
	public void paint(JComponent sheet, Graphics2D g) 
	{
		// Drawing below is relative to the component's corner; the closing translate restores the
		// origin for elements painted afterwards.
		g.translate(bounds.x, bounds.y);
		
		int compoWidth = bounds.width;
		int compoHeight = bounds.height;
				
		TriggerInput [] inPorts = designComponent.getGAppBean().getTriggerInputs();
		TriggerOutput [] outPorts = designComponent.getGAppBean().getTriggerOutputs();
		
		boolean errorInProperties = false;
		boolean warningsInProperties = false;
		boolean configurationChecked = false;
		
		// A failure is logged and leaves any flags not yet read as false; if
		// isConfigurationChecked itself fails, the component is drawn as unchecked.
		try
		{
			configurationChecked = designComponent.isConfigurationChecked();
			errorInProperties = designComponent.hasErrors();
			warningsInProperties = designComponent.hasWarnings();
		}
		catch(Exception ex)
		{
			ex.printStackTrace(System.err);
		}
				
		// Draw the foreground square.
		g.setColor(configurationChecked ? Color.DARK_GRAY  : Color.GRAY);
		g.drawRect(7, 7, compoWidth - 14, compoHeight - 14);
		
		// Paint the icon if there is one.
		
		try
		{
			Image img = designComponent.getIcon().getImage();
			// A 32-pixel icon in a 100-pixel-wide component starts at x = 50 - 16 = 34.
			int x = (int) ((compoWidth/2.0) - (img.getWidth(sheet)/2.0));
			int y = (int) ((compoHeight/2.0) - (img.getHeight(sheet)/2.0));
			
			Color background = null;
			
			if(!configurationChecked)
			{
				background = UNCHECKED_BACKGROUND;
			}
			else if(errorInProperties)
			{
				background = ERROR_BACKGROUND;
			}
			else if(warningsInProperties)
			{
				background = WARNING_BACKGROUND;
			}
			else
			{
				background = UIManager.getColor("Button.background");
			}
			
			g.drawImage(img, x, y, background, null);
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
		}
		
		// Paint the selection border.
		
		if (isSelected())
		{
			g.setColor(Color.BLUE);
			g.drawRect(6, 6, compoWidth - 12, compoHeight - 12);
		}
		
		if (inPorts != null && inPorts.length > 0)
		{
			// Each stub sits at the centre of its slot: with yinc 20, port 1 is at 20 + 10 + 7 =
			// 37.
			int yinc = (compoHeight - 14)/inPorts.length;
			
			for(int i=0; i<inPorts.length; i++)
			{
				int ypos = yinc*(i) + yinc/2 + 7;
				// Saved in sheet coordinates from getBounds rather than the translated origin, so
				// links can use it directly.
				inPorts[i].setPortLocation(new Point(getBounds().x, getBounds().y + ypos));
				
				g.setColor(Color.DARK_GRAY);
				g.fillRect(0, ypos - 2, 7, 5);
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(1, ypos - 1, 6, 3);
				g.setColor(Color.WHITE);
				g.fillRect(1, ypos, 6, 1);
			}
		}

		if (outPorts != null && outPorts.length > 0)
		{
			int yinc = (compoHeight - 14)/outPorts.length;
			
			for(int i=0; i<outPorts.length; i++)
			{
				int ypos = yinc*(i) + yinc/2 + 7;
				outPorts[i].setPortLocation(new Point(getBounds().x + getBounds().width, getBounds().y + ypos));
				
				g.setColor(Color.DARK_GRAY);
				g.fillRect(compoWidth - 7, ypos - 2, 7, 5);
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(compoWidth - 6, ypos - 1, 5, 3);
				g.setColor(Color.WHITE);
				g.fillRect(compoWidth - 6, ypos + 0, 5, 1);
			}
		}
		
		g.translate(-bounds.x, -bounds.y);
	}

}
