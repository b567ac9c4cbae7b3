// Working replacement, written for this project, of the maker's scheduler (their library can't
// be had): a JDK scheduled executor on a daemon thread.
package com.norsavia.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ScheduledTaskExecutor {
	private static final ScheduledTaskExecutor INSTANCE = new ScheduledTaskExecutor();

	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "ScheduledTask");
		thread.setDaemon(true);
		return thread;
	});

	private ScheduledTaskExecutor() {
	}

	public static ScheduledTaskExecutor getInstance() {
		return INSTANCE;
	}

	public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
		return executor.schedule(task, delay, unit);
	}
}
