/*
 * Runs the Example design end to end: it is built, saved to and loaded back from a temporary
 * folder, then run for one cycle while each output line is collected, and the test checks that
 * exactly one line came out.
 */
package com.norsavia.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavia.design.Design;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExampleTest {

    @Test
    void savedAndLoadedDesignRunsOneCycleAndStops(@TempDir File folder) throws Exception {
        Design design = Example.saveAndLoad(Example.build(), folder);
        List<String> lines = new ArrayList<>();
        // lines::add collects each output line in the list instead of printing it.
        Example.run(design, 1, lines::add);

        assertEquals(List.of("Cycle 1: Counter.Count=1.0 Display.Square=1.0 Display.Text=\"seen 1\""
                + " Display.History=[0.0, 0.0, 1.0] Counter.Count*2+1=3.0 message=\"Count is 1.0\""), lines);
    }
}
