/*
 * Turns a Real holding digits of the form yyyyMMddHHmmss into a DateTime token in the default time
 * zone, taking two digits at a time from the right.
 */
package lib.turbok.expr.function;

import java.util.Calendar;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class NumberToDate implements ICalculatable
{
	/**
	 * Holds a shrinking number: divide returns the remainder by d and keeps the quotient, so
	 * repeated divide(100) yields the digit pairs from lowest to highest.
	 */
	static class WLong
	{
		long _n;
		WLong(long n){_n=n;}
		public int divide(int d){int r=(int)(_n%d);_n/=(long)d;return r;}
		public long number(){return _n;}
	}
	
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		ValueToken firstArg=params.get(0);
		if(firstArg.getValueType()!=ValueType.Real) throw new ParserException("Arguments Type Mismatch.");
		// value is laid out as yyyyMMddHHmmss
		WLong n=new WLong(((Double)firstArg.getValue()).longValue());
		int second=n.divide(100);
		int minute=n.divide(100);
		int hourOfDay=n.divide(100);
		int date=n.divide(100);
		// Calendar months count from zero, so the month pair is lowered by one.
		int month=n.divide(100)-1;
		// Whatever remains after five pairs is the year, however many digits it has.
		int year=(int)n.number();
		Calendar currentTime=Calendar.getInstance();
		// Calendar.getInstance is lenient by default, so out-of-range fields roll over; a minute
		// pair of 75, for example, moves the time one hour and fifteen minutes on.
		currentTime.set(year,month,date,hourOfDay,minute,second);
		// The milliseconds of the current time are cleared, so equal numbers give equal dates.
		currentTime.set(Calendar.MILLISECOND,0);
		ValueToken returnValue=new ValueToken();
		returnValue.setValue(currentTime.getTime());
		returnValue.setValueType(ValueType.DateTime);
		return returnValue;
	}
}
