/*
 * Keeps the single shared holder, which PerfLogger creates lazily under a lock.
 */
package app.perf.log;

public class PerfLoggerHolder {
	public static PerfLoggerHolder instance;
}
