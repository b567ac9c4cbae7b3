/*
 * A runnable walk-through of the library. main builds a two-component design, saves it and reloads
 * it, so the run uses the loaded copy. It then starts the default thread with a Controller and
 * waits on two latches. The Controller is called after each cycle; it prints a report of values
 * read by name and counts cyclesLeft down. run waits for that count to reach zero, interrupts the
 * thread, then waits for exited before returning.
 */
package com.norsavia.example;

import com.norsavia.design.Design;
import com.norsavia.design.DesignComment;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.DesignComponentLink;
import com.norsavia.design.GAppThread;
import com.norsavia.design.GAppThreadController;
import com.norsavia.design.utils.IMessageWithVariables;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;

/**
 * The library as a caller uses it: builds a design of the two example beans, saves it as
 * example.gapp and example.gappj, loads it back and runs its Main thread for some cycles, printing
 * values read through the design after each cycle.
 * Arguments: [folder to save in, default a new temporary folder] [cycles, default 3].
 */
public class Example {

	public static void main(String[] args) throws Exception {
		File folder = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("example").toFile();
		// A non-numeric second argument makes Integer.parseInt throw NumberFormatException before
		// anything is built.
		int cycles = args.length > 1 ? Integer.parseInt(args[1]) : 3;
		// From here on everything uses the design read back from disk, not the one build returned.
		Design design = saveAndLoad(build(), folder);
		System.out.println("Loaded " + design.getSaveFile() + ": " + design.getComponentCount() + " components, "
				+ design.getLinkCount() + " link, comment \"" + design.getCommentAt(0).getComment() + "\"");
		run(design, cycles, System.out::println);
		System.out.println("Stopped");
	}

	/** Counter and Display, a link from Counter's output to Display's input, a comment; Main repeats every 200 ms. */
	public static Design build() throws Exception {
		Design design = new Design();
		DesignComponent counter = new DesignComponent(CounterBean.class.getName(), "Counter", design.getDefaultThreadName());
		DesignComponent display = new DesignComponent(DisplayBean.class.getName(), "Display", design.getDefaultThreadName());
		((DisplayBean) display.getGAppBean()).setSource("Counter.Count");
		design.addComponent(counter);
		design.addComponent(display);
		// Index 0 is the only output of CounterBean and the only input of DisplayBean, as their
		// constructors build them.
		design.addLink(new DesignComponentLink(counter, counter.getGAppBean().getTriggerOutputs()[0],
				display, display.getGAppBean().getTriggerInputs()[0]));
		design.addComment(new DesignComment("Counter counts the cycles, Display shows the count"));
		// Both components were put on the default thread above, so only that thread needs an
		// interval.
		design.getGAppThread(design.getDefaultThreadName()).setRepeatInterval(200);
		return design;
	}

	/** Saves example.gapp and example.gappj in folder, then loads the design back. */
	public static Design saveAndLoad(Design design, File folder) throws Exception {
		// The result of mkdirs is not checked, so an existing folder is simply reused.
		folder.mkdirs();
		File file = new File(folder, "example.gapp");
		design.saveDesignFiles(file, null, false);
		return Design.loadDesign(file);
	}

	/** Runs the Main thread until out has had one line for each of cycles cycles, then stops it. */
	public static void run(Design design, int cycles, Consumer<String> out) throws Exception {
		GAppThread thread = design.getGAppThread(design.getDefaultThreadName());
		Controller controller = new Controller(design, cycles, out);
		thread.startThread(design, controller, LogManager.getLogger(Example.class));
		// Waits at most cycles times the repeat interval plus 10 s: 3 cycles at 200 ms give 10600
		// ms.
		boolean done = controller.cyclesLeft.await(cycles * thread.getRepeatInterval() + 10000, TimeUnit.MILLISECONDS);
		// The interrupt is sent before the result is checked, so the thread is asked to stop after
		// a timeout as well as after success.
		thread.interrupt();
		// exited is only awaited when all cycles were reported. Either a timeout or a thread that
		// does not exit ends in the same exception.
		if (!done || !controller.exited.await(10, TimeUnit.SECONDS)) {
			throw new IllegalStateException("The thread did not run " + cycles + " cycles and stop");
		}
	}

	/** One line of values, each read through the design by name. */
	public static String report(Design design) throws Exception {
		// The {{...}} placeholder is filled in from the design when resolve runs, so the message
		// reflects the values at that moment.
		IMessageWithVariables message = IMessageWithVariables.create("Count is {{Counter.Count}}");
		message.resolve(design);
		// Each value is looked up by its Component.Variable name. The last term is an expression
		// the design parses and evaluates: with Count at 2 it gives 5.0.
		return "Counter.Count=" + design.getNumberVariableValue("Counter.Count").getDoubleValue()
				+ " Display.Square=" + design.getNumberVariableValue("Display.Square").getDoubleValue()
				+ " Display.Text=\"" + design.getStringVariableValue("Display.Text") + "\""
				+ " Display.History=" + Arrays.toString(design.getNumberArrayVariableValue("Display.History"))
				+ " Counter.Count*2+1=" + design.resolveNumberVariable("Counter.Count * 2 + 1").getNumberValue().getDoubleValue()
				+ " message=\"" + message.getResolvedMessage() + "\"";
	}

	/** The engine calls it around each cycle; it reports the first cycles and counts them down. */
	private static class Controller implements GAppThreadController {
		private final Design design;
		private final Consumer<String> out;
		private final int cycles;
		/**
		 * Starts at cycles and reaches zero after that many reported cycles. run waits on it and
		 * threadCycleComplete reads it to number the cycles.
		 */
		private final CountDownLatch cyclesLeft;
		/**
		 * Released once by threadExited, so run can tell that the thread has really finished and
		 * not just been interrupted.
		 */
		private final CountDownLatch exited = new CountDownLatch(1);

		Controller(Design design, int cycles, Consumer<String> out) {
			this.design = design;
			this.out = out;
			this.cycles = cycles;
			this.cyclesLeft = new CountDownLatch(cycles);
		}

		@Override
		public void threadCycleStarted(GAppThread thread) {
		}

		@Override
		public boolean shouldThreadExit(GAppThread thread) {
			// The controller never asks the thread to exit, so stopping it relies on the interrupt
			// sent in run.
			return false;
		}

		@Override
		public void threadCycleComplete(GAppThread thread) {
			if (cyclesLeft.getCount() == 0) {
				return; // a cycle that began before interrupt() reached the thread
			}
			try {
				// The cycle number counts up from the latch: with cycles 3 and a count of 3 this
				// prints Cycle 1, and with a count of 1 it prints Cycle 3.
				out.accept("Cycle " + (cycles - cyclesLeft.getCount() + 1) + ": " + report(design));
			} catch (Exception ex) {
				out.accept("Cannot read the values: " + ex);
			}
			// Counts down even when reading failed, so a failing report does not keep run waiting
			// until its timeout.
			cyclesLeft.countDown();
		}

		@Override
		public void threadExited(GAppThread thread) {
			exited.countDown();
		}

		@Override
		public boolean isExecutionPathTrackingEnabled() {
			return false;
		}
	}
}
