/*
 * Resolves {column} references against either a Columns list or an ITabularData, depending on the
 * constructor used, but never reads real cells. getValue returns placeholder values chosen only by
 * column type. The TabularCellTokens from newToken call back into that getValue. Row number and
 * row size are fixed at 0 and 1.
 */
package lib.turbok.expr;

import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;
import lib.turbok.data.Columns;

/**
 * <p><b>TabularValueFeeder</b> - 수식에서 사용하는 {A} 형태의 변수를 실제 테이블 데이터에서 읽어오도록 해주는 Feeder.</p>
 */
public class TabularValueFeeder extends IExternalTabularData {

	/**
	 * Each constructor sets only one of _columns and _data; lookups use _columns whenever it is
	 * non-null.
	 */
	private Columns _columns = null;
	private ITabularData _data = null;

	private static String _dummyString = "ABC DEF GHI";
	private static java.util.Date _dummyDate = new java.util.Date();
	/**
	 * Shared placeholders; numeric results add Math.random() to this, giving a value in [1, 2).
	 */
	private static Double _dummyNumber = new Double(1D);

	public TabularValueFeeder(Columns columns) {
		_columns = columns;
	}

	/**
	 * Constructor for using {@link ITabularData}
	 * @param data
	 *            The Object which knows Column Information.
	 */
	public TabularValueFeeder(ITabularData data) {
		_data = data;
	}

	private ValueType getColumnValueType(int columnIdx) {
		return _columns != null ? _columns.getColumnType(columnIdx) : _data.getColumnType(columnIdx);
	}

	/**
	 * @see lib.turbok.expr.IExternalData#newToken(java.lang.String,
	 *      int)
	 */
	public ValueToken newToken(String tokenString, int relPos) throws ParserException {
		if (_columns == null && _data == null) {
			throw new ParserException("Column information is not set.");
		}

		// The long index from ITabularData is narrowed to int to match the Columns API.
		int columnIdx = _columns != null ? _columns.getIndex(tokenString)
				: (int) _data.getColumnIndex(tokenString);
		if (columnIdx == -1) {
			throw new ParserException("The Column [" + tokenString + "] is not in the Columns.");
		}

		ValueType valueType = getColumnValueType(columnIdx);
		if (valueType == ValueType.Integer) {
			valueType = ValueType.Real;
		}

		return new TabularCellToken(this, columnIdx, valueType, relPos);
	}

	/**
	 * @see lib.turbok.expr.IExternalTabularData#getValue(long, int)
	 */
	public Object getValue(long columnIdx, int relPos) {
		// relPos is ignored. Integer and Real columns both get a fresh random number, DateTime
		// gets the shared date, and any other type gets the fixed string.
		switch (getColumnValueType((int) columnIdx)) {
		case Integer:
		case Real:
			return _dummyNumber + Math.random();
		case DateTime:
			return _dummyDate;
		default:
			return _dummyString;
		}
	}

	@Override
	public ValueToken newRowNumToken() throws ParserException {
		return new ValueToken(new Double(0));
	}

	@Override
	public ValueToken newRowSizeToken() throws ParserException {
		return new ValueToken(new Double(1D));
	}
}
