/**
 * Loops while ScheduledEvent.running is true, checking for due scheduled events every thirty
 * seconds.
 */
final class KeepAliveTask implements Runnable {

	public final void run() {
		while(ScheduledEvent.running) {
			ScheduledEvent.notifyDueEvents();

			try {
				Thread.sleep(30000L);
			} catch(Exception error) {
				error.printStackTrace();
			}
		}

	}
}
