/*
 * Helpers for Swing tests. find searches a container tree depth first, and edt runs code on the
 * event dispatch thread and rethrows whatever that code threw. drive pairs an opener that blocks
 * on the event thread with a helper thread that polls for the matching window through await and
 * works it. WAIT_MS bounds the polling, and drive waits twice that for the helper. pick selects in
 * a chooser's tree first and reads its list only afterwards.
 */
package com.norsavia.design.gui;

import com.norsavia.design.Design;
import com.norsavia.design.DesignComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Drives Swing components in tests: finds children, runs code on the event thread, and works a
 * modal window from a helper thread while the event thread is blocked in it.
 */
public final class GuiTestSupport {
    /**
     * Bounds the polling in await; drive waits twice this long for the helper, so the helper's own
     * "no matching window" failure normally comes first.
     */
    static final long WAIT_MS = 10_000;

    /** A window showing a JOptionPane message. */
    public static final Predicate<Window> OPTION_PANE = w -> find(w, JOptionPane.class, p -> true) != null;

    /**
     * Receives the window that await found; declaring Exception lets assertions and checked
     * exceptions pass through to drive.
     */
    public interface Steps {
        void run(Window window) throws Exception;
    }

    public interface Action {
        void run() throws Exception;
    }

    private GuiTestSupport() {
    }

    /** Adds a component of the given bean class and name to the design, as an editor does. */
    public static DesignComponent add(Design design, Class<?> bean, String name) throws Exception {
        DesignComponent comp = new DesignComponent(bean.getName(), name, design.getDefaultThreadName());
        design.addComponent(comp);
        return comp;
    }

    /** The first component under root, depth first, of the given type that passes the test, or null. */
    public static <T> T find(Container root, Class<T> type, Predicate<T> test) {
        // Each child is tested before its descendants, and children are visited in order, so the
        // first match in that walk wins; a tree with no match gives null rather than an exception.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            // Only containers can hold children, so other components end the descent.
            T found = c instanceof Container k ? find(k, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static JButton button(Container root, String text) {
        return find(root, JButton.class, b -> text.equals(b.getText()));
    }

    /** Runs the action on the event thread and waits for it; its failure is thrown here. */
    public static void edt(Action action) throws Exception {
        // The Runnable given to invokeAndWait cannot throw checked exceptions, so the action's
        // failure is caught inside it and carried out through this reference. invokeAndWait
        // refuses to run when called on the event thread itself, so edt must be called from
        // another thread.
        AtomicReference<Throwable> failed = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                failed.set(t);
            }
        });
        // An Exception is rethrown as it is; any other non-null Throwable is cast to Error.
        if (failed.get() instanceof Exception ex) {
            throw ex;
        } else if (failed.get() != null) {
            throw (Error) failed.get();
        }
    }

    /**
     * Runs opener on the event thread, where it may block in a modal window; meanwhile a helper
     * thread waits for a showing window that matches and runs the steps on it. A failed step
     * disposes every window, so the opener returns, and is then thrown here.
     */
    public static void drive(Predicate<Window> which, Steps steps, Action opener) throws Exception {
        AtomicReference<Throwable> failed = new AtomicReference<>();
        // The helper starts before the opener, so it is already polling when the modal dialog
        // blocks the event thread. A modal dialog keeps pumping events, so the helper's edt calls
        // still run.
        Thread helper = new Thread(() -> {
            try {
                steps.run(await(which));
            } catch (Throwable t) {
                failed.set(t);
                // Disposing every window on the event thread ends the modal loop, so the opener's
                // edt call returns instead of hanging the test.
                SwingUtilities.invokeLater(GuiTestSupport::disposeWindows);
            }
        });
        helper.start();
        edt(opener);
        // A helper still alive after the join means the steps never finished; that case also
        // fails, with a null cause.
        helper.join(2 * WAIT_MS);
        if (failed.get() != null || helper.isAlive()) {
            throw new AssertionError("the steps on the window failed", failed.get());
        }
    }

    static Window await(Predicate<Window> which) throws Exception {
        AtomicReference<Window> found = new AtomicReference<>();
        // Polls every 50 ms until WAIT_MS has passed, scanning the windows on the event thread;
        // when several showing windows match, the last one in getWindows order is kept.
        for (long end = System.currentTimeMillis() + WAIT_MS; System.currentTimeMillis() < end; Thread.sleep(50)) {
            edt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && which.test(w)) {
                        found.set(w);
                    }
                }
            });
            if (found.get() != null) {
                return found.get();
            }
        }
        throw new AssertionError("no matching window was shown");
    }

    public static void disposeWindows() {
        // Hidden windows are disposed too, so nothing from a test is left for the next test's
        // await to find.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** Selects a bean's node in a DesignVariableChooser's tree, then the named variable in its list. */
    public static void pick(Container chooser, String bean, String variable) {
        // Every row whose text equals the bean name is selected in turn, so the last match stays
        // selected; a chooser without a tree or a list throws NullPointerException.
        JTree tree = find(chooser, JTree.class, t -> true);
        for (int row = 0; row < tree.getRowCount(); row++) {
            if (tree.getPathForRow(row).getLastPathComponent().toString().equals(bean)) {
                tree.setSelectionRow(row);
            }
        }
        // The list is searched only after the tree selection has been made, and the last entry
        // equal to the variable name stays selected.
        JList<?> list = find(chooser, JList.class, l -> true);
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (list.getModel().getElementAt(i).toString().equals(variable)) {
                list.setSelectedIndex(i);
            }
        }
    }
}
