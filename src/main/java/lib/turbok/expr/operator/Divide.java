/*
 * Implements division of two numeric tokens. Both are converted to double through
 * ExprTool.asDouble, a zero divisor raises ParserException, and the quotient is returned as a Real
 * token, so 7 / 2 gives 3.5 even for Integer operands.
 */
package lib.turbok.expr.operator;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;
import lib.turbok.util.ExprTool;

public class Divide implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		ValueToken left = params.get(0);
		ValueToken right = params.get(1);
		
		// The type check runs first, so asDouble only sees tokens whose type reports numeric.
		if ( left.getValueType().isNumeric() && right.getValueType().isNumeric()) {
			ValueToken returnValue = new ValueToken();
			double v1 = ExprTool.asDouble(left);
			double v2 = ExprTool.asDouble(right);
			// Compared as a number, so -0.0 is a zero divisor too.
			if ( v2 != 0.0 ) {
				returnValue.setValue(v1/v2);
			} else {
				throw new ParserException("Divided By Zero.");
			}
			returnValue.setValueType(ValueType.Real);
			return returnValue;
		} else {
			throw new ParserException("Arguments Type Mismatch.");
		}
	}

}
