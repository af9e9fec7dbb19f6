/*
 * A CacheLogger that prints every level the same way to standard output: a timestamp, the thread
 * name, a class-name tag, then the message. Each logger reuses one StringBuilder, guarded by its
 * own lock, while the shared static date format is guarded by synchronizing on itself. isDebug is
 * always true, and error with a throwable also prints the stack trace.
 */
package com.talrolia.cache;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public class SimplCacheLogger implements CacheLogger {

	/**
	 * SimpleDateFormat is not thread-safe. Here it is only used inside writeLog while synchronized
	 * on DATE_FORMAT itself.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	private ReentrantLock logLock = new ReentrantLock();
	private String mTag = null;
	private StringBuilder sb = null;

	public SimplCacheLogger(Class<?> clazz) {
		// For CacheData the tag becomes "com.talrolia.cache.CacheData-".
		mTag = new StringBuilder(clazz.getName()).append("-").toString();
		sb = new StringBuilder(256);
	}

	@Override
	public void info(String message) {
		writeLog(message);
	}

	@Override
	public void debug(String message) {
		writeLog(message);
	}

	@Override
	public void error(String message) {
		writeLog(message);
	}

	@Override
	public void warn(String message) {
		writeLog(message);
	}

	@Override
	public boolean isDebug() {
		return true;
	}

	private void writeLog(String message) {
		logLock.lock();
		synchronized (DATE_FORMAT) {
			sb.append(DATE_FORMAT.format(new Date()));
		}
		sb.append("  ");
		sb.append(Thread.currentThread().getName());
		sb.append("  ");
		sb.append(mTag);
		sb.append(message).append('\n');
		System.out.println(sb.toString());
		// Empties the reused buffer so the next line starts fresh.
		sb.delete(0, sb.length());
		logLock.unlock();
	}

	@Override
	public void error(String message, Throwable e) {
		writeLog(message);
		e.printStackTrace();
	}
}
