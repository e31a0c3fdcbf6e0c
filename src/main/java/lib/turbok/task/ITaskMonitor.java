package lib.turbok.task;

/**
 * Callbacks a long-running task reports to; OnProgress and isContinuing return false when the task
 * should stop early.
 */
public interface ITaskMonitor
{
	//! 사용자가 작업 중단을 요구하였는지 확인하여 권고합니다.
	//! @return 작업을 계속 지속해도 된다면 true, 중단해야 된다면 false
	public boolean isContinuing( ITask owner );

	//! 사용자가 수행 중인 작업을 중지하였습니다.
	public void stopTask( ITask owner );

	//! 새로운 작업을 시작합니다.
	public void OnStartTask( ITask owner );

	//! 기존 작업의 진행 내역을 반영합니다.
	//! @return 작업을 계속 지속해도 된다면 true, 중단해야 된다면 false
	public boolean OnProgress( ITask owner, long workDone );

	//! 기존 작업의 종료를 통보합니다.
	public void OnEndTask( ITask owner );

	//! 작업 수행 중 오류가 발생했습니다.
	public void OnErrorRaised( ITask owner, Throwable err );
}
