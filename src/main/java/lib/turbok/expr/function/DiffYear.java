/*
 * Counts the completed years from the second DateTime argument to the first, the way an age is
 * counted: take the difference in years, then subtract one when the first date's month and day
 * fall before the second's. Both dates are read through Calendars in the default time zone, and a
 * missing date gives null.
 */
package lib.turbok.expr.function;

import java.util.Calendar;
import java.util.Date;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class DiffYear implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {

		ValueToken first = params.get(0);
		ValueToken second = params.get(1);
		if (!(first.getValueType() == ValueType.DateTime && second
				.getValueType() == ValueType.DateTime)) {
			throw new ParserException("Arguments Type Mismatch.");
		}

		Date d1 = (Date) first.getValue();
		Date d2 = (Date) second.getValue();
		if (d1 == null || d2 == null) {
			return null;
		}
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTimeInMillis(d1.getTime());
		c2.setTimeInMillis(d2.getTime());
		int curYear = c1.get(Calendar.YEAR);
		int curMonth = c1.get(Calendar.MONTH);
		int curDay = c1.get(Calendar.DAY_OF_MONTH);

		int year = c2.get(Calendar.YEAR);
		int month = c2.get(Calendar.MONTH);
		int day = c2.get(Calendar.DAY_OF_MONTH);

		int age = curYear - year;

		// Only month and day are compared here, so zero-based months need no adjustment and time
		// of day is ignored. For example, a year gap of 10 where the first date is one day short
		// of the anniversary gives 9.
		if (curMonth < month || (month == curMonth && curDay < day)) {
			age--;
		}

		ValueToken returnValue = new ValueToken();
		returnValue.setValue(((Integer) age).doubleValue());
		returnValue.setValueType(ValueType.Real);

		return returnValue;
	}

}
