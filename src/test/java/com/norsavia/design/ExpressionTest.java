package com.norsavia.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norsavia.design.beans.VariablesBean;

import org.junit.jupiter.api.Test;

class ExpressionTest {

    @Test
    void expressionOverTwoVariablesEvaluatesAndMalformedOneIsRefused() throws Exception {
        Design design = new Design();
        design.addComponent(new DesignComponent(VariablesBean.class.getName(), "A", design.getDefaultThreadName()));
        design.addComponent(new DesignComponent(VariablesBean.class.getName(), "B", design.getDefaultThreadName()));

        assertEquals(10.0, design.resolveNumberVariable("A.Num*2+sqrt(B.Other)").getDoubleValueOrBad());
        assertFalse(design.isValidNumberVariable("A.Num +"));
        assertThrows(Exception.class, () -> design.resolveNumberVariable("="));
    }
}
