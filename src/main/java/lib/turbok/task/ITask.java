package lib.turbok.task;

/**
 * A unit of work handed to the scheduler by its caller.
 */
public interface ITask
{
	//! 작업을 구별하는 식별자를 반환합니다.
	public String id();

	//! 작업에 대한 설명을 반환합니다.
	public String getDesc();

	//! 다른 작업의 내용으로 이 작업을 변경합니다.
	public void modify( ITask task );

	//! 작업의 진행을 통보받는 모니터를 반환합니다.
	public ITaskMonitor getTaskMonitor();

	//! 작업을 수행합니다.
	public void run() throws Exception;
}
