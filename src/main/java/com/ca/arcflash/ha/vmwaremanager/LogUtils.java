package com.ca.arcflash.ha.vmwaremanager;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log helpers: the process id for the log configuration, and an appender that
 * hands log lines to the caller's writer (LogSingleton) while a guest session is open.
 */
public class LogUtils {

	private static final AppenderSkeleton writerAppender = new AppenderSkeleton() {
		@Override
		protected void append(LoggingEvent event) {
			String msg = event.getRenderedMessage();
			if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
				LogSingleton.getInstance().printErrorLog(msg);
			} else {
				LogSingleton.getInstance().printInfoLog(msg);
			}
		}

		@Override
		public boolean requiresLayout() {
			return false;
		}

		@Override
		public void close() {
		}
	};

	static {
		writerAppender.setName("LogSingletonWriter");
	}

	// makes ${pid} usable in log4j-VMwareManager.properties; call before PropertyConfigurator.configure
	public static void updatePid() {
		System.setProperty("pid", String.valueOf(ProcessHandle.current().pid()));
	}

	public static synchronized void addAppender() {
		Logger root = Logger.getRootLogger();
		if (root.getAppender(writerAppender.getName()) == null) {
			root.addAppender(writerAppender);
		}
	}

	public static synchronized void removeAppender() {
		Logger.getRootLogger().removeAppender(writerAppender);
	}
}
