/*
 * Runs GAppThread over small designs of ThreadTestStarter components, each given a sequence number
 * and an action. A Controller counts finished cycles and asks the thread to exit after a limit.
 * Starters record their names in ThreadTestStarter.CALLS, and a proxy Logger collects throwables
 * logged as fatal into FATAL; both lists are cleared before each test. The tests cover sequence
 * order, run-once starters, the jump, stop, exit and throw actions, event-triggered and
 * interrupted threads, the next slot of a time trigger, and display strings.
 */
package com.norsavia.design;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.norsavia.design.GAppThread.ThreadExecutionType;
import com.norsavia.design.TimeBasedTrigger.TimeTriggerType;
import com.norsavia.design.beans.ReceiverBean;
import com.norsavia.design.beans.ThreadTestStarter;
import com.norsavia.utils.InvalidArgumentException;

class GAppThreadTest {

    /** Throwables the thread logged as fatal. */
    static final List<Throwable> FATAL = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every Logger call is swallowed and returns null; only fatal(message, Throwable) calls are
     * recorded.
     */
    static final Logger LOG = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] {Logger.class},
            (proxy, method, args) -> {
                if (method.getName().equals("fatal") && args.length == 2 && args[1] instanceof Throwable t) FATAL.add(t);
                return null;
            });

    /** Lets a given number of cycles run, then asks the thread to exit; counts what it sees. */
    static class Controller implements GAppThreadController {
        /**
         * Number of finished cycles after which shouldThreadExit returns true.
         */
        final int limit;
        /**
         * Returned from isExecutionPathTrackingEnabled, so it decides whether the thread records
         * its last execution path.
         */
        final boolean track;
        /**
         * Written from the design's thread and read by the test thread, so it is volatile.
         */
        volatile int cycles;
        /**
         * Gets one permit per finished cycle, so a test can wait for each event's cycle in turn.
         */
        final Semaphore completed = new Semaphore(0);
        /**
         * asked opens at the first exit check and exited opens when the thread ends; each needs
         * only one count.
         */
        final CountDownLatch asked = new CountDownLatch(1), exited = new CountDownLatch(1);

        Controller(int limit, boolean track) {
            this.limit = limit;
            this.track = track;
        }

        public void threadCycleStarted(GAppThread thread) {}
        /**
         * With limit 3 the check returns false until three cycles have completed, and the tests
         * expect exactly three cycles.
         */
        public boolean shouldThreadExit(GAppThread thread) {
            asked.countDown();
            return cycles >= limit;
        }
        public void threadCycleComplete(GAppThread thread) {
            cycles++;
            completed.release();
        }
        public void threadExited(GAppThread thread) {
            exited.countDown();
        }
        public boolean isExecutionPathTrackingEnabled() {
            return track;
        }
        void awaitExit() throws InterruptedException {
            // Fails the test if the thread has not ended within 3 seconds.
            assertTrue(exited.await(3, SECONDS), "thread did not exit");
        }
    }

    @BeforeEach
    void clear() {
        ThreadTestStarter.CALLS.clear();
        FATAL.clear();
    }

    static DesignComponent add(Design design, String className, String name) throws Exception {
        DesignComponent comp = new DesignComponent(className, name, design.getDefaultThreadName());
        design.addComponent(comp);
        return comp;
    }

    static DesignComponent starter(Design design, String name, int seq, String action) throws Exception {
        // The sequence number orders starters within a cycle, and the action string picks what the
        // starter does when called.
        DesignComponent comp = add(design, ThreadTestStarter.class.getName(), name);
        ((ThreadTestStarter) comp.getGAppBean()).setStartSequenceNumber(seq);
        ((ThreadTestStarter) comp.getGAppBean()).setAction(action);
        return comp;
    }

    /** Links the starter's "Out" to a new receiver R. */
    static void linkToReceiver(Design design, DesignComponent from) throws Exception {
        // The receiver is always named R, so a design can link only one starter this way.
        DesignComponent to = add(design, ReceiverBean.class.getName(), "R");
        design.addLink(new DesignComponentLink(from, from.getGAppBean().getTriggerOutputs()[0], to, to.getGAppBean().getTriggerInputs()[0]));
    }

    static GAppThread start(Design design, ThreadExecutionType type, Controller controller) {
        // Always drives the design's default thread; a repeat interval of 1 keeps the cycles
        // short.
        GAppThread thread = design.getGAppThread(design.getDefaultThreadName());
        thread.setExecutionType(type);
        thread.setRepeatInterval(1);
        thread.startThread(design, controller, LOG);
        return thread;
    }

    static double received(Design design) throws Exception {
        return design.getNumberVariableValue("R.Received").getDoubleValue();
    }

    @Test
    void periodicThreadCallsStartersInSequenceOrderAndReachesTheLinkedReceiver() throws Exception {
        Design design = new Design();
        // Starters are added out of sequence order, and the thread must still call them by
        // sequence number.
        linkToReceiver(design, starter(design, "B", 20, ""));
        starter(design, "A", 10, "");
        ((ThreadTestStarter) starter(design, "Once", 5, "").getGAppBean()).setRunOnlyOnce(true);
        Controller controller = new Controller(3, true);
        GAppThread thread = start(design, ThreadExecutionType.PERIODIC_CYCLE, controller);
        controller.awaitExit();

        // Once runs only in the first cycle, and after that A (10) comes before B (20) in each of
        // the three cycles.
        assertEquals(List.of("Once", "A", "B", "A", "B", "A", "B"), ThreadTestStarter.CALLS);
        // R counts one trigger from B per cycle, so three cycles give 3.
        assertEquals(3, received(design));
        // The path holds the info strings of the links followed in the last cycle.
        assertEquals(Set.of("B|Out|R|In"), thread.getLastExecutionPath());
    }

    @Test
    void contextStopJumpAndExitSkipTheRightStartersAndAnErrorIsLoggedAndPassedOver() throws Exception {
        Design design = new Design();
        // J jumps to 35, which skips K (20) and L (30) and lands on T (40).
        linkToReceiver(design, starter(design, "J", 10, "jump:35"));
        starter(design, "K", 20, "");
        starter(design, "L", 30, "");
        starter(design, "T", 40, "throw");
        starter(design, "P", 50, "stop");
        starter(design, "Q", 60, "");
        Controller controller = new Controller(2, true);
        start(design, ThreadExecutionType.PERIODIC_CYCLE, controller);
        controller.awaitExit();

        // the jump lands on the first sequence at or after 35 and halts J's own trigger flow;
        // the stop ends the cycle, and the next cycle starts from the first starter again
        assertEquals(List.of("J", "T", "P", "J", "T", "P"), ThreadTestStarter.CALLS);
        // The jump halts J's own trigger flow, so R is never triggered.
        assertEquals(0, received(design));
        // T's exception is logged as fatal with its message, once per cycle, and the cycle goes on
        // to P.
        assertEquals(List.of("T", "T"), FATAL.stream().map(Throwable::getMessage).toList());

        ThreadTestStarter.CALLS.clear();
        Design exiting = new Design();
        // The exit action ends the thread in the first cycle, before Y runs, even though this
        // controller would never ask it to exit.
        starter(exiting, "X", 10, "exit");
        starter(exiting, "Y", 20, "");
        Controller unlimited = new Controller(Integer.MAX_VALUE, true);
        start(exiting, ThreadExecutionType.PERIODIC_CYCLE, unlimited);
        unlimited.awaitExit();
        assertEquals(List.of("X"), ThreadTestStarter.CALLS);

        // a context with no thread logs its performance when asked to
        TriggerContext alone = new TriggerContext(null, LOG);
        alone.setLogPerfData(true);
        alone.newCycle();
        alone.cycleComplete();
    }

    @Test
    void eventThreadRunsOneCyclePerEventAndEndsOnTheExitEvent() throws Exception {
        Design design = new Design();
        starter(design, "A", 10, "");
        Controller controller = new Controller(Integer.MAX_VALUE, false);
        GAppThread thread = start(design, ThreadExecutionType.EVENT_TRIGGERED, controller);
        thread.newEvent("first"); // sent at once: not lost before the thread has begun
        // Waits for the cycle of the first event before sending the next one.
        assertTrue(controller.completed.tryAcquire(3, SECONDS));
        thread.newEvent("second");
        assertTrue(controller.completed.tryAcquire(3, SECONDS));
        // The exit event ends the thread instead of running a cycle, so A is called only twice.
        thread.newEvent(GAppThread.THREAD_EXIT_EVENT_NAME);
        controller.awaitExit();

        assertEquals(List.of("A", "A"), ThreadTestStarter.CALLS);
        assertNull(thread.getLastExecutionPath()); // tracking turned off by the controller
        // A new thread runs periodic cycles by default, as the display test shows, and it refuses
        // events.
        assertThrows(InvalidArgumentException.class, () -> new GAppThread("P", 10).newEvent("x"));
    }

    @Test
    void interruptStopsAThreadOfEveryExecutionType() throws Exception {
        // Each execution type gets its own design and controller in turn.
        for (ThreadExecutionType type : ThreadExecutionType.values()) {
            Design design = new Design();
            starter(design, "A", 10, "");
            // a daily slot twelve hours away does not come during the test
            TimeBasedTrigger trigger = design.getGAppThread(design.getDefaultThreadName()).getTimeTrigger();
            trigger.setTimeTriggerType(TimeTriggerType.DAY);
            trigger.setTriggerAtHour((new GregorianCalendar().get(Calendar.HOUR_OF_DAY) + 12) % 24);
            Controller controller = new Controller(Integer.MAX_VALUE, true);
            GAppThread thread = start(design, type, controller);
            if (type == ThreadExecutionType.TIME_TRIGGERED) {
                assertTrue(controller.asked.await(3, SECONDS)); // now waiting for its slot
            }
            thread.interrupt();
            controller.awaitExit();
            if (type != ThreadExecutionType.PERIODIC_CYCLE) { // a periodic one may have cycled before the interrupt
                // Event and time-triggered threads must not have cycled before the interrupt.
                assertEquals(0, controller.cycles, type.name());
            }
        }
    }

    @Test
    void nextTimeToExecuteIsTheSlotItselfOrOneUnitLaterOnceItHasPassed() {
        // DAY and a passed MONTH slot are checked by TimeBasedTrigger.main
        Map<TimeTriggerType, Integer> units = Map.of(TimeTriggerType.MINUTE, Calendar.MINUTE,
                TimeTriggerType.HOUR, Calendar.HOUR_OF_DAY, TimeTriggerType.DAY_OF_WEEK, Calendar.WEEK_OF_YEAR,
                TimeTriggerType.MONTH, Calendar.MONTH, TimeTriggerType.YEAR, Calendar.YEAR);
        // Each trigger is built from a slot 5 seconds ahead, and except for MONTH also from a slot
        // 5 seconds back, so a passed slot must move forward by one unit of its type.
        units.forEach((type, unit) -> {
            for (int shift : type == TimeTriggerType.MONTH ? new int[] {5} : new int[] {5, -5}) {
                GregorianCalendar slot = new GregorianCalendar();
                slot.set(Calendar.MILLISECOND, 0);
                slot.add(Calendar.SECOND, shift);
                // Calendar numbers weekdays from 1 on Sunday, while the trigger numbers them from
                // 0; the display test shows that day 2 is Tuesday.
                TimeBasedTrigger trigger = new TimeBasedTrigger(type, slot.get(Calendar.SECOND), slot.get(Calendar.MINUTE),
                        slot.get(Calendar.HOUR_OF_DAY), slot.get(Calendar.DAY_OF_WEEK) - 1, slot.get(Calendar.DAY_OF_MONTH), slot.get(Calendar.MONTH));
                if (shift < 0) {
                    // For example, an HOUR slot 5 seconds in the past is expected to fire at the
                    // same minute and second one hour later.
                    slot.add(unit, 1);
                }
                assertEquals(slot.getTime(), trigger.getNextTimeToExecute(), type + " " + shift);
            }
        });
    }

    @Test
    void displayStringShowsEachExecutionType() {
        GAppThread thread = new GAppThread("Main", 30000);
        // 30000 ms shows as 30 secs, while 1500 below shows as 1500 ms.
        assertEquals("Main - Cycle Every 30 secs", thread.getDisplayString());
        thread.setRepeatInterval(1500);
        thread.setLogPerfData(true);
        assertEquals("Main - Cycle Every 1500 ms (performance log on)", thread.getDisplayString());
        thread.setExecutionType(ThreadExecutionType.EVENT_TRIGGERED);
        assertEquals("Main - Triggered by external event (performance log on)", thread.getDisplayString());
        thread.setExecutionType(ThreadExecutionType.TIME_TRIGGERED);
        // Day of week 2 is Tuesday, at hour 6, minute 30 and second 15.
        thread.setTimeTrigger(new TimeBasedTrigger(TimeTriggerType.DAY_OF_WEEK, 15, 30, 6, 2, 1, 1));
        assertEquals("Main - Run every Tuesday @ 6 hr : 30 min : 15 sec (performance log on)", thread.getDisplayString());
    }
}
