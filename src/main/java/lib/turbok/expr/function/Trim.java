/*
 * Trims both ends of a Text value. With a null or empty second argument it uses String.trim();
 * otherwise it passes the first character of the second argument to TrimRight and then TrimLeft.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Trim implements ICalculatable {

	public Object doCalc(ValueTokenList params) throws Exception {

		// Parameters
		ValueToken p1 = params.get(0);
		ValueToken p2 = params.get(1);

		// Param Type Check
		if ((p1.getValueType() != ValueType.Text)
				|| (p2.getValueType() != ValueType.Text)) {

			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();
		String strVal = (String) p1.getValue();
		String trimVal = (String) p2.getValue();

		// A null or empty source returns "" at once, so neither trimming path runs on it.
		if (strVal == null || strVal.isEmpty()) {
			returnValue.setValue("");
		} else {
			// String.trim() removes leading and trailing characters up to U+0020, which covers
			// spaces, tabs and line breaks.
			if (trimVal == null || trimVal.isEmpty()) {
				returnValue.setValue(strVal.trim());
			} else {
				// Only trimVal.charAt(0) is passed, so "-+" trims with '-' alone; the right side
				// is trimmed first and its result is then trimmed on the left.
				returnValue.setValue(TrimLeft.trimLeft(
						TrimRight.trimRight(strVal, trimVal.charAt(0)),
						trimVal.charAt(0)));
			}
		}

		returnValue.setValueType(ValueType.Text);
		return returnValue;
	}

}
