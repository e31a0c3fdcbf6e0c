/*
 * Returns the natural logarithm of a Real argument as a Real token; any other argument type throws
 * ParserException.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Ln implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		ValueToken arg1 = params.get(0);
		if (arg1.getValueType() != ValueType.Real) {
			throw new ParserException("Arguments Type Mismatch.");
		}
		//creates return value instance
		ValueToken returnValue = new ValueToken();
		
		//create parameter value which should not be negative
		double paramVal = (Double) arg1.getValue();
		// Only negative values are rejected. Zero passes and Math.log gives negative infinity, NaN
		// passes and gives NaN, and e gives 1.0.
		if ( paramVal < 0 ) {
			throw new ParserException("Negative Value Is Not Allowed in LN().");
		}
		
		returnValue.setValue(Math.log(paramVal));
		returnValue.setValueType(ValueType.Real);

		//return result value
		return returnValue;
	}

}
