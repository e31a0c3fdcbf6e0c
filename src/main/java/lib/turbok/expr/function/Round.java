/*
 * Rounds a Real to the number of decimal places given by the second Real argument and returns a
 * Real.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Round implements ICalculatable {

	public Object doCalc(ValueTokenList params) throws Exception {

		// Parameters
		ValueToken p1 = params.get(0);
		ValueToken p2 = params.get(1);

		// Param Type Check
		if ((p1.getValueType() != ValueType.Real)
				|| (p2.getValueType() != ValueType.Real)) {

			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();

		double paramVal = (Double) p1.getValue();
		// The digit count is truncated to an int; a negative count rounds to tens, hundreds and so
		// on, e.g. 1234 with -2 gives 1200.
		int roundDigit = ((Double) p2.getValue()).intValue();

		double powVal = Math.pow(10, roundDigit);
		// Scales up, rounds with Math.round, then scales back; e.g. 3.14159 with 2 gives 314.159,
		// rounded to 314, then 3.14. Math.round sends halves toward positive infinity, so -0.125
		// with 2 gives -0.12.
		double retValue = Math.round(paramVal * powVal) / powVal;

		returnValue.setValue(retValue);
		returnValue.setValueType(ValueType.Real);
		return returnValue;
	}

}
