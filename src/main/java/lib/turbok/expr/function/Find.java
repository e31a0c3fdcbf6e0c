/*
 * Returns, as a Real, the 1-based position of the count-th occurrence of one Text inside another,
 * or 0 when no such occurrence exists; the count is the third argument, a Real.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Find implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {

		ValueToken first = params.get(0);
		ValueToken second = params.get(1);
		ValueToken third = params.get(2);

		if (!(first.getValueType() == ValueType.Text
				&& second.getValueType() == ValueType.Text && third
				.getValueType() == ValueType.Real)) {
			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();
		String basicStr = (String) first.getValue();
		String checkStr = (String) second.getValue();
		int count = ((Double) third.getValue()).intValue();
		// Counts below 1, including fractions that truncate to 0, are treated as 1.
		if (count <= 0) {
			count = 1;
		}

		int pos = -1;
		int fromIndex = 0;
		int foundNum = -1;
		if (basicStr == null) {
			returnValue.setValue(0.0);
		} else {
			// Stop after the count-th occurrence or when no further match exists
			while (true) {
				// The count test runs first, so pos keeps the last match; finding bc in abcabc
				// with count 2 stops at index 4 and gives 5.
				if (++foundNum >= count
						|| -1 == (pos = basicStr.indexOf(checkStr, fromIndex))) {
					break;
				} else {
					// The search resumes one character past the start of the last match, so
					// occurrences may overlap; for example, aa occurs twice in aaa.
					fromIndex = pos + 1;
				}
			}
			returnValue.setValue(((Integer) (pos + 1)).doubleValue());
		}
		returnValue.setValueType(ValueType.Real);

		return returnValue;
	}

}
