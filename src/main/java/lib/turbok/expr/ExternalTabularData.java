/*
 * Resolves {column} references against an ITabularData table and supplies their cell values during
 * evaluation. newToken turns a column name into a TabularCellToken that calls back into getValue.
 * getValue reads the row set by setRowPosition plus the token's relative offset, or the last row
 * if no position is set. @ROWNUM and @ROWSIZE come from the same row position and table.
 */
package lib.turbok.expr;

import lib.turbok.common.DiosLogs;
import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;

/**
 * <p><b>ExternalTabularData</b> - 수식에서 사용하는 {A} 형태의 변수를 테이블 데이터에서 읽는 컬럼명으로 해석해 주는 Feeder.</p>
 */
public class ExternalTabularData extends IExternalTabularData {

	private ITabularData _data = null;
	/**
	 * A value of -1 means no current row has been set.
	 */
	private long _rowPosition = -1L;

	/**
	 * Constructor for using {@link ITabularData}
	 * @param data
	 *            The Object which knows Column Information.
	 */
	public ExternalTabularData(ITabularData data) {
		_data = data;
	}

	public ValueToken newToken(String tokenString, int relPos) throws ParserException {
		if (_data == null)
			throw new ParserException("Tabular Data Is Not Set.");

		long columnIdx = _data.getColumnIndex(tokenString);
		if (columnIdx == -1) {
			throw new ParserException("The Column [" + tokenString + "] is not in the Tabular Data.");
		}

		ValueType valueType = _data.getColumnType(columnIdx);
		// Integer columns are exposed as Real because getValue converts Long and Integer cells to
		// Double.
		if (valueType == ValueType.Integer) {
			valueType = ValueType.Real;
		}

		return new TabularCellToken(this, columnIdx, valueType, relPos);
	}

	public Object getValue(long columnIdx, int relPos) {
		if (_data == null) {
			return null;
		}

		Object value = null;
		try {
			// 행 위치가 설정되지 않은 경우(_rowPosition == -1L) 마지막 행의 값을 사용하고,
			// 값이 없으면 컬럼 타입에 맞는 임의 값으로 대신함.
			if (_rowPosition == -1L) {
				value = _data.getCell(columnIdx, _data.getRowSize() - 1L);

				if (value == null) {
					switch (_data.getColumnType(columnIdx)) {
					case Integer:
					case Real:
						value = new Double(1D);
						break;
					case DateTime:
						value = new java.util.Date();
						break;
					default:
						value = "Text4Parsing";
						break;
					}
				}
			} else {
				// A relative row outside the table yields null; for example, row position 0 with
				// relPos -1 gives row -1.
				long row = _rowPosition + relPos;

				if (row >= 0 && row < _data.getRowSize()) {
					value = _data.getCell(columnIdx, row);
				} else {
					value = null;
				}
			}

			if (value == null) {
				return null;
			}

			if (value instanceof Long) {
				value = new Double(((Long) value).doubleValue());
			} else if (value instanceof Integer) {
				value = new Double(((Integer) value).doubleValue());
			}
		} catch (Exception e) {
			// Any failure is logged, and whatever value was read so far, possibly null, is
			// returned.
			DiosLogs.trace(e);
		}

		return value;
	}

	public void setRowPosition(long rowPos) {
		_rowPosition = rowPos;
	}

	@Override
	public ValueToken newRowNumToken() throws ParserException {
		return new ValueToken(new Double(0)) {
			@Override
			public Object getValue() {
				// The row number is read at evaluation time and is 1-based: row position 4 gives
				// 5, and an unset position (-1) gives 0.
				return new Double(_rowPosition + 1);
			}
		};
	}

	@Override
	public ValueToken newRowSizeToken() throws ParserException {
		// Unlike the row number, the size is captured once, when the token is created.
		return new ValueToken(new Double(_data == null ? 0D : _data.getRowSize()));
	}
}
