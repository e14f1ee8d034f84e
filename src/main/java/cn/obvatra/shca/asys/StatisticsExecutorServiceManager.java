package cn.obvatra.shca.asys;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatisticsExecutorServiceManager {
	private static ExecutorService service = Executors.newFixedThreadPool(7);// 七个线程

	public static void addRunable(Runnable runable) {
		service.execute(runable);
	}
	public static void shutdownNow() {
		service.shutdownNow();
	}
	
	
}
