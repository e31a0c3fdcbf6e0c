/*
 * Wraps one ITask with its Schedule and the bookkeeping for its runs, and runs the task on a new
 * thread each time start() is called. start() stamps the run time, then the new thread calls the
 * monitor's OnStartTask, the task itself, and OnEndTask, sending other exceptions to
 * OnErrorRaised. The monitor (Scheduler) then calls onEnd, which clears the thread reference,
 * counts successful runs and stamps the done time. isRunning() depends only on whether that thread
 * reference is set.
 */
package lib.turbok.schedule;

import lib.turbok.common.DiosLogs;
import lib.turbok.task.ITask;
import lib.turbok.task.ITaskMonitor;

import org.joda.time.DateTime;

class ScheduledTask {
	
	private ITask _task = null;
	private Schedule _schedule = null;
	
	/**
	 * Wall-clock ms of the last start(); 0 before the first one. Scheduler uses it to avoid a
	 * second start within the same minute.
	 */
	private long _lastRunTime = 0;
	private long _lastDoneTime = 0;
	/**
	 * Counts only runs that ended through onEnd(true).
	 */
	private long _runTimes = 0;
	
	// Volatile, as the task's own thread clears it at its end while the scheduler reads it.
	private volatile Thread _runThread = null;
	
	private ITaskMonitor _taskMon = null;
	
	ScheduledTask(ITaskMonitor taskMon) {
		this(null, null, taskMon);
	}
	
	ScheduledTask(ITask task, Schedule schedule, ITaskMonitor taskMon)
	{
		set(task, schedule, taskMon);
	}
	
	public String toString() {
		return new StringBuilder("Task: ")
		.append((_task == null) ? "null" : _task.getDesc()).append(" ")
		.append((_schedule == null) ? "null" : _schedule.toString())
		.toString();
	}
	
	/**
	 * Keeps the existing ITask object and passes the new one to its modify(), so _task must be
	 * non-null here.
	 */
	public void modify(ITask task, Schedule schedule) {
		_task.modify(task);
		_schedule = schedule;
	}
	
	private void set(ITask task, Schedule schedule, ITaskMonitor taskMon) 
	{
		_task = task;
		_schedule = schedule;
		_taskMon = taskMon;
	}
	
	boolean isRunning() {
		if(_runThread != null)
		{
			return true;
		}
		return false;
	}
	
	public void sync() {
		// Reads the volatile field once, so a concurrent onEnd clearing it cannot null it between
		// the check and join(); join failures are ignored.
		Thread runThread = _runThread;
		if(runThread != null)
		{
			try{
				runThread.join();
			}catch(Exception e) {
			}	
		}
		_runThread = null;
	}
	
	/**
	 * terminate task immediately
	 */
	public void terminate() {
		// interrupt() only requests a stop; the reference is cleared at once, so isRunning()
		// reports false even while the thread may still be finishing.
		Thread runThread = _runThread;
		if(runThread != null)
		{
			runThread.interrupt();
		}
		_runThread = null;
	}
	
	void start() {
		_lastRunTime = System.currentTimeMillis();
		
		// The monitor callbacks run on this new thread, not on the caller's thread.
		_runThread = new Thread() {
			public void run() {
				try {
					if(_taskMon != null) {
						_taskMon.OnStartTask(_task);
					}
					
					_task.run();
					
					if(_taskMon != null) {
						_taskMon.OnEndTask(_task);
					}
				}
				catch(InterruptedException ex) {
					// An interrupt is only logged: neither OnEndTask nor OnErrorRaised is called
					// on this path.
					DiosLogs.info("[ScheduledTask] start() get InterruptedException. e: "+ex.getMessage());
				}
				catch(Exception ex) {
					DiosLogs.trace("[ScheduledTask] start() get Exception. e: "+ex.getMessage(), ex);
				
					if(_taskMon != null) {
						// The original exception becomes the cause of a new Exception.
						_taskMon.OnErrorRaised(_task, new Exception(ex));
					}
				}
			}
		};
		_runThread.start();
		
	}
	
	/**
	 * Clears the running state before updating counters; isOk false leaves _runTimes unchanged.
	 */
	void onEnd(boolean isOk) {
		_runThread = null;
		
		if(isOk)
			_runTimes++;
		
		_lastDoneTime = System.currentTimeMillis();
	}
	
	ITask getTask() {
		return _task;
	}
	
	boolean isOnTime(DateTime time) {
		return _schedule.isOnTime(time);
	}
	
	long getRemainedTime(DateTime time) {
		return _schedule.getRemainedTime(time);
	}
	
	long getLastRunTime() {
		return _lastRunTime;
	}
	
	long getLastDoneTime() {
		return _lastDoneTime;
	}
	
	long getRunTimes() {
		return _runTimes;
	}
	
	
}
