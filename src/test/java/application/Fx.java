/*
 * Blocks the calling test thread until the queued code finishes, and fails after 60 seconds.
 */
package application;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/** Runs test code on the JavaFX thread, starting the toolkit once. */
final class Fx {
	private static boolean started;

	static synchronized <T> T call(Callable<T> code) throws Exception {
		if (!started) {
			// Keeps the toolkit alive after a test hides its last window.
			Platform.setImplicitExit(false);
			try {
				Platform.startup(() -> {});
			} catch (IllegalStateException alreadyRunning) {
			}
			started = true;
		}
		FutureTask<T> task = new FutureTask<T>(code);
		Platform.runLater(task);
		return task.get(60, TimeUnit.SECONDS);
	}
}
