/*
 * Tests resolving number expressions over variables of VariablesBean and VariablesProxyBean
 * components. It covers arithmetic and function calls, validity checks, re-evaluation when a
 * referenced value changes, bad status carried through, refusal to assign to an expression, errors
 * for unknown and self-referential names, and subscripted array operands. Components are added to
 * a design without sheets, on its default thread.
 */
package com.norsavia.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.common.Data;
import com.norsavia.design.beans.VariablesBean;
import com.norsavia.design.beans.VariablesProxyBean;
import com.norsavia.design.variables.IResolvedNumberVariable;

import org.junit.jupiter.api.Test;

class ExpressionTest {

    @Test
    void expressionOverTwoVariablesEvaluatesAndMalformedOneIsRefused() throws Exception {
        Design design = new Design();
        design.addComponent(new DesignComponent(VariablesBean.class.getName(), "A", design.getDefaultThreadName()));
        design.addComponent(new DesignComponent(VariablesBean.class.getName(), "B", design.getDefaultThreadName()));

        // The expected 10.0 comes from the beans' own default values of A.Num and B.Other.
        assertEquals(10.0, design.resolveNumberVariable("A.Num*2+sqrt(B.Other)").getDoubleValueOrBad());
        // A trailing operator makes the text invalid, and isValidNumberVariable returns false
        // rather than throwing.
        assertFalse(design.isValidNumberVariable("A.Num +"));
        assertThrows(Exception.class, () -> design.resolveNumberVariable("="));
    }

    @Test
    void expressionFollowsItsArgumentsAndRefusesWhatItCannotCompute() throws Exception {
        Design design = new Design();
        design.addComponent(new DesignComponent(VariablesBean.class.getName(), "V", design.getDefaultThreadName()));
        design.addComponent(new DesignComponent(VariablesProxyBean.class.getName(), "P", design.getDefaultThreadName()));

        // The resolved object is kept, and it re-reads its arguments on each evaluation.
        IResolvedNumberVariable sum = design.resolveNumberVariable("V.Num + V.NArr[V.Idx]");
        assertEquals(23, sum.getDoubleValueOrBad());
        // Changing the index variable alone changes which array element is summed, taking the
        // result from 23 to 33.
        design.setNumberVariableValue("V.Idx", 2, 0);
        assertEquals(33, sum.getDoubleValueOrBad());
        // Status 2 on one argument marks the whole result bad, and getDoubleValueOrBad then
        // returns -99999.
        design.setNumberVariableStatus("V.Num", 2);
        assertEquals(-99999, sum.getDoubleValueOrBad());
        assertTrue(sum.getNumberValue().isBad());
        // An expression is read-only, so assigning to it throws with this message.
        assertEquals("Invalid operation: Cannot set value of an expression",
            assertThrows(Exception.class, () -> sum.setNumberValue(new Data(1))).getMessage());

        // One unknown operand makes the whole expression invalid, and resolving it throws with the
        // full text in the message.
        assertFalse(design.isValidNumberVariable("V.Num + V.Nope"));
        assertEquals("Invalid number variable V.Num + V.Nope",
            assertThrows(Exception.class, () -> design.resolveNumberVariable("V.Num + V.Nope")).getMessage());
        // P.Remote is listed but its bean cannot resolve it, so it resolves as an expression of itself.
        assertEquals("Recursive reference detected in expression",
            assertThrows(Exception.class, () -> design.resolveNumberVariable("P.Remote").getDoubleValueOrBad()).getMessage());
    }

    @Test
    void subscriptedFirstOperandKeepsTheRestOfTheExpression() throws Exception {
        Design design = new Design();
        design.addComponent(new DesignComponent(VariablesBean.class.getName(), "A", design.getDefaultThreadName()));

        // The subscript binds to its own operand, and the rest of the text still applies:
        // A.NArr[1] is doubled to give 40.
        assertEquals(40.0, design.resolveNumberVariable("A.NArr[1]*2").getNumberValue().getDoubleValue());
        assertEquals(103.0, design.resolveNumberVariable("A.NMat[1][0]+100").getNumberValue().getDoubleValue());
        // Text directly after a subscript makes the expression invalid.
        assertFalse(design.isValidNumberVariable("A.NArr[1]junk"));
    }
}
