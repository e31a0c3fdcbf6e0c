/*
 * Computes the hyperbolic sine of a single Real argument and returns it as a Real; any other type,
 * Integer included, throws ParserException.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Sinh implements ICalculatable {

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
		// Large inputs overflow to infinity instead of raising an error; e.g. sinh(1000) gives
		// Infinity.
		returnValue.setValue(Math.sinh(paramVal));
		returnValue.setValueType(ValueType.Real);
		return returnValue;
	}

}
