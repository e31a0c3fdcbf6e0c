package lib.turbok.expr;

/**
 * <p><b>IExternalTabularData</b> - External Data</p>
 */
public abstract class IExternalTabularData implements IExternalData {

	/**
	 * @see lib.turbok.expr.IExternalData#getValue()
	 */
	public Object getValue() {
		return null;
	}

	/**
	 * Get Value
	 * @param columnIdx
	 *            Column Index for getting Value
	 * @param relPos
	 *            특정변수값을 가져올때 사용 자신이 위치한 cell의 값을 가져올때 0 위나 아래 값을 가져옴
	 * @return 셀의 값
	 */
	public abstract Object getValue(long columnIdx, int relPos);
}
