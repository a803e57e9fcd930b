/*
 * Process-wide logger that writes to Android Log under the tag FirebasePerformance. Every method
 * does nothing unless enabled is set, and enabled starts false. getInstance lazily builds one
 * logger, and each logger shares one lazily built PerfLoggerHolder.
 */
package app.perf.log;

import android.util.Log;

import java.util.Locale;
import java.util.Objects;

public class PerfLogger {
	public boolean enabled = false;
	public final PerfLoggerHolder holder;
	/**
	 * Volatile, so the double-checked locking in getInstance never hands out a partly built
	 * logger.
	 */
	public static volatile PerfLogger instance;

	/**
	 * Creates the holder on first use under the holder's class lock, so loggers built at the same
	 * time get the same holder.
	 */
	public PerfLogger() {
		PerfLoggerHolder perfLoggerHolder;
		synchronized (PerfLoggerHolder.class) {
			if (PerfLoggerHolder.instance == null) {
				PerfLoggerHolder.instance = new PerfLoggerHolder();
			}
			perfLoggerHolder = PerfLoggerHolder.instance;
		}
		this.holder = perfLoggerHolder;
	}

	public void debug(String message) {
		if (this.enabled) {
			Objects.requireNonNull(this.holder);
			Log.d("FirebasePerformance", message);
		}
	}

	/**
	 * Formatting runs only after the enabled check, so disabled logging skips String.format.
	 * Locale.ENGLISH keeps digits and separators the same on every device.
	 */
	public void debugf(String format, Object... args) {
		if (this.enabled) {
			PerfLoggerHolder perfLoggerHolder = this.holder;
			Locale locale = Locale.ENGLISH;
			String message = String.format(locale, format, args);
			Objects.requireNonNull(perfLoggerHolder);
			Log.d("FirebasePerformance", message);
		}
	}

	public void error(String format, Object... args) {
		if (this.enabled) {
			PerfLoggerHolder perfLoggerHolder = this.holder;
			Locale locale = Locale.ENGLISH;
			String message = String.format(locale, format, args);
			Objects.requireNonNull(perfLoggerHolder);
			Log.e("FirebasePerformance", message);
		}
	}

	public void info(String format, Object... args) {
		if (this.enabled) {
			PerfLoggerHolder perfLoggerHolder = this.holder;
			Locale locale = Locale.ENGLISH;
			String message = String.format(locale, format, args);
			Objects.requireNonNull(perfLoggerHolder);
			Log.i("FirebasePerformance", message);
		}
	}

	public void warn(String message) {
		if (this.enabled) {
			Objects.requireNonNull(this.holder);
			Log.w("FirebasePerformance", message);
		}
	}

	public void warnf(String format, Object... args) {
		if (this.enabled) {
			PerfLoggerHolder perfLoggerHolder = this.holder;
			Locale locale = Locale.ENGLISH;
			String message = String.format(locale, format, args);
			Objects.requireNonNull(perfLoggerHolder);
			Log.w("FirebasePerformance", message);
		}
	}

	public static PerfLogger getInstance() {
		if (instance == null) {
			synchronized (PerfLogger.class) {
				if (instance == null) {
					instance = new PerfLogger();
				}
			}
		}
		return instance;
	}
}
