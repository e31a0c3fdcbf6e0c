/*
 * Builds a Text value by joining the first argument to itself as many times as the Real second
 * argument says, after truncating that count toward zero.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Repeat implements ICalculatable {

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
		// intValue() truncates, so 2.9 repeats twice; a zero or negative count leaves the result
		// empty.
		int repeatNum = ((Double) p2.getValue()).intValue();
		String repeatStr = (String) p1.getValue();
		String result = "";

		// The old value is tested before the decrement, so a count of 3 runs the body exactly
		// three times, e.g. "ab" becomes "ababab".
		while (repeatNum-- > 0) {
			result += repeatStr;
		}

		returnValue.setValueType(ValueType.Text);
		returnValue.setValue(result);

		return returnValue;
	}
}
