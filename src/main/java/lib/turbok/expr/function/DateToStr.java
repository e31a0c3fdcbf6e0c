/*
 * Formats a DateTime argument as Text, using a SimpleDateFormat pattern taken from the second
 * argument; any other combination of argument types raises a ParserException.
 */
package lib.turbok.expr.function;

import java.text.SimpleDateFormat;
import java.util.Date;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class DateToStr implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {

		ValueToken first = params.get(0);
		ValueToken second = params.get(1);
		if (!(first.getValueType() == ValueType.DateTime && second
				.getValueType() == ValueType.Text)) {
			throw new ParserException("Arguments Type Mismatch.");
		}

		Date theTime = (Date) first.getValue();
		// A missing date yields null, and this check runs before the pattern is parsed.
		if (theTime == null) {
			return null;
		}
		// A new formatter is built on each call from the caller's pattern, and an invalid pattern
		// makes the constructor throw IllegalArgumentException.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				(String) second.getValue());
		ValueToken returnValue = new ValueToken();
		returnValue.setValueType(ValueType.Text);
		returnValue.setValue(dateFormat.format(theTime));

		return returnValue;
	}

}
