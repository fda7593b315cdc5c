/*
 * Runs ApiRequest tasks on one shared, lazily created ThreadPoolExecutor. getInstance returns the
 * singleton, and execute hands each task to the current pool, rebuilding it if shutdown has
 * stopped it.
 */
package com.pridevio.request;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

	/**
	 * 核心线程池大小
	 */
	private static final int	CORE_POOL_SIZE		= 16;

	/**
	 * 最大线程池大小， 活动线程总和小于此阈值下，才会新建线程
	 */
	private static final int	MAX_POOL_SIZE		= 32;

	/**
	 * 非核心线程超过空闲时间（60秒）将作销毁。
	 */
	private static final int	KEEP_ALIVE_SECONDS	= 60;

	/**
	 * 等待队列容量，超出所有可用线程时任务在此排队。
	 */
	private static final int	QUEUE_CAPACITY		= 100;

	private ThreadPoolExecutor	executor;

	private static ThreadPoolManager instance = null;

	private ThreadPoolManager() {
		createExecutor();
	}

	public void createExecutor() {
		// With these sizes, 16 threads start first, further tasks queue up to 100, and then
		// threads grow to 32. The 133rd concurrent task goes to the rejection handler.
		executor = new ThreadPoolExecutor(CORE_POOL_SIZE,
				MAX_POOL_SIZE,
				KEEP_ALIVE_SECONDS,
				TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(QUEUE_CAPACITY),
				new RunIfNotShutdownHandler());
	}

	public static ThreadPoolManager getInstance() {
		synchronized (ThreadPoolManager.class) {
			if (instance == null) {
				instance = new ThreadPoolManager();
			}
		}

		return instance;
	}

	public void execute(ApiRequest task) {

		ThreadPoolExecutor pool;
		synchronized (this) {
			if (executor.isShutdown() || executor.isTerminated() || executor.isTerminating()) {
				// Rebuilding here lets execute work again after shutdown. The pool reference is
				// taken inside the lock and used outside it.
				createExecutor();
			}
			pool = executor;
		}
		pool.execute(task);

	}

	/**
	 * 立即停止线程池，中断正在执行的任务。
	 */
	public void shutdown() {
		executor.shutdownNow();
	}

	// 定义一个拒绝策略：线程池未关闭时在调用线程中直接执行被拒绝的任务
	public class RunIfNotShutdownHandler implements RejectedExecutionHandler {

		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			// A rejected task runs on the thread that called execute; once the pool is shut down
			// it is dropped silently.
			if (!executor.isShutdown()) {
				r.run();
			}
		}
	}
}
