/*
 * Returns the square root of a single Real argument as a Real; non-Real arguments throw
 * ParserException.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Sqrt implements ICalculatable {

	public Object doCalc(ValueTokenList params) throws Exception {

		// Parameters
		ValueToken p1 = params.get(0);

		double paramVal = 0;
		// Param Type Check
		if (p1.getValueType() == ValueType.Real) {
			paramVal = (Double) p1.getValue();
		} else {
			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();
		// Math.sqrt returns NaN for negative input rather than throwing, so -4 yields a Real token
		// holding NaN.
		returnValue.setValue(Math.sqrt(paramVal));
		returnValue.setValueType(ValueType.Real);
		return returnValue;
	}

}
