/*
 * Implements the remainder of two numeric tokens after converting both to double. It uses Java's
 * %, so the sign follows the dividend and -7 % 3 gives -1.0. A divisor whose raw bits are zero
 * raises ParserException, and the result is a Real token.
 */
package lib.turbok.expr.operator;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;
import lib.turbok.util.ExprTool;

public class Modulus implements ICalculatable {
	
	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		ValueToken left = params.get(0);
		ValueToken right = params.get(1);
		
		if ( left.getValueType().isNumeric() && right.getValueType().isNumeric()) {
			ValueToken returnValue = new ValueToken();
			double v1 = ExprTool.asDouble(left);
			double v2 = ExprTool.asDouble(right);
			if ( Double.doubleToRawLongBits(v2) != 0L) {
				// The double % works on fractions too, so 5.5 % 2 gives 1.5.
				returnValue.setValue(v1%v2);
			} else {
				throw new ParserException("Zero Argument Not Allowed.");
			}
			returnValue.setValueType(ValueType.Real);
			return returnValue;
		} else {
			throw new ParserException("Arguments Type Mismatch.");
		}
	}

}
