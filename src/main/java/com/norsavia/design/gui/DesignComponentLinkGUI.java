package com.norsavia.design.gui;

import com.norsavia.design.DesignComponentLink;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.print.PrinterGraphics;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 * Draws a link as a 3 px wide orthogonal polyline from the output port location to the input port
 * location.
 */
public class DesignComponentLinkGUI extends AbstractDesignElementGUI
{
	DesignComponentLink designLink;
	ArrayList<Point> linePointList = null;
	
	private Color linkColor = null; 
	/**
	 * Colours per thread name. linkColor holds the most recently set colour, or after a removal
	 * any remaining one, in HashMap order.
	 */
	private HashMap<String, Color> threadLinkColor = new HashMap<String, Color>();
	
	public DesignComponentLinkGUI(DesignComponentLink link)
	{
		super(link);
		this.designLink = link;
	}
	
	public void clearLinePointList()
	{
		// Forces the list to be recalculated next time the link is painted.
		 
		linePointList = null;
	}
	
	/**
	 * A null threadName clears every entry; a non-null colour then still becomes current without
	 * being stored. A null colour removes the thread's entry and falls back to any remaining
	 * colour, or none.
	 */
	public void setLinkColor(String threadName, Color color)
	{
		if (threadName != null)
		{
			if (color == null)
			{
				threadLinkColor.remove(threadName);
			}
			else
			{
				threadLinkColor.put(threadName, color);
			}
		}
		else
		{
			threadLinkColor.clear();
		}
		
		if (color != null)
		{
			linkColor = color;
		}
		else
		{
			if (threadLinkColor.size() > 0)
			{
				linkColor = threadLinkColor.values().iterator().next();
			}
			else
			{
				linkColor = null;
			}
		}
	}
	
	@Override
	public void paint(JComponent sheetGUI, Graphics2D g)
	{
		
		boolean isPrint = g instanceof PrinterGraphics;
		
		// The route is rebuilt whenever either port has moved since the last paint, so moving a
		// component reroutes without calling clearLinePointList.
		if (linePointList == null || !linePointList.get(0).equals(designLink.outPort.getPortLocation()) || !linePointList.get(linePointList.size() - 1).equals(designLink.inPort.getPortLocation()))
		{
			linePointList = getLineSegments(designLink.outPort.getPortLocation(), designLink.inPort.getPortLocation());
		}
		
        // With no colour set, the line is white with gray edges; a set colour gets a darker edge.
        Color mainColor = linkColor == null ? Color.white : linkColor;
        Color borderColor = linkColor == null ? Color.gray : mainColor.darker();
		
		int numSegments = linePointList.size()-1;
		for(int i=0; i<numSegments; i++)
		{
			int delta = 0;

			Point p1 = linePointList.get(i);
			Point p2 = linePointList.get(i + 1);
			
			// The end of each segment is shifted by delta so that neighbouring segments meet at the corners.
			
			if (p1.y == p2.y) 
			{
				// The segment is horizontal.
			
				if (i < numSegments - 1 && p1.x < p2.x) // Moving right
				{
					// The last horizontal segment always takes -1, so one heading right stops a
					// pixel short of the input port.
					delta = 1;
				}
				else
				{
					delta = -1; // Moving left, or last segment
				}
				
				// When printing, only the black border lines are drawn
				if (isPrint)
				{
					g.setColor(Color.black);
					g.drawLine(p1.x, p1.y - 1, p2.x + delta, p2.y - 1);
					g.drawLine(p1.x, p1.y + 1, p2.x + delta, p2.y + 1);
				}
				else
				{
					g.setColor(borderColor);
					g.drawLine(p1.x, p1.y - 1, p2.x + delta, p2.y - 1);
					g.setColor(mainColor);
					g.drawLine(p1.x, p1.y, p2.x + delta, p2.y);
					g.setColor(borderColor);
					g.drawLine(p1.x, p1.y + 1, p2.x + delta, p2.y + 1);					
				}
			}
			
			if (p1.x == p2.x) 
			{
				// The segment is vertical.
			
				if (i < numSegments - 1 && p1.y > p2.y) // Moving upwards
				{
					delta = -1;
				}
				else
				{
					delta = 1; // Moving downwards, or last segment
				}
				
				// When printing, only the black border lines are drawn
				if (isPrint)
				{
					g.setColor(Color.black);
					g.drawLine(p1.x - 1, p1.y, p2.x - 1, p2.y + delta);
					g.drawLine(p1.x + 1, p1.y, p2.x + 1, p2.y + delta);
				}
				else
				{
					g.setColor(borderColor);
					g.drawLine(p1.x - 1, p1.y, p2.x - 1, p2.y + delta);
					g.setColor(mainColor);
					g.drawLine(p1.x, p1.y, p2.x, p2.y + delta);
					g.setColor(borderColor);
					g.drawLine(p1.x + 1, p1.y, p2.x + 1, p2.y + delta);
				}
			}
		}
	}
	
	/**
	 * Returns the list of points along the path of a link; each pair of
	 * consecutive points defines a line segment.
	 * @param startPoint the starting point of the link
	 * @param endPoint the end point of the link
	 * @return pointList; the ArrayList
	 */
	public static ArrayList<Point> getLineSegments(Point startPoint, Point endPoint)
	{
		// The first and last entries are the given Point objects themselves, which paint compares
		// with equals. Links going right, or straight down or up, use calculatePoints alone. Links
		// going left step right out of the output, jog 25 px vertically, cross back, and enter the
		// input from the left.
		ArrayList<Point> pointList = new ArrayList<Point>();
		
		// If the link is going back to the left
		if (startPoint.x > endPoint.x)
		{
			int xOffset = 25;
			int yOffset = 25;
			
			// The horizontal stub is capped at half the gap. For example, start x 110 and end x
			// 100 give xOffset 5.
			if(xOffset > Math.abs(startPoint.x - endPoint.x) / 2)
			{
				xOffset = Math.abs(startPoint.x - endPoint.x) / 2;
			}
	        
			// And the end point is below the start point
	        if (startPoint.y < endPoint.y) 
	        {
	        	pointList.add(startPoint);
	        	pointList.add(new Point( startPoint.x + xOffset, startPoint.y));
	        	
	        	Point newStartPoint = new Point(startPoint.x + xOffset, startPoint.y + yOffset);
	        	Point newEndPoint = new Point(endPoint.x - xOffset, endPoint.y - yOffset);
	        	
	        	calculatePoints(pointList, newStartPoint, newEndPoint, false);

	        	pointList.add(new Point( endPoint.x - xOffset, endPoint.y));
	        	pointList.add(endPoint);
	        }
	        // The end point is level with or above the start point.
	        else 
	        { 
	        	pointList.add(startPoint);
	        	pointList.add(new Point(startPoint.x + xOffset, startPoint.y));
	        	Point newStartPoint = new Point(startPoint.x + xOffset, startPoint.y - yOffset);
	        	Point newEndPoint = new Point(endPoint.x - xOffset,endPoint.y + yOffset);
	        	
		        calculatePoints(pointList, newStartPoint, newEndPoint, false);

		        pointList.add(new Point(endPoint.x - xOffset, endPoint.y));
		        pointList.add(endPoint);
	        }
		}

		// It's moving to the right.
		else
	    {
	        calculatePoints(pointList, startPoint, endPoint, false);
	    }
		
		return pointList;
	}

	/**
	 * Straight routes append two points, or one if both points are equal. Other routes append
	 * four, bending at the midpoint; for example, (0,0) to (100,40) gives (0,0), (50,0), (50,40),
	 * (100,40). startWithYMove is always false in this class.
	 */
	private static void calculatePoints(ArrayList<Point> pointList, Point startPt, Point endPt, boolean startWithYMove)
	{
	    if (startPt.x == endPt.x) 
	    {
	        // Draw in a straight vertical line.
	    	
	    	pointList.add(startPt);
	    	if(startPt.y != endPt.y) pointList.add(endPt);
	    }
	    else if (startPt.y == endPt.y) 
	    {
	        // Draw in a straight line directly horizontal.
	    	
	    	pointList.add(startPt);
			pointList.add(endPt);
	    }
	    else if (startWithYMove) 
	    {
	        // Draw the link in a vertical then horizontal then vertical.
	    	
	    	pointList.add(startPt);
	    	int midYPoint = (startPt.y + endPt.y) / 2;
	    	pointList.add(new Point( startPt.x, midYPoint));
	        pointList.add(new Point( endPt.x, midYPoint));
	        pointList.add(endPt);
	    }
	    else 
	    {
	        // Draw the link in a horizontal then vertical then horizontal.
	    	
	    	pointList.add(startPt);
	        int midXPoint = (startPt.x + endPt.x) / 2;
	        pointList.add(new Point(midXPoint, startPt.y));
	        pointList.add(new Point(midXPoint, endPt.y));
	        pointList.add(endPt);
	    }
	}
}
