/*
 * Implements exponentiation of two numeric tokens by converting both to double and returning
 * Math.pow as a Real token, so 2 ^ 10 gives 1024.0.
 */
package lib.turbok.expr.operator;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;
import lib.turbok.util.ExprTool;

public class Exponetial implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		ValueToken left = params.get(0);
		ValueToken right = params.get(1);
		
		if ( left.getValueType().isNumeric() && right.getValueType().isNumeric()) {
			ValueToken returnValue = new ValueToken();
			double v1 = ExprTool.asDouble(left);
			double v2 = ExprTool.asDouble(right);
			// Neither operand is range-checked: Math.pow returns NaN for a negative base with a
			// fractional exponent, such as -8 to the 0.5, and Infinity for 0 to a negative power.
			returnValue.setValue(Math.pow(v1,v2));
			returnValue.setValueType(ValueType.Real);
			return returnValue;
		} else {
			throw new ParserException("Arguments Type Mismatch.");
		}
	}

}
