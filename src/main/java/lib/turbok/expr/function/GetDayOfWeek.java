/*
 * Returns the weekday of a DateTime argument as a Real token, read through a Calendar in the
 * default time zone and locale; any other argument type throws ParserException.
 */
package lib.turbok.expr.function;

import java.util.Calendar;
import java.util.Date;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class GetDayOfWeek implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		//1. check input
		ValueToken arg1 = params.get(0);
		if (arg1.getValueType() != ValueType.DateTime) {
			throw new ParserException("Arguments Type Mismatch.");
		}
		Date theTime = (Date)arg1.getValue();
		// A null date yields a plain null rather than a ValueToken.
		if ( theTime == null )
			return null;
		
		//2. compute result value
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTime(theTime);
		
		//3. create return value
		ValueToken returnValue = new ValueToken();
		returnValue.setValueType(ValueType.Real);
		// Calendar numbers Sunday as 1 through Saturday as 7, so a Wednesday gives 4.0.
		returnValue.setValue(new Double(currentTime.get(Calendar.DAY_OF_WEEK)));

		//4. return result value
		return returnValue;
	}

}
