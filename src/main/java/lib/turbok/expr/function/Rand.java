/*
 * Returns a new Real token holding a random double from 1 inclusive up to 1001 exclusive, since
 * Math.random() lies in [0, 1); arguments are ignored.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Rand implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		ValueToken returnValue=new ValueToken();
		returnValue.setValue(Math.random()*1000+1);
		returnValue.setValueType(ValueType.Real);
		return returnValue;
	}
}
