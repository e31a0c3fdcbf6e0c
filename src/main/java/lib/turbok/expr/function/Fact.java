/*
 * Computes the factorial of one Real argument, first truncated to an int, and returns it as a Real
 * product built from n downward.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Fact implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {

		ValueToken param = params.get(0);
		if (param.getValueType() != ValueType.Real) {
			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();
		int n = ((Double) param.getValue()).intValue();
		// Zero gives 1. Otherwise the product starts at n and multiplies by each smaller value
		// down to 2, so 5 runs 5·4·3·2 = 120, and 1 gives 1.
		double factVal = (n == 0) ? 1.0 : 1.0 * n;
		while (--n > 1) {
			factVal *= (double) n;
		}
		returnValue.setValue(factVal);
		returnValue.setValueType(ValueType.Real);

		return returnValue;
	}

}
