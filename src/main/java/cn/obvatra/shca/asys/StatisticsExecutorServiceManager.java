/*
 * Shares one static pool of seven threads for queued Runnables; after shutdownNow, the executor
 * rejects any further addRunnable calls.
 */
package cn.obvatra.shca.asys;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatisticsExecutorServiceManager {
	private static ExecutorService service = Executors.newFixedThreadPool(7);// 七个线程

	public static void addRunnable(Runnable runnable) {
		service.execute(runnable);
	}
	public static void shutdownNow() {
		service.shutdownNow();
	}
	
	
}
