/*
 * Packs the calendar fields of one DateTime argument into a single Real whose decimal digits read
 * as year, month, day, hour, minute and second, with two digits for each field after the year. The
 * fields come from a Calendar in the default time zone.
 */
package lib.turbok.expr.function;

import java.util.Calendar;
import java.util.Date;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class DateToNumber implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {

		ValueToken param = params.get(0);
		if (param.getValueType() != ValueType.DateTime) {
			throw new ParserException("Arguments Type Mismatch.");
		}
		Date theTime = (Date) param.getValue();
		// A token with no date yields null rather than a token.
		if (theTime == null) {
			return null;
		}
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTime(theTime);
		
		ValueToken returnValue = new ValueToken();
		returnValue.setValueType(ValueType.Real);
		double n = currentTime.get(Calendar.YEAR);
		n *= 100;
		// Calendar.MONTH counts from zero, hence the +1. Each later field shifts the running value
		// two decimal places, so a time of 14:03:09 ends the number in 140309.
		n += currentTime.get(Calendar.MONTH) + 1;
		n *= 100;
		n += currentTime.get(Calendar.DAY_OF_MONTH);
		n *= 100;
		n += currentTime.get(Calendar.HOUR_OF_DAY);
		n *= 100;
		n += currentTime.get(Calendar.MINUTE);
		n *= 100;
		n += currentTime.get(Calendar.SECOND);
		
		returnValue.setValue(n);

		return returnValue;
	}

}
