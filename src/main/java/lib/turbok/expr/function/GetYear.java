/*
 * Returns the year of a DateTime argument as a Real token, read through a Calendar in the default
 * time zone; any other argument type throws ParserException.
 */
package lib.turbok.expr.function;

import java.util.Calendar;
import java.util.Date;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class GetYear implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		//1 check input
		ValueToken arg1 = params.get(0);
		if (arg1.getValueType() != ValueType.DateTime) {
			throw new ParserException("Arguments Type Mismatch.");
		}
			
		Date theTime = (Date)arg1.getValue();
		
		//2 troubles wit null
		if ( theTime == null )
			return null;
		
		//3 compute result value
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTime(theTime);
		
		//4 create return value
		ValueToken returnValue = new ValueToken();
		returnValue.setValueType(ValueType.Real);
		// YEAR is taken in the default time zone, so the same instant near a New Year's midnight
		// can give different years under different zones.
		returnValue.setValue(new Double(currentTime.get(Calendar.YEAR)));

		//5 return result value
		return returnValue;
	}

}
