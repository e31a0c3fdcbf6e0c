/*
 * Runs a minute-resolution scheduling loop on one thread. On each pass it asks every ScheduledTask
 * how many seconds remain until its next slot and starts the tasks that are due now. It then waits
 * on _lock until the nearest slot, or until add, modify or delete wakes it. Tasks are matched by
 * the toString() of their ITask, and runs in progress are tracked in _runningTask under
 * ITask.id(). The Scheduler is itself the monitor given to each ScheduledTask, so callbacks from
 * task threads go on to the task's own monitor and then to taskEnd, which releases the running
 * entry.
 */
package lib.turbok.schedule;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import lib.turbok.common.DiosLogs;
import lib.turbok.task.ITask;
import lib.turbok.task.ITaskMonitor;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Scheduler = simple cron
 * Schedule all tasks 
 *
 */
public class Scheduler implements ITaskMonitor{

	private boolean _running = false;
	private Thread _schedulingThread = null;
	private Object _lock = new Object();
	/**
	 * Set together with notify() under _lock, so a change made while the loop is still computing
	 * and not yet waiting is not lost: the loop checks the flag before it waits and recalculates
	 * instead.
	 */
	private AtomicBoolean _isNotified = new AtomicBoolean(false);
	
	private static final long _SECONDS_OF_ONE_MINUTE = 60;
	/**
	 * 3650 days in seconds; the starting minimum when no task gives a smaller remaining time.
	 */
	private static final long _MAX_REMAIN_SECOND_TIME = 60 * 60 * 24 * 3650;
	
	// Margin (ms) added to the wait time
	private static final long _WAIT_TIME_MARGIN = 500;
	
	/**
	 * Copy-on-write, so the scheduling thread can iterate over a snapshot while add and delete
	 * change the list.
	 */
	private List<ScheduledTask> _scheduledTaskList = null;
	/**
	 * Keyed by ITask.id(). startScheduledTask adds an entry, taskEnd removes it and stop clears
	 * the whole map.
	 */
	private Map<String, ScheduledTask> _runningTask = null;
	
	/**
	 * Default Constructor
	 */
	public Scheduler() {
		_scheduledTaskList = new CopyOnWriteArrayList<ScheduledTask>();
		_runningTask = new ConcurrentSkipListMap<String, ScheduledTask>();
	}
	
	public synchronized void printScheduleTask() {
		ScheduledTask[] taskArray = _scheduledTaskList.toArray(new ScheduledTask[0]);
		for(int i=0; i<taskArray.length; i++) {
			System.out.println("("+i+") "+taskArray[i].toString());
		}
	}
	
	public synchronized boolean isRunning(ITask task) {
		// Matches by toString() equality and the first match wins; task must be non-null.
		for(int i=0; i<_scheduledTaskList.size(); i++) {
			ITask tempTask = _scheduledTaskList.get(i).getTask();
			if(tempTask.toString().equals(task.toString())) {
				return _scheduledTaskList.get(i).isRunning();
			}
		}
		return false;
	}
	
	public synchronized ITask getTask(ITask task) {
		for(int i=0; i<_scheduledTaskList.size(); i++) {
			ITask tempTask = _scheduledTaskList.get(i).getTask();
			if(tempTask.toString().equals(task.toString())) {
				return tempTask;
			}
		}
		return null;
	}
	
	public boolean addScheduledTask(Schedule schedule, ITask task) {
		boolean result = false;
		synchronized(this) {
			// There is no duplicate check, so a task with an equal toString() adds a second entry
			// that lookups never reach.
			result =  _scheduledTaskList.add(new ScheduledTask(task, schedule, this));
		}
		
		// Notify scheduler thread
		synchronized (_lock ) {
			_isNotified.set(true);
			_lock.notify();
		}
		
		return result;
	}
	
	/**
	 * Modifies the scheduled task matching oldTask.
	 * @param oldTask
	 * @param newTask
	 * @param newSchedule
	 * @return false if there is no matching task
	 */
	public boolean modifyScheduledTask(ITask oldTask, ITask newTask, Schedule newSchedule) {
		
		ITask targetTask = null;
		
		ScheduledTask targetSchTask = null;
		
		int i=0;
		
		synchronized(this) {
			// When nothing matches, targetSchTask is left at the last element, so only targetTask
			// shows whether a match was found.
			for(i=0; i<_scheduledTaskList.size(); i++) {
				targetSchTask = _scheduledTaskList.get(i);
				ITask tempTask = targetSchTask.getTask();
				if(tempTask.toString().equals(oldTask.toString())) {
					targetTask = tempTask;
					break;
				}
			}
		}
		
		if(targetTask != null && targetSchTask != null) {
			// If there is task in list, then modify it
			targetSchTask.modify(newTask, newSchedule);
			
			// Notify scheduler thread
			synchronized (_lock ) {
				_isNotified.set(true);
				_lock.notify();
			}
			return true;
		}
		
		// If there is no task in list
		return false;
	}
	
	public boolean deleteScheduledTask(ITask task) {
		
		int i=0;
		
		synchronized(this) {
			for(i=0; i<_scheduledTaskList.size(); i++) {
				ITask tempTask = _scheduledTaskList.get(i).getTask();
				if(tempTask.toString().equals(task.toString())) {
					break;
				}
				
			}
			
			// If there is no task in list
			if(i >= _scheduledTaskList.size()) {
				return false;
			} 
			_scheduledTaskList.remove(i);		
		}
		
		// Notify scheduler thread
		synchronized (_lock ) {
			_isNotified.set(true);
			_lock.notify();
		}
		
		return true;
	}
	
	public void start() {
		// stop() resets both fields, so start() can create a fresh thread after a stop.
		if(!_running && _schedulingThread == null) {
			
			_running = true;
			
			_schedulingThread = new Thread() {
				
				public void run() {
					
					boolean isFirstTime = true;
					
					while(_running) {
						
						DiosLogs.info("schduler run");
						
						// Current time
						DateTime now = new DateTime();
						// Truncated to the start of the minute, so every remaining time is
						// measured from the minute boundary; the elapsed seconds are subtracted
						// before waiting.
						DateTime curTime = new DateTime(
								now.getYear(),
								now.getMonthOfYear(),
								now.getDayOfMonth(),
								now.getHourOfDay(),
								now.getMinuteOfHour(),
								0
								);
						
						int count=0;
						
						// Set max remain time
						long minRemainedTime = _MAX_REMAIN_SECOND_TIME;
						
						// Iterate all schedule tasks and start matched tasks
						for(ScheduledTask sTask : _scheduledTaskList.toArray(new ScheduledTask[0])) {
							
							long remainedTime = sTask.getRemainedTime(curTime);
							DiosLogs.debug("remainedTime: "+remainedTime + 
									" , sTask: "+sTask);
							// minRemainedTime
							if(remainedTime > 0) {
								if(minRemainedTime > remainedTime) {
									minRemainedTime = remainedTime;
								}
								count++;
								
								// For logging
								if(!isFirstTime) {
									if(count >= _scheduledTaskList.size()) {
										DiosLogs.debug("[notice] there is no job to run now. maybe notify() is called. "
												+ "count: "+count
												+" , _taskList.size(): "+_scheduledTaskList.size()
												);
									}
								}
								
							} else {
								
								// Check next target time
								long futureRemainedTime = 
										sTask.getRemainedTime(curTime.plusMinutes(1));
								futureRemainedTime += _SECONDS_OF_ONE_MINUTE;
								
								if(minRemainedTime > futureRemainedTime) {
									minRemainedTime = futureRemainedTime;
								}
								
								// Do not re execute at same minutes (ex. if hour thread is stopped)
								long curMstime = System.currentTimeMillis();
								long lastRunMsTime = sTask.getLastRunTime();
								// Skips a start only when the last run was at most 60000 ms ago
								// and in the same minute of the day, as happens when the loop
								// wakes again within a minute after a notify.
								if( (curMstime - lastRunMsTime) <= _SECONDS_OF_ONE_MINUTE*1000) {
									DateTime curDate = new DateTime(curMstime);
									DateTime lastRunDate = new DateTime(lastRunMsTime);
									
									if(curDate.getMinuteOfDay() == lastRunDate.getMinuteOfDay()) {
										DiosLogs.info("called twice at same minute."
												+" curMstime: "+curMstime
												+", lastRunMsTime: "+lastRunMsTime
												+", sTask: "+sTask
												);
										continue;
									}
								}
								

								// A task still running is skipped for this slot, not queued.
								if(sTask.isRunning()) {
									DiosLogs.warning("[AlreadyRunning]"
											+" lastRunMsTime: "+lastRunMsTime
											+" , sTask: "+sTask
											);
								} else {
									try {
										boolean startResult = startScheduledTask(sTask);
										if(startResult != true) {
											DiosLogs.error("startScheduledTask return false! "
													+"sTask: "+sTask
													);
										}
									} catch(Exception e) {
										DiosLogs.trace("Exception occurred in starting the task ["
												+ sTask
												+ "].",
												e);															
									}
								}
								
							}
						}
						
						try {
							synchronized (_lock ) {
								
								DiosLogs.info("1) Sleep minRemainedTime: " + minRemainedTime);
								
								curTime = new DateTime();
								
								// curTime is minute-aligned, so the seconds already gone in this
								// minute are subtracted: 300 seconds worked out at 10:00, with the
								// time now 10:00:12, leaves 288.
								minRemainedTime = minRemainedTime - curTime.getSecondOfMinute();
								
								// The breakdown into days, hours, minutes and seconds serves only
								// the log line below.
								Duration duration = new Duration(minRemainedTime * 1000);
								long days = duration.getStandardDays();
								duration = duration.minus(days*24*60*60*1000);
								
								long hours = duration.getStandardHours();
								duration = duration.minus(hours*60*60*1000);
								
								long minutes = duration.getStandardMinutes();
								duration = duration.minus(minutes*60*1000);
								
								long seconds = duration.getStandardSeconds();
								
								DiosLogs.info("2) Sleep minRemainedTime: " + minRemainedTime
										+ " ( "
										+ days+ "d "	
										+ hours + "h "
										+ minutes + "m "
										+ seconds + "s"
										+ ")"
										);
								
								isFirstTime = false;
								
								// The flag is checked while holding _lock, the same lock the
								// notifiers take, so a change is either seen here or its notify
								// arrives during the wait.
								if(_isNotified.get()) {
									DiosLogs.info("_isNotified is true. so retry calculate remainedTime");
									_isNotified.set(false);
								} else {
									// The 500 ms margin puts the wake-up just after the computed
									// boundary.
									_lock.wait(minRemainedTime * 1000 + _WAIT_TIME_MARGIN);
									_isNotified.set(false);
								}														
							}							
						} catch (InterruptedException e) {
							// Restores the interrupt flag; the loop then ends only if stop() has
							// already cleared _running.
							Thread.currentThread().interrupt();
						} catch(Exception e) {
							DiosLogs.trace("[Scheduler] Exception", e);
						}
						
					}
				}			
			};
			
			_schedulingThread.setName("diosScheduler");
			_schedulingThread.start();
			
		}
		
	}
	
	public void sync() {
		// Returns at once if the scheduler was never started or stop() has already nulled the
		// thread.
		if(_schedulingThread == null)
		{
			return;
		}	
		
		try {
			_schedulingThread.join();
		} catch (InterruptedException e) {
		}	
	}
	
	public boolean isRunning() {
		if(_running && _schedulingThread != null) {
			return true;
		}
		return false;
	}
	
	public void stop(boolean gracefully) {	
		
		DiosLogs.info("Scheduler`stop gracefully: "+gracefully);
		
		if(_running && _schedulingThread != null) {
		
			// _running is cleared before the interrupt, so the woken loop sees it and exits.
			_running = false;
			_schedulingThread.interrupt();
			_schedulingThread = null;
			
			// Works on a snapshot: a graceful stop joins each running task, otherwise each one is
			// interrupted.
			for(ScheduledTask sTask : _runningTask.values().toArray(new ScheduledTask[0])) {
				if(gracefully == true) {
					sTask.sync();
				} else {
					DiosLogs.info("Scheduler`sTask.terminate(). "+sTask);
					sTask.terminate();
				}
			}
			
			// Callbacks that arrive after this find no entry, so taskEnd logs an error and returns
			// false.
			_runningTask.clear();
				 
		}
	}
	
	private boolean startScheduledTask(ScheduledTask sTask) throws Exception {
		
		DiosLogs.info("Scheduler`start Task: "+sTask);
		
		ITask task = sTask.getTask();
		if(task == null) {
			DiosLogs.error("Scheduler`start Task: There is no Task in ScheduledTask.");
			return false;
		}
		// Registered before the thread starts, so its first callback, OnStartTask, can already
		// find the task's monitor through getTaskMonitor.
		_runningTask.put(task.id(), sTask);
		
		sTask.start();
		return true;
	}
	
	private boolean taskEnd(ITask task, boolean isOk) {
		
		DiosLogs.info("Scheduler`taskEnd: "+task);
		
		// Looks up by id, calls onEnd and then removes the entry; a missing entry leaves
		// everything unchanged.
		ScheduledTask sTask = _runningTask.get(task.id());
		if(sTask == null) {
			DiosLogs.error("Scheduler`taskEnd: There is no Task in _runningTask List.");
			return false;
		}
		
		sTask.onEnd(isOk);
		
		_runningTask.remove(task.id());
		
		return true;		
	}
	
	/**
	 * Returns the task's own monitor only while the task is in _runningTask; otherwise null, and
	 * the callbacks fall back to their defaults.
	 */
	private ITaskMonitor getTaskMonitor(String taskId) {
		ScheduledTask sTask = _runningTask.get(taskId);
		if(sTask == null)
			return null;
		
		ITask iTask = sTask.getTask();
		if(iTask == null)
			return null;
		
		return iTask.getTaskMonitor();
		
	}
	

	@Override
	public boolean isContinuing(ITask task) {
		ITaskMonitor taskMon = getTaskMonitor(task.id());
		if(taskMon != null) {
			return taskMon.isContinuing(task);
		} 
		// With no monitor of its own, the task is allowed to continue.
		return true;		
	}
	
	@Override
	public void stopTask(ITask task) {
		
		DiosLogs.warning("Scheduler`stopTask task: "+task);
		
		ITaskMonitor taskMon = getTaskMonitor(task.id());
		if(taskMon != null) {
			taskMon.stopTask(task);
		}
		
		// Always
		taskEnd(task, false);
	}

	@Override
	public void OnStartTask(ITask task) {
		
		DiosLogs.debug("Scheduler`Start Task: "+task);
		
		ITaskMonitor taskMon = getTaskMonitor(task.id());
		if(taskMon != null) {
			taskMon.OnStartTask(task);
		}
		
	}

	@Override
	public boolean OnProgress(ITask task, long progress) 
	{
		ITaskMonitor taskMon = getTaskMonitor(task.id());
		if(taskMon != null) {
			return taskMon.OnProgress(task, progress);
		} 
		// Progress is accepted when the task has no monitor of its own.
		return true;	
	}

	@Override
	public void OnEndTask(ITask task) {

		DiosLogs.info("Scheduler`Task End: "+task);
		
		ITaskMonitor taskMon = getTaskMonitor(task.id());
		if(taskMon != null) {
			taskMon.OnEndTask(task);
		}
		
		// Always
		taskEnd(task, true);
	}

	@Override
	public void OnErrorRaised(ITask task, Throwable e) {
		
		DiosLogs.error("Scheduler`OnErrorRaised task: "+task);
		
		ITaskMonitor taskMon = getTaskMonitor(task.id());
		if(taskMon != null) {
			taskMon.OnErrorRaised(task, e);
		}
	
		// Looked up before taskEnd removes the entry, only so the exception can be logged with the
		// task's details.
		ScheduledTask sTask = _runningTask.get(task.id());
		
		if(sTask != null) {
			DiosLogs.trace("Scheduler`OnErrorRaised sTask: "+sTask, e);
		}
		
		// Always
		taskEnd(task, false);
	}

	
}
