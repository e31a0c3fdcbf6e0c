package lib.turbok.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class make easy spawning the other process and waiting
 *
 */
public class RunProcess {
	// Process's handle
	private Process _procHandle = null;

	// thread for standard output
	private ProcessOutputHandle _msgHandle = null;
	// thread for error output
	private ProcessOutputHandle _errorHandle = null;

	// event handler for output stream
	private IRecvMessage _onRead = null;

	// wait until spawned to done
	private boolean _waitUntilDone = true;

	public RunProcess() {
		this(true, null);
	}

	public RunProcess(boolean waitUntilDone) {
		this(waitUntilDone, null);
	}

	public RunProcess(boolean waitUntilDone, IRecvMessage msgHandler) {
		_onRead = msgHandler;
		_waitUntilDone = waitUntilDone;
	}

	/**
	 * Spawn new process
	 * 
	 * @param commandLine 실행 줄
	 * 
	 * @return Exit code of spawned process
	 */
	public int run(String commandLine) throws Exception {
		// A process that cannot be started throws, as in the other run methods; an interrupt
		// while waiting returns -1.
		return runProc(Runtime.getRuntime().exec(commandLine));
	}

	/**
	 * Spawn new process
	 * 
	 * @param command 명령 목록
	 * 
	 * @return Exit code of spawned process
	 */
	public int run(String... command) throws Exception {
		List<String> cmdList = new ArrayList<String>(command.length);
		for (String arg : command) {
			cmdList.add(arg);
		}

		return run(cmdList);
	}

	/**
	 * Spawn new process
	 * 
	 * @param cmdList Command string
	 */
	public int run(List<String> cmdList) throws Exception {
		return run(cmdList, null);
	}

	/**
	 * Spawn new process
	 * 
	 * @param cmdList command
	 * @param dir Directory
	 *            
	 * @return Exit code of spawned process
	 * 
	 */
	public int run(List<String> cmdList, File dir) throws Exception {
		ProcessBuilder processBuilder = new ProcessBuilder(cmdList);
		// Errors are merged into stdout, so the error reader on this path sees an empty stream.
		processBuilder.redirectErrorStream(true);
		if (dir != null) {
			processBuilder.directory(dir);
		}

		return runProc(processBuilder.start());
	}

	/**
	 * Both reader threads send output to the same _onRead from separate threads, so the handler
	 * must tolerate calls from two threads at once.
	 */
	private int runProc(Process procHandle) {
		_procHandle = procHandle;

		// reader threads for standard and error output
		_msgHandle = new ProcessOutputHandle(_procHandle.getInputStream(), _onRead);
		_errorHandle = new ProcessOutputHandle(_procHandle.getErrorStream(), _onRead);
		_msgHandle.start();
		_errorHandle.start();

		// wait until done
		int retCode = 0;
		// With no waiting, 0 is returned at once and is not the exit code.
		if (_waitUntilDone) {
			try {
				retCode = _procHandle.waitFor();
				// the readers hand over every line before the exit code is returned
				_msgHandle.join();
				_errorHandle.join();
			} catch (InterruptedException e) {
				retCode = -1;
			}
		}

		return retCode;
	}
}
