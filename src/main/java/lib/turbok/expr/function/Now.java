/*
 * Returns a new DateTime token set to the current system time at millisecond precision; arguments
 * are ignored and each call builds a fresh Date.
 */
package lib.turbok.expr.function;

import java.util.Date;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Now implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		ValueToken returnValue=new ValueToken();
		returnValue.setValueType(ValueType.DateTime);
		returnValue.setValue(new Date());
		return returnValue;
	}
}
