/*
 * Converts one DateTime argument into its count of milliseconds since the Unix epoch, returned as
 * a Real token; a non-DateTime argument raises a ParserException.
 */
package lib.turbok.expr.function;

import java.util.Date;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class DateToLong implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {

		ValueToken param = params.get(0);
		if (param.getValueType() != ValueType.DateTime) {
			throw new ParserException("Arguments Type Mismatch.");
		}
		Date theTime = (Date) param.getValue();
		// A DateTime token that holds no date gives a null result instead of a token.
		if (theTime == null) {
			return null;
		}
		long longTime = theTime.getTime();
		ValueToken returnValue = new ValueToken();
		returnValue.setValueType(ValueType.Real);
		// The long is widened to double, and millisecond counts below 2^53 convert exactly.
		returnValue.setValue((double) longTime);

		return returnValue;
	}

}
