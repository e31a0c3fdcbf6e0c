/*
 * Produces a Text value made of spaces, their number given by a Real argument truncated to an int.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Space implements ICalculatable {

	public Object doCalc(ValueTokenList params) throws Exception {

		// Parameters
		ValueToken p1 = params.get(0);

		// Param Type Check
		if (p1.getValueType() != ValueType.Real) {

			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();
		// Truncation toward zero means 2.7 gives two spaces and -1.5 gives none.
		int repeatNum = ((Double) p1.getValue()).intValue();
		String result = "";

		// The old value is tested before the decrement, so a count of 3 appends exactly three
		// spaces; zero or negative skips the loop and returns an empty string.
		while (repeatNum-- > 0) {
			result += " ";
		}

		returnValue.setValueType(ValueType.Text);
		returnValue.setValue(result);

		return returnValue;
	}
}
