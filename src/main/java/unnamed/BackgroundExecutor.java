/*
 * Runs submitted tasks on a cached thread pool owned by one lazily created shared instance.
 * Callers get that instance through getInstance and then hand work to execute.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
	private static BackgroundExecutor instance;
	private static byte[] lock = new byte[0];
	private ExecutorService executor;

	private BackgroundExecutor() {
		executor = Executors.newCachedThreadPool();
	}

	public static BackgroundExecutor getInstance() {
		if( instance == null ) {
			synchronized( lock ) {
				if( instance == null )
					instance = new BackgroundExecutor();
			}
		}
		return instance;
	}

	public void execute(Runnable r) {
		executor.execute(r);
	}
}
