// Working replacement, written for this project, of the maker's background executor (their
// library can't be had): a JDK thread pool of daemon threads.
package com.norsavia.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundTaskExecutor {
	private static final BackgroundTaskExecutor INSTANCE = new BackgroundTaskExecutor();

	private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "BackgroundTask");
		thread.setDaemon(true);
		return thread;
	});

	private BackgroundTaskExecutor() {
	}

	public static BackgroundTaskExecutor getInstance() {
		return INSTANCE;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
