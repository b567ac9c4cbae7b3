/*
 * Exercises editing operations on a design from DesignFilesTest.build, where starter S is linked
 * to F on sheet One and V plus one comment sit on sheet Two. The operations covered are paste and
 * remove, sheet reorder and removal, rename with reference rewriting, copying transient values
 * into a reloaded design, grid layout, revalidation, the licence check on construction, and
 * variable and bean queries. Each test calls build() again, so no state carries over between
 * tests.
 */
package com.norsavia.design;

import static com.norsavia.design.DesignFilesTest.add;
import static com.norsavia.design.DesignFilesTest.build;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.design.beans.DesignFilesBean;
import com.norsavia.design.beans.ReceiverBean;
import com.norsavia.design.beans.StarterBean;
import com.norsavia.design.beans.VariablesBean;
import com.norsavia.design.utils.DesignUtils;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

class DesignEditTest {

    /**
     * Looks the component up by name and casts its bean. A missing name gives null from
     * getComponentFromName, so this then fails with a NullPointerException, and a bean of another
     * class fails the cast.
     */
    private static DesignFilesBean filesBean(Design d, String name) {
        return (DesignFilesBean) d.getComponentFromName(name).getGAppBean();
    }

    @Test
    void pasteRenamesClashingNamesAndRenumbersStartersThenRemoveTakesLinksAlong() throws Exception {
        Design d = build();
        DesignSheet one = d.getSheets().get(0);
        // A second starter S2 with a higher sequence number makes the paste renumber past both
        // existing starters.
        add(d, StarterBean.class, "S2", one, 0, 0);
        ((StarterBean) d.getComponentFromName("S").getGAppBean()).setStartSequenceNumber(100);
        ((StarterBean) d.getComponentFromName("S2").getGAppBean()).setStartSequenceNumber(150);
        // The paste design holds the very same S and F component objects plus copies of the whole
        // link and comment lists, and prepareDesignForPaste renames and renumbers those objects in
        // place.
        Design paste = new Design(new ArrayList<>(List.of(d.getComponentFromName("S"), d.getComponentFromName("F"))),
                new ArrayList<>(d.getLinkList()), new ArrayList<>(d.getCommentList()));
        d.prepareDesignForPaste(paste, one);
        DesignComponent[] comps = paste.getComponents();
        // Both pasted names clash with existing ones, so each becomes the bean's simple class name
        // plus a counter.
        assertEquals("StarterBean1", comps[0].getName());
        assertEquals("DesignFilesBean1", comps[1].getName());
        // With 100 and 150 already taken, the pasted starter is expected to get 200, above both.
        assertEquals(200, ((StarterBean) comps[0].getGAppBean()).getStartSequenceNumber());
        // The pasted link is appended after the original one, and its info string already carries
        // the new component names.
        d.addElements(comps, paste.getLinks(), paste.getComments());
        assertSame(comps[1], d.getComponentFromName("DesignFilesBean1"));
        assertEquals("StarterBean1|Out|DesignFilesBean1|In", d.getLinkAt(1).getLinkInfoString());
        // S, F, V and S2 plus the two pasted components make 6.
        assertEquals(6, d.getComponentCount());

        // Links are passed as null, yet only the original link remains afterwards, so removing
        // components takes their links along.
        d.removeElements(comps, null, paste.getComments());
        assertEquals(4, d.getComponentCount());
        assertEquals(1, d.getLinkCount());
        assertEquals(1, d.getCommentCount());
        assertNull(d.getComponentFromName("StarterBean1"));
        // Removal also clears the connection on the removed starter's trigger output.
        assertNull(comps[0].getGAppBean().getTriggerOutputs()[0].getConnectedTo());
    }

    @Test
    void removeSheetTakesItsElementsAndMoveSheetReorders() throws Exception {
        Design d = build();
        DesignSheet one = d.getSheets().get(0), two = d.getSheets().get(1);
        // Moving sheet Two to index 0 shifts sheet One to index 1.
        d.moveSheet(two, 0);
        assertEquals(List.of(two, one), d.getSheets());
        // Removing sheet One takes S, F and their link with it, while V and the comment on sheet
        // Two stay.
        d.removeSheet(one);
        assertEquals(List.of(two), d.getSheets());
        assertEquals(List.of("V"), d.getComponentList().stream().map(DesignComponent::getName).toList());
        assertEquals(0, d.getLinkCount());
        assertEquals(1, d.getCommentCount());
        // Removing the last sheet leaves no components and no comments.
        d.removeSheet(two);
        assertEquals(0, d.getComponentCount() + d.getCommentCount());
    }

    @Test
    void renameFollowsInLookupAndReferences() throws Exception {
        Design d = build();
        // Renaming through the bean is seen by the design's name lookup, so the old name now gives
        // null.
        d.getComponentFromName("V").getGAppBean().setName("W");
        assertNull(d.getComponentFromName("V"));
        // 7 is the value build() stored in V.Num, reached through the new name.
        assertEquals(7, d.getNumberVariableValue("W.Num").getDoubleValue());
        // The rename also rewrites F's source reference from V.Num to W.Num.
        assertEquals("W.Num", filesBean(d, "F").source);
        // Renaming to a name another component already holds is refused.
        assertThrows(InvalidDesignArgument.class, () -> d.getComponentFromName("W").getGAppBean().setName("F"));

        // With reference updates off, a rename leaves F's source text untouched until
        // replaceInDesign applies the replacement explicitly.
        d.setDisableComponentReferenceUpdate(true);
        d.getComponentFromName("W").getGAppBean().setName("X");
        assertEquals("W.Num", filesBean(d, "F").source);
        d.replaceInDesign("W", "X");
        assertEquals("X.Num", filesBean(d, "F").source);
    }

    @Test
    void transientValuesCarryIntoReloadedDesignAlsoForRenamedComponent() throws Exception {
        Design live = build();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The save happens before the live values change, so the reloaded copy holds build()'s
        // values until copyTransientProperties runs.
        live.saveDesign(bytes, false);
        live.setNumberVariableValue("V.Num", 55, 0);
        live.setNumberVariableValue("F.Level", 66, 0);
        live.setStringVariableValue("F.Label", "live");
        Design reloaded = Design.loadDesign(new ByteArrayInputStream(bytes.toByteArray()), Design.CURRENT_DESIGN_VERSION);
        // V is renamed in the reloaded design before copying, yet its live value is still expected
        // to arrive under V2.
        reloaded.getComponentFromName("V").getGAppBean().setName("V2");
        reloaded.copyTransientProperties(live, LogManager.getLogger(DesignEditTest.class));
        assertEquals(55, reloaded.getNumberVariableValue("V2.Num").getDoubleValue());
        assertEquals(66, reloaded.getNumberVariableValue("F.Level").getDoubleValue());
        assertEquals("live", reloaded.getStringVariableValue("F.Label"));
    }

    @Test
    void compactLayoutAndAlignComponentsMoveOntoTheGrid() throws Exception {
        Design d = build();
        // compactLayout is expected to place S at (20, 10) and the comment at (10, 350).
        d.compactLayout();
        assertEquals(new Point(20, 10), d.getComponentFromName("S").getGuiLocation());
        assertEquals(new Point(10, 350), d.getCommentAt(0).getGuiLocation());

        DesignComponent s = d.getComponentFromName("S"), f = d.getComponentFromName("F");
        // All three components are put off the 20-pixel grid before alignment.
        s.setGuiLocation(new Point(45, 57));
        f.setGuiLocation(new Point(150, 70));
        d.getComponentFromName("V").setGuiLocation(new Point(3, 131));
        d.alignComponents(20);
        // S is expected to snap from (45, 57) to (40, 60).
        assertEquals(new Point(40, 60), s.getGuiLocation());
        // F moves up by 10 so that its input port lines up with S's output port.
        assertEquals(new Point(160, 60), f.getGuiLocation());
        assertEquals(s.getGAppBean().getTriggerOutputs()[0].getPortLocation().y, f.getGAppBean().getTriggerInputs()[0].getPortLocation().y);
        // V is expected to move from (3, 131) to (20, 140).
        assertEquals(new Point(20, 140), d.getComponentFromName("V").getGuiLocation());
    }

    @Test
    void revalidateFlagsErrorsAndWarnings() throws Exception {
        Design d = build();
        DesignSheet one = d.getSheets().get(0);
        // R is never linked to anything, and G's source names a component that does not exist.
        add(d, ReceiverBean.class, "R", one, 0, 0);
        DesignComponent g = add(d, DesignFilesBean.class, "G", one, 0, 0);
        filesBean(d, "F").source = "R.Received";
        filesBean(d, "G").source = "Nope.x";
        // The test polls for the flags after revalidate, checking every 20 ms for up to 10 seconds
        // before asserting.
        d.revalidate();
        DesignComponent f = d.getComponentFromName("F");
        long deadline = System.currentTimeMillis() + 10000;
        while (!(g.hasErrors() && f.hasWarnings()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // F is reached from the starter and reads R, which nothing triggers; G's reference is invalid.
        assertTrue(f.hasWarnings());
        assertFalse(f.hasErrors());
        assertTrue(g.hasErrors());
        assertFalse(g.hasWarnings());
        // The starter itself gets no warning.
        assertFalse(d.getComponentFromName("S").hasWarnings());
    }

    @Test
    void componentOfAnotherProductIsRefused() {
        // Constructing a component of the nested Licensed bean class is expected to throw a
        // message that starts with the licence refusal text.
        Exception ex = assertThrows(Exception.class, () -> new DesignComponent(DesignFilesBean.Licensed.class.getName(), "L", "Main"));
        assertTrue(ex.getMessage().startsWith("License doesn't allow"));
    }

    @Test
    void variablesInCodeAndBeanQueries() throws Exception {
        Design d = build();
        // Number variables come back in the order they appear, with duplicates kept; the string
        // variable F.Label is left out.
        assertArrayEquals(new String[] {"V.Num", "F.Level", "V.Num"}, DesignUtils.extractVariablesFromCode("V.Num+2*F.Level-(V.Num/.5)+F.Label", d));
        // getBeanList(StarterBean.class) is expected to return only S's bean.
        assertEquals(List.of(d.getComponentFromName("S").getGAppBean()), d.getBeanList(StarterBean.class));
        assertEquals(List.of("F"), d.getBeanStream(AbstractGAppBean.class, b -> b.getName().startsWith("F")).map(GAppBean::getName).toList());
        // Beans are listed in the order build() added them, which is S, F, V.
        assertEquals(List.of("S", "F", "V"), d.getBeanStream(GAppBean.class).map(GAppBean::getName).toList());
        // A predicate that matches nothing gives an empty list.
        assertEquals(List.of(), d.getBeanList(VariablesBean.class, b -> b.getName().equals("S")));
        // String variables are listed by property name without the component prefix.
        assertArrayEquals(new String[] {"Label"}, DesignUtils.GetAllStringVariables(d.getComponentFromName("F").getGAppBean(), null));
    }
}
