/* Stand-in for the andhttp library (not on Maven Central): the threads requests run on. */
package com.socogame.andhttp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultThreadPool {
	private static final DefaultThreadPool instance = new DefaultThreadPool();
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static DefaultThreadPool getInstance() {
		return instance;
	}

	public void execute(Runnable request) {
		pool.execute(request);
	}
}
