/*
 * Provides the shared fixture build() and the helpers add() and check(), then tests saving and
 * loading designs in the binary .gapp and JSON .gappj formats. It also covers writing both files
 * as a pair, choosing the newer file of a pair, caching a loaded design, and updating configurable
 * values of a saved app. check asserts that everything build() set survives a round trip. The
 * expected V.Num is passed in because only the .gapp format keeps runtime variable values. Files
 * go into a JUnit temporary directory, which gives each test its own folder.
 */
package com.norsavia.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norsavia.design.beans.DesignFilesBean;
import com.norsavia.design.beans.StarterBean;
import com.norsavia.design.beans.VariablesBean;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DesignFilesTest {
    @TempDir
    Path dir;

    /** S (starter, thread Second) -> F on sheet One, V and a comment on sheet Two. */
    static Design build() throws Exception {
        // Two sheets are added in order One, Two, and check expects exactly this order after a
        // reload.
        Design d = new Design();
        DesignSheet one = new DesignSheet(), two = new DesignSheet();
        one.setSheetName("One");
        two.setSheetName("Two");
        d.addSheet(one);
        d.addSheet(two);
        // Thread Second repeats every 500 and is time-triggered hourly at second 5, minute 30,
        // using the argument order (type, second, minute, hour, day of week, day of month, month).
        GAppThread t = new GAppThread("Second", 500);
        t.setExecutionType(GAppThread.ThreadExecutionType.TIME_TRIGGERED);
        t.setTimeTrigger(new TimeBasedTrigger(TimeBasedTrigger.TimeTriggerType.HOUR, 5, 30, 0, 0, 0, 0));
        d.addGAppThread(t);
        // S at (50, 60) fixes the output port location that check expects at (90, 80).
        DesignComponent s = add(d, StarterBean.class, "S", one, 50, 60);
        DesignComponent f = add(d, DesignFilesBean.class, "F", one, 150, 70);
        add(d, VariablesBean.class, "V", two, 300, 200);
        ((StarterBean) s.getGAppBean()).setThreadName("Second");
        // Connects S's first trigger output to F's first trigger input; check expects the link
        // info string S|Out|F|In.
        DesignComponentLink l = new DesignComponentLink(s, s.getGAppBean().getTriggerOutputs()[0], f, f.getGAppBean().getTriggerInputs()[0]);
        // The link gets sheet One, and check requires the reloaded link to refer to the reloaded
        // first sheet.
        l.setSheet(one);
        d.addLink(l);
        DesignComment c = new DesignComment("hello there");
        c.setSheet(two);
        c.setGuiLocation(new Point(40, 400));
        d.addComment(c);
        DesignFilesBean fb = (DesignFilesBean) f.getGAppBean();
        // The password must survive a .gapp round trip but must not appear in the .gappj text.
        fb.password = "s3cret-value";
        fb.source = "V.Num";
        // Configurable values are expected to survive both formats, unlike the runtime value set
        // below.
        d.setVariableConfigurableValue("F.Level", 42);
        d.setStringVariableConfigurableValue("F.Label", "changed");
        // V.Num 7 is a runtime value that only the .gapp format keeps.
        d.setNumberVariableValue("V.Num", 7, 0);
        return d;
    }

    static DesignComponent add(Design d, Class<?> type, String name, DesignSheet sheet, int x, int y) throws Exception {
        // Each component goes on the design's default thread; the sheet is set before the
        // component is added to the design, and the location after.
        DesignComponent c = new DesignComponent(type.getName(), name, d.getDefaultThreadName());
        c.setSheet(sheet);
        d.addComponent(c);
        c.setGuiLocation(new Point(x, y));
        return c;
    }

    /** vNum: V keeps its value in a .gapp; a .gappj saves no variables, so V comes back as made (3). */
    static void check(Design d, double vNum) throws Exception {
        assertEquals(List.of("One", "Two"), d.getSheets().stream().map(DesignSheet::getSheetName).toList());
        DesignComponent s = d.getComponentFromName("S"), f = d.getComponentFromName("F");
        // assertSame checks that components point to the reloaded sheet objects, not just to equal
        // ones.
        assertSame(d.getSheets().get(0), f.getSheet());
        assertSame(d.getSheets().get(1), d.getComponentFromName("V").getSheet());
        assertEquals(new Point(150, 70), f.getGuiLocation());
        assertEquals(1, d.getLinkCount());
        assertEquals("S|Out|F|In", d.getLinkAt(0).getLinkInfoString());
        assertSame(d.getSheets().get(0), d.getLinkAt(0).getSheet());
        TriggerOutput out = s.getGAppBean().getTriggerOutputs()[0];
        // The reloaded output port must be wired to F's actual input port object, not merely
        // described by the stored link.
        assertSame(f.getGAppBean().getTriggerInputs()[0], out.getConnectedTo());
        assertSame(f.getGAppBean(), out.getConnectedTo().getBean());
        // (90, 80) lies at an offset of (40, 20) from S's location (50, 60).
        assertEquals(new Point(90, 80), out.getPortLocation());
        DesignComment c = d.getCommentAt(0);
        assertEquals("hello there", c.getComment());
        assertEquals(new Point(40, 400), c.getGuiLocation());
        assertSame(d.getSheets().get(1), c.getSheet());
        GAppThread t = d.getGAppThread("Second");
        assertEquals(500, t.getRepeatInterval());
        assertEquals(GAppThread.ThreadExecutionType.TIME_TRIGGERED, t.getExecutionType());
        assertEquals(30, t.getTimeTrigger().getTriggerAtMinute());
        assertEquals("Second", ((StarterBean) s.getGAppBean()).getThreadName());
        assertEquals(42, d.getNumberVariableValue("F.Level").getDoubleValue());
        assertEquals("changed", d.getStringVariableValue("F.Label"));
        assertEquals(vNum, d.getNumberVariableValue("V.Num").getDoubleValue());
        assertEquals("s3cret-value", ((DesignFilesBean) f.getGAppBean()).password);
        assertEquals("V.Num", ((DesignFilesBean) f.getGAppBean()).source);
    }

    @Test
    void designSurvivesEachFormatAndBothFiles() throws Exception {
        Design d = build();
        // A .gapp and a .gappj file with different base names are written separately.
        File gapp = dir.resolve("a.gapp").toFile(), gappj = dir.resolve("b.gappj").toFile();
        try (OutputStream out = new FileOutputStream(gapp)) {
            d.saveDesign(out, false);
        }
        try (OutputStream out = new FileOutputStream(gappj)) {
            d.saveDesignJson(out, false);
        }
        // The binary file keeps V.Num at 7, while the JSON file brings V back as made, with 3.
        check(Design.loadDesign(gapp, false), 7);
        check(Design.loadDesign(gappj, false), 3);
        // The password value must not be written into the JSON text.
        assertFalse(Files.readString(gappj.toPath()).contains("s3cret"));

        File app = dir.resolve("App.gapp").toFile();
        // Given the .gapp path, saveDesignFiles is expected to write both App.gapp and App.gappj.
        d.saveDesignFiles(app, "", false);
        assertEquals(List.of("App.gapp", "App.gappj"), Files.list(dir).map(p -> p.getFileName().toString()).filter(n -> n.startsWith("App")).sorted().toList());
        // Loading the pair by its .gapp path is expected to give V.Num 3.
        check(Design.loadDesign(app), 3);
    }

    @Test
    void aJsonFileLoadsTheValueTypesOfADesignAndNoOtherPlatformType() throws Exception {
        Design d = build();
        // A Long and an ArrayList of Point are value types that the JSON loader accepts back.
        d.setDesignProperty("count", 5L);
        d.setDesignProperty("corners", new ArrayList<>(List.of(new Point(1, 2))));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        d.saveDesignJson(out, false);
        Design loaded = Design.loadDesignJson(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(5L, loaded.getDesignProperty("count"));
        assertEquals(List.of(new Point(1, 2)), loaded.getDesignProperty("corners"));

        // A StringBuilder still saves, but loading that JSON is expected to fail with an
        // IOException.
        d.setDesignProperty("note", new StringBuilder("draft"));
        out.reset();
        d.saveDesignJson(out, false);
        assertThrows(IOException.class, () -> Design.loadDesignJson(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    void loadPicksTheNewerVariantAndCachesOnceForBoth() throws Exception {
        Design d = build();
        File bin = dir.resolve("App.gapp").toFile(), json = dir.resolve("App.gappj").toFile();
        // Both files of the pair are written with F.Level 42, and then only the binary is
        // rewritten with 5.
        d.saveDesignFiles(json, null, false);
        d.setVariableConfigurableValue("F.Level", 5);
        try (OutputStream out = new FileOutputStream(bin)) {
            d.saveDesign(out, false);
        }
        // Both files get the same timestamp a minute in the past, so neither one is newer.
        long time = json.lastModified() - 60000;
        json.setLastModified(time);
        bin.setLastModified(time);
        // With caching off and equal times, each path loads its own file: 5 from the binary and 42
        // from the JSON.
        assertEquals(5, Design.loadDesign(bin, false).getNumberVariableValue("F.Level").getDoubleValue());
        assertEquals(42, Design.loadDesign(json, false).getNumberVariableValue("F.Level").getDoubleValue());
        // Now the binary is 5 seconds newer, so loading by the JSON path with caching on picks the
        // binary and records it as the save file.
        bin.setLastModified(time + 5000);
        Design loaded = Design.loadDesign(json, true);
        assertEquals(5, loaded.getNumberVariableValue("F.Level").getDoubleValue());
        assertEquals(bin.getAbsoluteFile(), loaded.getSaveFile());

        // One cache entry serves both paths of the pair.
        assertSame(loaded, Design.loadDesign(bin, true));
        assertSame(loaded, Design.cachedDesign(json));
        // Changing the binary's timestamp again makes the cached copy stale, so a fresh instance
        // is loaded.
        bin.setLastModified(time + 9000);
        Design reloaded = Design.loadDesign(json, true);
        assertNotSame(loaded, reloaded);
        // Removing the design by one path also clears the entry for the other path.
        reloaded.removeLoadedDesign(json);
        assertNull(Design.cachedDesign(bin));

        // The binary is newer but unreadable, and loading by its path is expected to fall back to
        // the JSON file's 42.
        Files.writeString(bin.toPath(), "not a design");
        assertEquals(42, Design.loadDesign(bin, false).getNumberVariableValue("F.Level").getDoubleValue());
    }

    @Test
    void configurableValuesChangeTheSavedApp() throws Exception {
        File app = dir.resolve("Conf.gapp").toFile();
        build().saveDesignFiles(app, "", false);
        // Loads the design into the cache, so the update below must change this instance in place.
        Design cached = Design.loadDesign(app, true);
        // Names and values are parallel arrays; index i of one matches index i of the other.
        Design.UpdateAppConfigurableVariables(app, new String[] {"F.Level"}, new double[] {99});
        assertEquals(99, cached.getNumberVariableValue("F.Level").getDoubleValue());
        Design.UpdateAppConfigurableStringVariables(app, new String[] {"F.Label"}, new String[] {"updated"});
        assertSame(cached, Design.cachedDesign(app));
        assertEquals("updated", cached.getStringVariableValue("F.Label"));
        // Both files on disk must carry the updated numeric and string values.
        for (String name : new String[] {"Conf.gapp", "Conf.gappj"}) {
            Design saved = Design.loadDesign(dir.resolve(name).toFile(), false);
            assertEquals(99, saved.getNumberVariableValue("F.Level").getDoubleValue());
            assertEquals("updated", saved.getStringVariableValue("F.Label"));
        }
    }
}
