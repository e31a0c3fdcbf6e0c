package lib.turbok.expr;

import lib.turbok.common.ValueType;

/**
 * <p><b>TabularCellToken</b> - Tabular Cell Token</p>
 */
public class TabularCellToken extends ValueToken {

	private IExternalTabularData _interData = null;
	private long _columnIdx = -1L;
	private int _relativePos = 0;

	public TabularCellToken(IExternalTabularData interData, long colunmIdx, ValueType valueType, int relativePos) {
		super(valueType);
		_interData = interData;
		_columnIdx = colunmIdx;
		_relativePos = relativePos;
	}

	public Object getValue() {
		if (_interData == null) {
			return null;
		}

		return _interData.getValue(_columnIdx, _relativePos);
	}

	/**
	 * Variant because the value depends on the current row.
	 */
	@Override
	public boolean isVariant() {
		return true;
	}
}
