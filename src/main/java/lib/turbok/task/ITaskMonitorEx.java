package lib.turbok.task;

/**
 * Adds a single notification fired once every related task has finished, after each task's own
 * OnEndTask.
 */
public interface ITaskMonitorEx extends ITaskMonitor
{
	//! 관련된 작업이 모두 끝났을 때 통보합니다.
	public void OnEndAllTask();
}
