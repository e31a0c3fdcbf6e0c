/*
 * Returns the absolute value of the first argument. The argument must be Real, or ParserException
 * is thrown before any value is read; the number is read through ExprTool.asDouble, and the result
 * goes into a new ValueToken typed Real.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;
import lib.turbok.util.ExprTool;

/**
 * ABS 함수<BR>
 */
public class Abs implements ICalculatable {

	/**
	 * ABS 함수<BR>
	 * 
	 * @param params
	 *            ValueTokenList
	 * @return ValueToken
	 */
	public Object doCalc(ValueTokenList params) throws Exception {
		// Parameter ValueType Check (Real)
		ValueToken param = params.get(0);
		if (param.getValueType() != ValueType.Real) {
			throw new ParserException("Arguments Type Mismatch.");
		}

		// ABS
		ValueToken returnValue = new ValueToken();
		
		// Only entry 0 is read, so any further arguments are ignored.
		double paramVal = ExprTool.asDouble(param);
		returnValue.setValue(Math.abs(paramVal));
		returnValue.setValueType(ValueType.Real);

		return returnValue;
	}
}
