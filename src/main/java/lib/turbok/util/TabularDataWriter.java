package lib.turbok.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;
import lib.turbok.task.ITaskMonitor;

/**
 *
 * 표 모양 데이터를 파일로 기록함.
 * 
 */
public class TabularDataWriter {
	// 기록할 때 구분자. 기본값: tab
	private String _delimiter = "\t";

	// 첫 번째 줄에 컬럼 이름
	private boolean _includeColumnName = true;

	// 모든 값의 양쪽에 따옴표 붙임.
	private boolean _encloseQuote = false;

	/*
	 * 디폴트 구분자는 tab
	 */
	public TabularDataWriter() {
		this("\t", false, true);
	}

	/**
	 * Constructor
	 */
	public TabularDataWriter(String delimiter, boolean encloseQuote, boolean includeColumnName) {
		_delimiter = delimiter;
		_includeColumnName = includeColumnName;
		_encloseQuote = encloseQuote;
	}

	/**
	 * write data to file
	 * 
	 * @param data 기록할 데이터
	 * @param filePath 기록할 파일 위치
	 * @param makeOneLine 하나의 줄로 만들 지(만일 true라면 \t나 \n 사라짐)
	 * @param charEncoding 문자열 형태
	 * @param progress 기록 상황 모니터링
	 *            
	 * @throws Exception
	 */
	public void writeToFile(ITabularData data, String filePath, boolean makeOneLine, String charEncoding,
			ITaskMonitor progress) throws Exception {
		// Create a column index list covering all columns of the data.
		ArrayList<Long> columnSaved = new ArrayList<Long>();
		for (long col = 0; col < data.getColumnSize(); col++) {
			columnSaved.add(col);
		}

		writeToFile(data, filePath, makeOneLine, charEncoding, columnSaved, progress);
		columnSaved.clear();
		columnSaved = null;
	}

	/**
	 * write data to file
	 * 
	 * @param data 기록할 데이터
	 * @param filePath 기록할 파일 위치
	 * @param makeOneLine 하나의 줄로 만들 지(만일 true라면 \t나 \n 사라짐)
	 * @param charEncoding 문자열 형태
	 * @param columnSaved 저장할 컬럼
	 * @param progress 기록 상황 모니터링
	 *            
	 * @throws Exception
	 */
	public void writeToFile(ITabularData data, String filePath, boolean makeOneLine, String charEncoding,
			ArrayList<Long> columnSaved, ITaskMonitor progress) throws Exception {
		if (data == null) {
			return;
		}

		writeToFile(data, filePath, makeOneLine, charEncoding, columnSaved, 0, data.getRowSize(), progress);
	}

	/**
	 * write data to file
	 * 
	 * @param data 기록할 데이터
	 * @param filePath 기록할 파일 위치
	 * @param makeOneLine 하나의 줄로 만들 지(만일 true라면 \t나 \n 사라짐)
	 * @param charEncoding 문자열 형태
	 * @param columnSaved 기록할 컬럼 목록
	 * @param startRow 기록할 부분의 시작 열
	 * @param endRow 기록할 부분의 마지막 열
	 * @param progress 기록 상황 모니터링
	 *            
	 * @throws Exception
	 */
	public void writeToFile(ITabularData data, String filePath, boolean makeOneLine, String charEncoding,
			ArrayList<Long> columnSaved, long startRow, long endRow, ITaskMonitor progress) throws Exception {
		if (data == null) {
			return;
		}

		if (endRow >= data.getRowSize()) {
			// Clamps to the last row; endRow is inclusive. An empty table gives -1, so only the
			// header is written.
			endRow = data.getRowSize() - 1;
		}

		final int colSize = (int) data.getColumnSize();
		if (colSize == 0) {
			throw new Exception("No Columns");
		}

		// A ".gz" suffix compresses the output.
		OutputStream outSteam = new FileOutputStream(new File(filePath));
		if (filePath.endsWith(".gz")) {
			outSteam = new GZIPOutputStream(outSteam);
		}

		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(outSteam, charEncoding));

		try {
			// Write column name to the first row.
			if (_includeColumnName) {
				boolean firstWritten = false;

				for (long c : columnSaved) {
					// separate columns with the delimiter
					if (firstWritten) {
						out.write(_delimiter);
					}

					if (_encloseQuote) {
						out.write("\"" + data.getColumnName(c) + "\"");
					} else {
						out.write(data.getColumnName(c));
					}

					firstWritten = true;
				}

				// Lines end in "\n" on every platform.
				out.write("\n");
			}

			// Write data to the file.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// For all rows
			for (long row = startRow; row <= endRow; row++) {
				boolean firstWritten = false;

				for (long c : columnSaved) {

					// get value from cell
					Object cellObj = data.getCell(c, row);

					// transform from cell data to string.
					String colValue = "";
					// if the data is not null
					if (cellObj != null) {
						if (data.getColumnType(c) == ValueType.DateTime) {
							Date date = (Date) cellObj;
							colValue = dateFormat.format(date);
						} else if (data.getColumnType(c) == ValueType.Real) {
							Double doubleVal = (Double) cellObj;

							// Whole-number reals are written without a fraction: 3.0 becomes "3",
							// while 3.5 stays "3.5". Values outside the long range fail this test and
							// keep toString.
							if (doubleVal.longValue() == doubleVal.doubleValue()) {
								colValue = doubleVal.longValue() + "";
							} else {
								colValue = cellObj.toString();
							}
						} else {
							colValue = cellObj.toString();
							// Only non-date, non-real values have tabs replaced, and only tabs; the
							// delimiter itself is not escaped.
							colValue = colValue.replace("\t", "    ");
						}
					}

					// separate columns with the delimiter
					if (firstWritten) {
						out.write(_delimiter);
					}

					if (!colValue.isEmpty()) {
						// modify string to one line.
						if (makeOneLine) {
							colValue = UsefulTool.MakeSingleLine(colValue);
						}

						if (_encloseQuote) {
							// Quotes inside the value are not escaped, and empty values are written
							// without quotes.
							out.write("\"" + colValue + "\"");
						} else {

							out.write(colValue);
						}
					}

					firstWritten = true;
				}

				out.write("\n");

				// report the progress
				if (progress != null && (row % 100) == 0) {
					if (!progress.OnProgress(null, row)) {
						break; // if return value is false then stop to work
					}
				}
			}// end for

			out.flush();
		} finally {
			// close stream, also when a write fails
			out.close();
		}
	}
}
