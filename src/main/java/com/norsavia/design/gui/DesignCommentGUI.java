/*
 * Draws a design comment as a label on the canvas. One static JLabel and one CellRendererPane
 * serve every instance. Because the label is shared, its text is reset to this comment's text
 * before each paint and each size measurement. The element's size follows the label's preferred
 * size.
 */
package com.norsavia.design.gui;

import com.norsavia.design.DesignComment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DesignCommentGUI extends AbstractDesignElementGUI
{
	private static JLabel label = null;
	
	private static synchronized JLabel getLabel()
	{
		if ( label == null )
		{
			label = new JLabel();
			label.setFont( label.getFont().deriveFont( 14f ));
			label.setOpaque(false);
		}
		
		return label;
	}
	
	private static synchronized CellRendererPane getRenderer()
	{
		if (renderer == null)
		{
			renderer = new CellRendererPane();
		}
		
		return renderer;
	}
	
	private static CellRendererPane renderer = null;
	
	DesignComment designComment;
	
	public DesignCommentGUI(DesignComment comment, Point location)
	{
		super(comment, location);
		this.designComment = comment;
		renderer = new CellRendererPane();
		
		JLabel lbl = getLabel();
		lbl.setText(comment.getComment());
		setSize(lbl.getPreferredSize());
	}
	
	/**
	 * Translating to the bounds origin lets the label and the selection outline draw at 0, 0; the
	 * final translate restores the caller's origin for the elements painted after this one.
	 */
	public void paint(JComponent parent, Graphics2D g)
	{
		g.translate(bounds.x, bounds.y);
		
		JLabel lbl = getLabel();
		lbl.setText(designComment.getComment());
		getRenderer().paintComponent(g, lbl, parent, 0, 0, bounds.width, bounds.height);
		
		if ( selected )
		{
			g.setColor(Color.blue);
			g.drawRect(0, 0, bounds.width - 1, bounds.height - 1);
		}
		
		g.translate(-bounds.x, -bounds.y);
	}

	/**
	 * The listener receives the bounds from before the resize, because setSize runs after the
	 * parent call and swaps in a new rectangle.
	 */
	public void notifyGUIUpdate()
	{
		super.notifyGUIUpdate();
		JLabel lbl = getLabel();
		lbl.setText(designComment.getComment());
		setSize(lbl.getPreferredSize());		
	}
}
