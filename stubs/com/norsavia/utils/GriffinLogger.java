// Working replacement, written for this project, of the maker's logging facade (their library
// can't be had): static calls handed on to log4j-api.
package com.norsavia.utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class GriffinLogger {
	private static final Logger LOGGER = LogManager.getLogger("Griffin");

	private GriffinLogger() {
	}

	public static void info(String message) {
		LOGGER.info(message);
	}

	public static void warn(String message) {
		LOGGER.warn(message);
	}

	public static void error(String message) {
		LOGGER.error(message);
	}

	public static void error(String message, Throwable ex) {
		LOGGER.error(message, ex);
	}
}
