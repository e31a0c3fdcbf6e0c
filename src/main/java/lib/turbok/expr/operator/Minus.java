/*
 * Implements unary minus. A Real or Integer operand is negated and always returned as a Real
 * token, and any other type throws ParserException.
 */
package lib.turbok.expr.operator;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Minus implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {

		// unary minus
		ValueToken operand = params.get(0);

		// The result type is fixed as Real through the constructor, since both accepted branches
		// store a Double.
		ValueToken returnValue = new ValueToken( ValueType.Real );

		if ( operand.getValueType() == ValueType.Real ) {
			// The operand value must be a non-null Double for the unboxing cast.
			returnValue.setValue(-(Double)operand.getValue());
		} else {
			if ( operand.getValueType() == ValueType.Integer ) {
				// The Real token carries a Double, so the Integer operand is widened first.
				returnValue.setValue(-((Long)operand.getValue()).doubleValue());
			} else {
				throw new ParserException("Inproper Type for Unary Minus Opr.");
			}
		}


		return returnValue;
	}

}
