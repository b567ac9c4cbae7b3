/*
 * Checks, on a design holding a VariablesBean named V and a VariablesProxyBean named P, how the
 * design turns variable names into values. The names cover plain names, array and matrix
 * subscripts, subscripts taken from another variable, element names, proxies, expressions and
 * application variables. Each test reads and writes through the design and then checks the bean's
 * own variable objects, so a result cannot come only from a cached copy. The design is rebuilt
 * before every test, so values changed in one test never reach another.
 */
package com.norsavia.design;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.common.Data;
import com.norsavia.design.beans.VariablesBean;
import com.norsavia.design.beans.VariablesProxyBean;
import com.norsavia.design.utils.IMessageWithVariables;
import com.norsavia.design.utils.ResolvedVariables;
import com.norsavia.design.variables.IResolvedNumberVariable;
import com.norsavia.design.variables.ResolvedVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class VariablesByNameTest {

    /**
     * Rebuilt by build before every test; holds V at component index 0 and P at index 1, in the
     * order they were added.
     */
    private Design design;
    /**
     * The bean of component V, used to check that writes made by name reached the bean's own
     * variable objects.
     */
    private AbstractGAppBean v;
    private AbstractGAppBean p;

    /**
     * Wraps the bean class name in a component on the design's default thread and adds it, so the
     * component's bean is built from the class rather than passed in.
     */
    private DesignComponent add(Design into, Class<?> beanClass, String name) throws Exception {
        DesignComponent comp = new DesignComponent(beanClass.getName(), name, into.getDefaultThreadName());
        into.addComponent(comp);
        return comp;
    }

    @BeforeEach
    void build() throws Exception {
        design = new Design();
        v = (AbstractGAppBean) add(design, VariablesBean.class, "V").getGAppBean();
        p = (AbstractGAppBean) add(design, VariablesProxyBean.class, "P").getGAppBean();
    }

    /**
     * Returns the message of whatever Exception the call throws; if the call throws nothing,
     * assertThrows fails the test.
     */
    private static String fails(Executable call) {
        return assertThrows(Exception.class, call).getMessage();
    }

    @Test
    void eachNameFormResolvesReadsAndWrites() throws Exception {
        // Each name is paired by index with the value in values below, e.g. V.NArr[V.Idx] reads
        // NArr[1] = 20 because Idx starts at 1, and V.Second is the element name for index 1, also
        // 20.
        String[] numbers = {"V.Num", "V.NArr[2]", "V.NArr[V.Idx]", "V.Second", "V.NMat[1][0]", "V.MData[1][0]", "P.PNum",
            "_Application.Thread.Main.CycleTimeMs"};
        // 10000 is the cycle time the default Main thread is expected to have when a design is
        // first made.
        double[] values = {3, 30, 20, 20, 3, 3, 3, 10000};
        for (int i = 0; i < numbers.length; i++) {
            assertTrue(design.isValidNumberVariable(numbers[i]), numbers[i]);
            assertEquals(values[i], design.resolveNumberVariable(numbers[i]).getDoubleValueOrBad(), numbers[i]);
            // A ResolvedVariable must give the same number as the design's own resolver, for every
            // name form.
            assertEquals(values[i], new ResolvedVariable(numbers[i], design).getNumber().getDoubleValueOrBad(), numbers[i]);
        }
        // P.PStr reads "hello" because PStr is a proxy of V.Str; V.SArr[V.Idx] reads index 1, "b".
        String[] strings = {"V.Str", "V.SArr[V.Idx]", "V.SMat[1][0]", "P.PStr"};
        String[] texts = {"hello", "b", "y", "hello"};
        for (int i = 0; i < strings.length; i++) {
            assertTrue(design.isValidStringVariable(strings[i]), strings[i]);
            assertEquals(texts[i], design.getStringVariableValue(strings[i]), strings[i]);
            assertEquals(texts[i], new ResolvedVariable(strings[i], design).getValue(), strings[i]);
        }
        // Indexing a matrix or MData with one subscript gives a whole row: row 1 of [[1,2],[3,4]]
        // is [3,4], so its element 1 is 4.
        assertEquals(4.0, design.resolveNumberArrayVariable("V.MData[1]").getNumberArray()[1].getDoubleValue());
        assertEquals(4.0, design.resolveNumberArrayVariable("V.NMat[1]").getNumberArray()[1].getDoubleValue());
        assertArrayEquals(new String[] {"y", "z"}, design.resolveStringArrayVariable("V.SMat[1]").getStringArray());
        // The test expects type code 3 for a whole number array named without a subscript.
        assertEquals(3, new ResolvedVariable("V.NArr", design).getVariableType());
        ResolvedVariables resolved = new ResolvedVariables(design);
        assertTrue(resolved.isValidNumberVariable("V.NArr[V.Idx]"));
        assertFalse(resolved.isValidStringArrayVariable("V.Nope"));

        // Resolved while Idx is still 1; the next lines show that the index is read again on each
        // read and not fixed at resolve time.
        IResolvedNumberVariable element = design.resolveNumberVariable("V.NArr[V.Idx]");
        // The third argument is the status written with the value; 0 here.
        design.setNumberVariableValue("V.Idx", 2, 0);
        assertEquals(30, element.getDoubleValueOrBad());
        // Lower-case names must resolve to the same variable, so name lookup ignores case.
        assertEquals(30, resolved.getNumberVariableValue("v.narr[v.idx]").getDoubleValue());
        // Writing through a subscript that is itself a variable lands in the element it names now,
        // NArr[2] since Idx is 2.
        design.setNumberVariableValue("V.NArr[V.Idx]", 7, 0);
        assertEquals(7, ((INumberArrayVariable) v.getNumberArrayVariable("NArr")).getDoubleValue(2));
        design.setStringVariableValue("V.SMat[0][1]", "q");
        assertEquals("q", ((IStringMatrixVariable) v.getStringMatrixVariable("SMat")).getStringValue(0, 1));
        // A write to a proxy must change its target: P.PNum writes V.Num and P.PStr writes V.Str.
        design.setNumberVariableValue("P.PNum", 9, 0);
        assertEquals(9, ((INumberVariable) v.getNumberVariable("Num")).getDoubleValue());
        design.setStringVariableValue("P.PStr", "bye");
        assertEquals("bye", ((IStringVariable) v.getStringVariable("Str")).getStringValue());

        // The name lists must include element names, proxy variables and application variables as
        // well as plain ones.
        assertTrue(Arrays.asList(design.getNumberVariableNames()).containsAll(List.of("V.Second", "P.PNum", "_Application.Thread.Main.CycleTimeMs")));
        assertTrue(Arrays.asList(design.getStringVariableNames()).containsAll(List.of("P.PStr", "_Application.Name")));
        assertTrue(Arrays.asList(design.getNumberArrayVariableNames()).contains("V.NArr"));
    }

    @Test
    void matrixCellChecksAcceptOnlyTheirOwnKind() throws Exception {
        // A single matrix cell must pass only the check for its own kind: a string cell is no
        // number and a number cell is no string.
        assertTrue(design.isValidNumberVariable("V.NMat[0][1]"));
        assertFalse(design.isValidNumberVariable("V.SMat[0][1]"));
        assertTrue(design.isValidStringVariable("V.SMat[0][1]"));
        assertFalse(design.isValidStringVariable("V.NMat[0][1]"));
        assertEquals("Invalid number variable V.SMat[0][1]", fails(() -> design.resolveNumberVariable("V.SMat[0][1]")));
        // ResolvedVariable takes any kind, so a string cell that is refused as a number still
        // resolves here.
        assertEquals("x", new ResolvedVariable("V.SMat[0][1]", design).getValue());
        // A message with {{name}} placeholders gets each one replaced by the variable's text when
        // resolved against the design.
        IMessageWithVariables message = IMessageWithVariables.create("{{V.SMat[0][1]}}");
        message.resolve(design);
        assertEquals("x", message.getResolvedMessage());
    }

    @Test
    void numberArrayReadsAsTextButTakesNoText() throws Exception {
        // Number variables can be read as text: the element NArr[1] gives "20", with no decimal
        // part.
        assertEquals("20", design.getStringVariableValue("V.NArr[V.Idx]"));
        assertEquals("10", design.getStringVariableValue("V.First"));
        // A whole number array read as text joins its elements with a comma and a space.
        assertEquals("10, 20, 30", design.getStringVariableValue("V.NArr"));
        // Reading a number array as text is allowed, but writing text into it is refused, and the
        // message names the array, not the element.
        assertEquals("Variable V.NArr is not a string variable.", fails(() -> design.setStringVariableValue("V.NArr[1]", "5")));
    }

    @Test
    void retargetedProxiesReadTheNewTarget() throws Exception {
        ProxyStringVariable text = (ProxyStringVariable) p.getStringVariable("PStr");
        assertEquals("hello", text.getStringValue());
        // Retargeting a proxy must take effect on the next read by name: V.SArr[2] is "c".
        text.setTargetVariableName("V.SArr[2]");
        assertEquals("c", design.getStringVariableValue("P.PStr"));
        ProxyNumberVariable number = (ProxyNumberVariable) p.getNumberVariable("PNum");
        assertEquals(3, number.getDoubleValue());
        number.setTargetVariableName("V.NArr[V.Idx]");
        // The new target's index is read from Idx, still 1, so the proxy gives NArr[1] = 20.
        assertEquals(20, design.getNumberVariableValue("P.PNum").getDoubleValue());

        // a status set before any read reaches the target, and is read back through the proxy
        p.updateDesignVariables();
        // updateDesignVariables on P builds new variable objects, so the proxy must be fetched
        // again before use.
        ProxyStringVariable fresh = (ProxyStringVariable) p.getStringVariable("PStr");
        fresh.setStatus(1);
        assertEquals(1, ((IStringVariable) v.getStringVariable("Str")).getStatus());
        assertEquals(1, fresh.getStatus());
    }

    @Test
    void rebuildingTheVariablesDropsCachedExpressions() throws Exception {
        // Index 1 is P, because build added V first and P second.
        DesignComponent first = design.getComponentAt(1);
        DesignComponent second = add(design, VariablesProxyBean.class, "Q");
        ((VariablesProxyBean) first.getGAppBean()).source = "Q.Num + 1";
        // The pasted P computes its Num from Q while the design rebuilds, and Q then gets new variables.
        Design pasted = new Design(new ArrayList<>(List.of(first, second)), null, null);
        // P.Num is 0 + 1 = 1, because Q.Num was still 0 when P resolved "Q.Num + 1" during the
        // rebuild.
        assertEquals(1, pasted.getNumberVariableValue("P.Num").getDoubleValue());
        pasted.setNumberVariableValue("Q.Num", 5, 0);
        // 6 = 5 + 1 holds only if the expression is resolved against Q's current Num, not the Num
        // object P read while the design was being rebuilt.
        assertEquals(6, pasted.resolveNumberVariable("Q.Num + 1").getDoubleValueOrBad());

        String cycle = "_Application.Thread.Main.CycleTimeMs * 2";
        // Resolves once at 10000 * 2, so any cached result of this expression now holds 20000.
        assertEquals(20000, design.resolveNumberVariable(cycle).getDoubleValueOrBad());
        design.getGAppThread("Main").setRepeatInterval(500);
        design.addGAppThread(new GAppThread("Other", 100));
        // After the interval becomes 500 and a thread is added, the same expression must give 500
        // * 2 = 1000, so the earlier 20000 may not be kept.
        assertEquals(1000, design.resolveNumberVariable(cycle).getDoubleValueOrBad());
    }

    @Test
    void unknownNamesAndIndicesPastTheEndFailAsTheCodeSays() throws Exception {
        assertFalse(design.isValidNumberVariable("V.Nope"));
        assertEquals("Invalid number variable V.Nope", fails(() -> design.resolveNumberVariable("V.Nope")));
        // An unknown name does not fail as a string: it resolves to its own text, unlike the
        // number resolver above.
        assertEquals("V.Nope", design.resolveStringVariable("V.Nope").getStringValue());
        assertEquals("Invalid string variable Nope.Str", fails(() -> design.getStringVariableValue("Nope.Str")));
        assertEquals("Invalid variable Nope.Num", fails(() -> design.setVariableConfigurableValue("Nope.Num", 1)));
        // Index 3 in an array of three elements is past the last index, 2; the message differs by
        // path, so both forms are checked.
        assertEquals("Array index 3 greater than 2 for variable V.NArr", fails(() -> design.getNumberVariableValue("V.NArr[3]")));
        assertEquals("Array index 3 for NArr is greater than 2", fails(() -> design.resolveNumberVariable("V.NArr[3]").getNumberValue()));
        IResolvedNumberVariable element = design.resolveNumberVariable("V.NArr[V.Idx]");
        design.setNumberVariableValue("V.Idx", 3, 0);
        // The element was resolved with Idx 1 and only fails on read, once Idx has become 3.
        assertEquals("Invalid Array index 3 for an array of size 3", fails(element::getNumberValue));
        // Status 2 on the index variable makes the read fail with the BAD message, whatever the
        // number.
        design.setNumberVariableValue("V.Idx", -99999, 2);
        assertEquals("Array index variable V.Idx has BAD value", fails(element::getNumberValue));
    }

    @Test
    void statusesAndSizesOfArraysAndMatrices() throws Exception {
        // The status goes to the element that Idx (1) names now, so reading NArr[1] sees it.
        design.setNumberVariableStatus("V.NArr[V.Idx]", 2);
        assertEquals(2, design.getNumberVariableStatus("V.NArr[1]"));
        assertEquals(20, design.getNumberVariableValue("V.NArr[1]").getDoubleValue());
        // The value 20 is kept, but with status 2 getDoubleValueOrBad gives -99999 instead.
        assertEquals(-99999, design.resolveNumberVariable("V.NArr[V.Idx]").getDoubleValueOrBad());
        design.setNumberVariableStatus("V.NMat[0][1]", 1);
        assertEquals(1, design.getNumberVariableStatus("V.NMat[0][1]"));
        assertEquals(2, design.getNumberVariableValue("V.NMat[0][1]").getDoubleValue());
        // A status set on a resolved cell must reach the bean's matrix at the same row and column.
        design.resolveStringVariable("V.SMat[1][0]").setStatus(2);
        assertEquals(2, ((IStringMatrixVariable) v.getStringMatrixVariable("SMat")).getStatus(1, 0));

        NumberArrayVariable array = (NumberArrayVariable) v.getNumberArrayVariable("NArr");
        // Growing from 3 to 4 keeps the old statuses {0, 2, 0} and gives the new element status 2.
        array.setArraySize(4);
        assertArrayEquals(new int[] {0, 2, 0, 2}, array.getStatus());
        assertEquals(4, design.getNumberArrayVariableSize("V.NArr"));
        // Each Data here carries the value as its second argument and the status as its third;
        // setting a two-element array shrinks NArr to two elements with statuses {0, 1}.
        design.setNumberArrayVariableValue("V.NArr", new Data[] {new Data(0, 5, 0), new Data(0, 6, 1)});
        assertArrayEquals(new int[] {0, 1}, array.getStatus());
        // V.Second still names index 1, which now holds 6.
        assertEquals(6, design.getNumberVariableValue("V.Second").getDoubleValue());
        // An array made with null values and then given a size gets status 2 on every element.
        NumberArrayVariable empty = new NumberArrayVariable(v, "Empty", "no values", (double[]) null);
        empty.setArraySize(2);
        assertArrayEquals(new int[] {2, 2}, empty.getStatus());
        // A NumberArrayVariable made with no arguments must still take data, giving values and
        // statuses from it.
        NumberArrayVariable unset = new NumberArrayVariable();
        unset.setData(new Data[] {new Data(0, 5, 0), new Data(0, 6, 1)});
        assertEquals(6, unset.getDoubleValue(1));
        assertArrayEquals(new int[] {0, 1}, unset.getStatus());
    }

    @Test
    void typeNamesConvertBackToTheirCodes() {
        // Index 0 is skipped; every other type name must map back to its own index.
        for (int type = 1; type < DesignVariable.TYPE_NAMES.length; type++) {
            assertEquals(type, DesignVariable.toDesignVariableType(DesignVariable.TYPE_NAMES[type]), DesignVariable.TYPE_NAMES[type]);
        }
    }
}
