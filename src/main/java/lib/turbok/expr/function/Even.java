/*
 * Rounds one Real argument away from zero to an even integer, keeping its sign, and returns it as
 * a Real; non-Real input throws a ParserException.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Even implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {

		ValueToken param = params.get(0);
		if (param.getValueType() != ValueType.Real) {
			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();
		double paramVal = ((Double) param.getValue()).doubleValue();
		// A negative value is rounded away from zero like a positive one, so -1 gives -2.
		double sign = (paramVal < 0) ? -1.0 : 1.0;
		paramVal = Math.abs(paramVal);
		int unpoint = (int) (paramVal);
		// Zero raw bits means the fractional part is exactly +0.0, so the value is whole; after
		// Math.abs the difference cannot be negative.
		if (Double.doubleToRawLongBits(paramVal - unpoint) == 0) {
			if (unpoint % 2 != 0) {
				unpoint++;
			}
		} else {
			// A fractional value moves past its integer part to the next even number, so both 2.5
			// and 3.5 give 4. A whole odd 3 also gives 4, while a whole 2 stays 2.
			if (unpoint % 2 == 0) {
				unpoint += 2;
			} else {
				unpoint++;
			}
		}
		returnValue.setValue(sign * unpoint);
		returnValue.setValueType(ValueType.Real);

		return returnValue;
	}

}
