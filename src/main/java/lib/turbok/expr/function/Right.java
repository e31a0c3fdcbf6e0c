/*
 * Returns the last n characters of a Text argument, where n is the Real second argument truncated
 * to an int.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Right implements ICalculatable {

	public Object doCalc(ValueTokenList params) throws Exception {

		// Parameters
		ValueToken p1 = params.get(0);
		ValueToken p2 = params.get(1);

		// Param Type Check
		if ((p1.getValueType() != ValueType.Text)
				|| (p2.getValueType() != ValueType.Real)) {

			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();

		// Truncation happens before the range check, so 0.5 becomes 0 and is rejected.
		int cutNum = ((Double) p2.getValue()).intValue();
		String tmpStr = (String) p1.getValue();

		// A count of zero or less throws ParserException that reports the truncated value.
		if (cutNum <= 0) {
			throw new ParserException("Invalid Parameter Value [" + cutNum
					+ "] in RIGHT().");
		} else {
			returnValue.setValueType(ValueType.Text);

			// A count at or past the length returns the whole string; e.g. "hello" with 3 gives
			// "llo", and with 9 gives "hello".
			if (cutNum >= tmpStr.length()) {
				returnValue.setValue(tmpStr);
			} else {
				returnValue.setValue(tmpStr.substring(
						tmpStr.length() - cutNum, tmpStr.length()));
			}

			return returnValue;
		}
	}

}
