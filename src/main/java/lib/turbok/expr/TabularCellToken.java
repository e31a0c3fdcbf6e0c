/*
 * Value token for a table cell that stores only a column index and a relative row offset. It asks
 * its IExternalTabularData for the value on every getValue, so the result follows the current row,
 * and it reports itself as variant.
 */
package lib.turbok.expr;

import lib.turbok.common.ValueType;

/**
 * <p><b>TabularCellToken</b> - Tabular Cell Token</p>
 */
public class TabularCellToken extends ValueToken {

	private IExternalTabularData _externalData = null;
	private long _columnIdx = -1L;
	private int _relativePos = 0;

	public TabularCellToken(IExternalTabularData externalData, long columnIdx, ValueType valueType, int relativePos) {
		super(valueType);
		_externalData = externalData;
		_columnIdx = columnIdx;
		_relativePos = relativePos;
	}

	public Object getValue() {
		if (_externalData == null) {
			return null;
		}

		return _externalData.getValue(_columnIdx, _relativePos);
	}

	@Override
	public boolean isVariant() {
		return true;
	}
}
