/*
 * Tests that Scheduler runs registered tasks and passes their lifecycle to each task's monitor.
 * RecordingTask is both the task and its own monitor, and it logs what happens. One task succeeds
 * and one fails, both on one-minute schedules that start now. The test waits for each to finish,
 * checks the order of events, and then modifies, deletes and stops.
 */
package lib.turbok.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import lib.turbok.task.ITask;
import lib.turbok.task.ITaskMonitor;

public class SchedulerTest {

	/** Records its runs and what its monitor hears. */
	static class RecordingTask implements ITask, ITaskMonitor {
		final String _id;
		String _desc;
		final boolean _fails;
		/**
		 * A thread-safe list, because events are appended by the scheduler while the test thread
		 * reads them.
		 */
		final List<String> _events = new CopyOnWriteArrayList<String>();
		/**
		 * Either OnEndTask or OnErrorRaised releases this latch, so the test can wait for a
		 * success and a failure alike.
		 */
		final CountDownLatch _done = new CountDownLatch(1);

		RecordingTask(String id, boolean fails) {
			_id = id;
			_desc = id;
			_fails = fails;
		}
		public String id() { return _id; }
		public String getDesc() { return _desc; }
		/**
		 * Only the description is copied, which lets the test see that modifyScheduledTask reached
		 * this task.
		 */
		public void modify(ITask task) { _desc = task.getDesc(); }
		public ITaskMonitor getTaskMonitor() { return this; }
		public String toString() { return _id; }
		public void run() throws Exception {
			_events.add("run");
			if (_fails) {
				// Throwing from run makes the scheduler report OnErrorRaised instead of OnEndTask.
				throw new IllegalStateException("failed");
			}
		}
		public boolean isContinuing(ITask owner) { return true; }
		public void stopTask(ITask owner) { }
		public void OnStartTask(ITask owner) { _events.add("start"); }
		public boolean OnProgress(ITask owner, long workDone) { return true; }
		public void OnEndTask(ITask owner) { _events.add("end"); _done.countDown(); }
		public void OnErrorRaised(ITask owner, Throwable err) { _events.add("error"); _done.countDown(); }
	}

	static Schedule everyMinute() {
		Schedule schedule = new Schedule(Schedule.Type.everyMinutes, 1);
		// Starting now puts the first firing inside the tests' 10-second wait rather than a minute
		// later.
		schedule.addStartingTime(System.currentTimeMillis());
		return schedule;
	}

	@Test
	public void runsTasksOnSchedules() throws Exception {
		Scheduler scheduler = new Scheduler();
		RecordingTask ok = new RecordingTask("ok", false);
		RecordingTask bad = new RecordingTask("bad", true);
		assertTrue(scheduler.addScheduledTask(everyMinute(), ok));
		assertTrue(scheduler.addScheduledTask(everyMinute(), bad));
		scheduler.start();
		assertTrue(scheduler.isRunning());
		assertTrue(ok._done.await(10, TimeUnit.SECONDS));
		assertTrue(bad._done.await(10, TimeUnit.SECONDS));
		assertEquals(List.of("start", "run", "end"), ok._events);
		// A failing run still gets OnStartTask first and then the error in place of the end event.
		assertEquals(List.of("start", "run", "error"), bad._events);

		RecordingTask renamed = new RecordingTask("ok", false);
		renamed._desc = "renamed";
		// ok identifies the existing entry, and renamed's description "renamed" is copied into it.
		assertTrue(scheduler.modifyScheduledTask(ok, renamed, everyMinute()));
		assertEquals("renamed", ok.getDesc());
		assertTrue(scheduler.deleteScheduledTask(bad));
		// A second delete of the same task returns false because it is already gone.
		assertFalse(scheduler.deleteScheduledTask(bad));
		assertFalse(scheduler.isRunning(bad));
		scheduler.stop(true);
		assertFalse(scheduler.isRunning());
	}
}
