/*
 * Extracts a Text slice using a 1-based start and an end position, both taken from Real arguments,
 * and returns an empty string for requests it treats as out of range.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Substr implements ICalculatable {

	public Object doCalc(ValueTokenList params) throws Exception {

		// Parameters
		ValueToken p1 = params.get(0);
		ValueToken p2 = params.get(1);
		ValueToken p3 = params.get(2);

		// Param Type Check
		if ((p1.getValueType() != ValueType.Text)
				|| (p2.getValueType() != ValueType.Real)
				|| (p3.getValueType() != ValueType.Real)) {

			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();
		String text = (String) p1.getValue();
		// Subtracting 1 turns the 1-based start into a 0-based index; the end is used as an
		// exclusive 0-based bound, which is the same as a 1-based inclusive end.
		int start = ((Double) p2.getValue()).intValue() - 1;
		int end = ((Double) p3.getValue()).intValue();

		// An end of zero or less, or one past the length, means "to the end"; e.g. "hello", 2, 0
		// gives "ello".
		if (end <= 0 || end > text.length()) {
			end = ((text == null) ? -1 : text.length());
		}

		// A start below 1 or an end before the start gives "" instead of an exception; e.g.
		// "hello", 4, 2 gives "".
		if (start < 0 || end < 0 || end < start) {
			returnValue.setValue("");
			returnValue.setValueType(ValueType.Text);
			return returnValue;
		} else {
			if (start > text.length()) {
				returnValue.setValue("");
			} else {
				returnValue.setValue(text.substring(start, end));
			}
			returnValue.setValueType(ValueType.Text);
			return returnValue;
		}
	}

}
