/*
 * Returns a new Text token holding the lower-case form of one Text argument; any other type raises
 * ParserException.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Lower implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		ValueToken firstArg=params.get(0);
		if(firstArg.getValueType()!=ValueType.Text) throw new ParserException("Arguments Type Mismatch.");
		ValueToken returnValue=new ValueToken();
		String tmpStr=(String)firstArg.getValue();
		returnValue.setValueType(ValueType.Text);
		// toLowerCase() without a locale uses the JVM default locale, so results for some letters
		// can vary between machines.
		returnValue.setValue(tmpStr.toLowerCase());
		return returnValue;
	}
}
