/*
 * Paints a starter, a receiver, the link between them and a comment onto an offscreen image. It
 * then checks the port locations, tooltips, port hit tests and mouse-press actions of the two
 * component GUIs. Every check comes after painting, which the test expects to set the ports'
 * locations.
 */
package com.norsavia.design.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.norsavia.design.Design;
import com.norsavia.design.DesignAction;
import com.norsavia.design.DesignComment;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.DesignComponentLink;
import com.norsavia.design.TriggerInput;
import com.norsavia.design.TriggerOutput;
import com.norsavia.design.beans.ReceiverBean;
import com.norsavia.design.beans.StarterBean;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** Job 20: a starter S at (200, 0) linked back left to a receiver R at (0, 100), and a comment. */
class SheetGuiTest {

    @Test
    void paintPlacesThePortsThatHitTestsAndTooltipsFind() throws Exception {
        Design design = new Design();
        DesignComponent s = GuiTestSupport.add(design, StarterBean.class, "S");
        DesignComponent r = GuiTestSupport.add(design, ReceiverBean.class, "R");
        s.setGuiLocation(new Point(200, 0));
        r.setGuiLocation(new Point(0, 100));
        TriggerOutput out = s.getGAppBean().getTriggerOutputs()[0];
        TriggerInput in = r.getGAppBean().getTriggerInputs()[0];
        DesignComponentLink link = new DesignComponentLink(s, out, r, in);
        design.addLink(link);
        DesignComment note = new DesignComment(CommentCustomizer.addHtmlTags("a note"));
        note.setGuiLocation(new Point(100, 200));
        design.addComment(note);

        // At 300 x 300 the image is large enough for S's box at x 200 and for the comment at y
        // 200.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // A bare panel stands in as the sheet passed to paint and as the source of the mouse
        // events below.
        JPanel sheet = new JPanel();
        // S is painted selected, so the selected drawing is run as well.
        s.getGUI().setSelected(true);
        for (DesignElementGUI gui : new DesignElementGUI[] {s.getGUI(), r.getGUI(), link.getGUI(), note.getGUI()}) {
            gui.paint(sheet, g);
        }
        g.dispose();

        // Boxes are 40 x 40; a single port sits mid-height, 20 px down.
        assertEquals(new Point(240, 20), out.getPortLocation());
        assertEquals(new Point(0, 120), in.getPortLocation());
        assertTrue(note.getGUI().getBounds().width > 0);

        DesignComponentGUI sGui = (DesignComponentGUI) s.getGUI();
        DesignComponentGUI rGui = (DesignComponentGUI) r.getGUI();
        // Tooltip coordinates are relative to the component's own box: (35, 20) is near S's right
        // edge over Out, (3, 20) is on R's left edge over In, and the centre (20, 20) gives the
        // component's name.
        assertEquals("Out", sGui.getToolTipText(35, 20));
        assertEquals("In", rGui.getToolTipText(3, 20));
        assertEquals("R", rGui.getToolTipText(20, 20));
        // Hit tests take sheet coordinates: with R at (0, 100), (3, 120) is 3 px right of the In
        // port at (0, 120), while the box centre (20, 120) holds no port.
        assertSame(in, rGui.getTriggerInputAt(new Point(3, 120)));
        assertNull(rGui.getTriggerInputAt(new Point(20, 120)));

        // Pressing on R's input, which already has a link, gives a LINK_CHILD action whose
        // selected component and port are the link's other end, S and its output.
        DesignAction intoInput = rGui.getDesignAction(press(sheet, 3, 120));
        assertEquals(DesignAction.LINK_CHILD, intoInput.getActionType());
        assertSame(s, intoInput.getSelectedComponents().get(0));
        assertSame(out, intoInput.getSelectedPort());
        // (235, 20) is 5 px left of the output port at (240, 20).
        DesignAction fromOutput = sGui.getDesignAction(press(sheet, 235, 20));
        assertEquals(DesignAction.LINK_CHILD, fromOutput.getActionType());
        assertSame(out, fromOutput.getSelectedPort());
        assertEquals(DesignAction.CLICK_COMPONENT, rGui.getDesignAction(press(sheet, 20, 120)).getActionType());
    }

    static MouseEvent press(JPanel sheet, int x, int y) {
        return new MouseEvent(sheet, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false);
    }
}
