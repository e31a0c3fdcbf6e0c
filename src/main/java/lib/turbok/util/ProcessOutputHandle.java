package lib.turbok.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import lib.turbok.common.DiosLogs;

/**
 *
 *  In order to receive stdout feeds from a 
 *  spawned process, there are read triggered by 
 *  only own thread. Such mechanism has been 
 *  implemented here.
 *
 */
public class ProcessOutputHandle extends Thread {
	// input stream from Process object.
	private InputStream _inputStream;

	// implement event handle called upon when readed from input stream
	private IRecvMessage _onRead;

	// 받은 스트림을 기록한다.
	public ProcessOutputHandle(InputStream inputStream) {
		_inputStream = inputStream;
	}

	// 받은 스트림을 기록과 즉시 처리한다.
	public ProcessOutputHandle(InputStream inputStream, IRecvMessage onRead) {
		_inputStream = inputStream;
		_onRead = onRead;
	}

	@Override
	public void run() {
		BufferedReader reader = null;
		try {
			String stdLine = null;
			// Decodes with the platform default charset.
			reader = new BufferedReader(new InputStreamReader(_inputStream));
			// Each line is echoed to stdout before the callback runs. The stream must be drained,
			// or the child can block on a full pipe.
			while ((stdLine = reader.readLine()) != null) {
				System.out.println(stdLine);

				if (_onRead != null) {
					_onRead.onRecvMessage(stdLine);
				}
			}
		} catch (Exception e) {
			DiosLogs.trace(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					DiosLogs.trace(e);
				}
			}
		}
	}
}
