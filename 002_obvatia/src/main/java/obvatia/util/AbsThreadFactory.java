package obvatia.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out numbered thread name prefixes, so that the program's threads have distinct names.
 */
public class AbsThreadFactory {

	private static final AbsThreadFactory INSTANCE = new AbsThreadFactory();

	private final AtomicInteger threadNumber = new AtomicInteger();

	private AbsThreadFactory() {
	}

	public static AbsThreadFactory getInstance() {
		return INSTANCE;
	}

	/** A new prefix on each call: "AbsThread-1", "AbsThread-2", ... */
	public String getNextThreadNamePrefix() {
		return "AbsThread-" + threadNumber.incrementAndGet();
	}
}
