/*
 * Returns the third argument when the first token is null, holds null or holds an empty string,
 * and the second otherwise.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class NVL2 implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		ValueToken firstArg=params.get(0);
		ValueToken secondArg=params.get(1);
		ValueToken thirdArg=params.get(2);
		// The second and third arguments must share a value type; this is checked before the first
		// is examined, so it applies even when the first is null.
		if(secondArg.getValueType()!=thirdArg.getValueType()) throw new ParserException("Arguments Type Mismatch.");
		if(firstArg==null) return thirdArg;
		Object value=firstArg.getValue();
		if(value==null) return thirdArg;
		else if((value instanceof String) && ((String)value).isEmpty()) return thirdArg;
		else return secondArg;
	}
}
