/*
 * Returns the second argument when the first token is null, holds null or holds an empty string,
 * and the first otherwise; no type check is made and the chosen token is returned as it is.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class NVL implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		ValueToken firstArg=params.get(0);
		ValueToken secondArg=params.get(1);
		if(firstArg==null) return secondArg;
		Object value=firstArg.getValue();
		if(value==null) return secondArg;
		else if((value instanceof String) && ((String)value).isEmpty()) return secondArg;
		else return firstArg;
	}
}
