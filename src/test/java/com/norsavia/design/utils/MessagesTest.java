/*
 * Exercises the message-with-variables API against a fresh Design holding one VariablesBean
 * component named A, whose starting values the assertions show: A.Num 3.0, A.Str hello and A.NArr
 * [10.0, 20.0, 30.0]. Each test builds a message with IMessageWithVariables.create and resolves it
 * against the design through the resolved helper. It then checks rendering, SQL parameters,
 * validation, component renaming or tokenizing. Where the test allows, the angle-bracket form and
 * the double-brace form go through the same checks.
 */
package com.norsavia.design.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.design.Design;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.beans.VariablesBean;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MessagesTest {

    private Design design;

    /**
     * Runs before every test, so values changed in one test never reach another; the one component
     * is placed on the design's default thread.
     */
    @BeforeEach
    void design() throws Exception {
        design = new Design();
        design.addComponent(new DesignComponent(VariablesBean.class.getName(), "A", design.getDefaultThreadName()));
    }

    /**
     * Creates and resolves against the shared design in one step; html true asks for HTML output,
     * which the last test shows as a wrapping html document.
     */
    private IMessageWithVariables resolved(String message, boolean html) {
        IMessageWithVariables msg = IMessageWithVariables.create(message, html);
        msg.resolve(design);
        return msg;
    }

    @Test
    void messageOfEachFormRendersCurrentValuesAndFollowsAChange() throws Exception {
        // The factory picks the class by syntax: angle brackets give MessageWithVariables, and
        // double braces, with or without inner spaces, give MessageWithHandlebarVariables.
        IMessageWithVariables legacy = resolved("Num <A.Num>, <A.Str> <A.NArr>", false);
        IMessageWithVariables handlebars = resolved("Num {{A.Num}}, {{ A.Str }} {{A.NArr}}", false);
        assertEquals(MessageWithVariables.class, legacy.getClass());
        assertEquals(MessageWithHandlebarVariables.class, handlebars.getClass());
        for (IMessageWithVariables msg : new IMessageWithVariables[] {legacy, handlebars}) {
            assertEquals("Num 3.0, hello [10.0, 20.0, 30.0]", msg.getResolvedMessage());
        }
        // The messages are not resolved again after these changes, so the second loop checks that
        // rendering reads the current values each time, here 4 shown as 4.0 and bye.
        design.setNumberVariableValue("A.Num", 4, 0);
        design.setStringVariableValue("A.Str", "bye");
        for (IMessageWithVariables msg : new IMessageWithVariables[] {legacy, handlebars}) {
            assertEquals("Num 4.0, bye [10.0, 20.0, 30.0]", msg.getResolvedMessage());
        }
    }

    @Test
    void sqlFormPairsEachPlaceholderWithItsNumberValue() throws Exception {
        // Each placeholder becomes ?, and getVariableValues lists the values in placeholder order:
        // A.Num gives 3.0 and A.NArr indexed by A.Idx gives 20.0, while the plain <> operator
        // stays as text in both forms.
        for (String sql : new String[] {"where a = <A.Num> and b <> <A.NArr[A.Idx]>", "where a = {{A.Num}} and b <> {{A.NArr[A.Idx]}}"}) {
            IMessageWithVariables msg = resolved(sql, false);
            assertEquals("where a = ? and b <> ?", msg.getSqlParameterizedString());
            assertEquals("[3.0, 20.0]", Arrays.toString(msg.getVariableValues()));
        }
    }

    @Test
    void unknownVariableFailsValidation() {
        // A message passes only if every name exists: A.SArr and the literal index 2 are accepted,
        // while an unknown member of A or an unknown component B fails.
        assertTrue(resolved("<A.Num> <A.SArr> <A.NArr[2]>", false).validateMessage(design));
        assertFalse(resolved("<A.Num> <A.Nope>", false).validateMessage(design));
        assertFalse(resolved("{{B.Num}}", false).validateMessage(design));
        // Here the message is not resolved: {{x}} is not listed, while B.Num is, even though the
        // design has no component B.
        assertArrayEquals(new String[] {"A.Num", "B.Num"}, IMessageWithVariables.create("{{A.Num}}{{x}}{{B.Num}}").getVariableNames());
    }

    @Test
    void renameRewritesTheReferencesOfEitherForm() {
        // Renaming A to Z matches the component name ignoring case, so a.Num is rewritten, but
        // only whole names, so AB.Num stays; an index variable inside brackets is renamed too.
        assertEquals("Hi {{Z.Num}} {{AB.Num}} {{Z.NArr[Z.Idx]}}",
                IMessageWithVariables.updateComponentName("Hi {{a.Num}} {{AB.Num}} {{A.NArr[A.Idx]}}", "A", "Z"));
        // An angle-bracket message comes back in double-brace form, while the HTML tag and the <=
        // and <> operators stay as text.
        assertEquals("<b>Hi</b> a <= {{Z.Num}} and b <> {{Z.Other}}",
                IMessageWithVariables.updateComponentName("<b>Hi</b> a <= <A.Num> and b <> <A.Other>", "A", "Z"));
        // An empty member after the dot, or a brace that is never closed, does not count as
        // double-brace syntax.
        assertFalse(IMessageWithVariables.usesHandlebars("{{A.}} {{A.Num"));
    }

    @Test
    void tokenizerKeepsEscapesAndHtmlMarkup() throws Exception {
        // A doubled << renders as one <, while <> and the unclosed <x stay as literal text.
        assertEquals("a < b <> 3.0 <x", resolved("a << b <> <A.Num> <x", false).getResolvedMessage());
        // In HTML mode the br and b tags pass through and the same variable may appear twice; the
        // result is wrapped in an html document with an empty head.
        IMessageWithVariables html = resolved("Hi <A.Str>, see<br><b>now</b> <A.Num> <A.Num>", true);
        assertEquals("<html><head></head><body>Hi hello, see<br><b>now</b> 3.0 3.0</body></html>", html.getResolvedMessage());
    }
}
