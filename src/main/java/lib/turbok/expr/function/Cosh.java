/*
 * Evaluates the hyperbolic cosine of one Real argument and returns a new Real token; any other
 * argument type is rejected with a ParserException.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Cosh implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {

		ValueToken param = params.get(0);
		if (param.getValueType() != ValueType.Real) {
			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();
		double paramVal = ((Double) param.getValue()).doubleValue();
		// Math.cosh is even and never below 1, so cosh(0) is 1.0, and inputs of large magnitude
		// overflow to Infinity.
		returnValue.setValue(Math.cosh(paramVal));
		returnValue.setValueType(ValueType.Real);

		return returnValue;
	}

}
