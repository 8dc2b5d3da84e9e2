package app.threads;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A kind of thread factory which assign the name of thread creating. The name
 * is the passed-in format string applied to the count of threads that have
 * been created.
 */
public class NamedThreadFactory implements ThreadFactory {

	public static final ThreadFactory DEFAULT_FACTORY = Executors.defaultThreadFactory();
	private final AtomicInteger threadCount = new AtomicInteger(0);
	private final ThreadFactory delegate;
	private final String nameFormat;

	public NamedThreadFactory(String nameFormat, ThreadFactory delegate) {
		this.nameFormat = nameFormat;
		this.delegate = delegate;
		// check null format string
		formatName(0);
	}

	public Thread newThread(Runnable r) {
		Thread thread = delegate.newThread(r);
		// getAndIncrement gives every thread its own count, starting at 0, even when threads are
		// created concurrently. For example, "worker-%d" yields "worker-0", then "worker-1".
		thread.setName(formatName(threadCount.getAndIncrement()));
		return thread;
	}

	private String formatName(int count) {
		return String.format(nameFormat, count);
	}

}
