/*
 * Counts how many times the second Text argument occurs in the first and returns the count in a
 * Real token.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Occurs implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		ValueToken firstArg=params.get(0);
		ValueToken secondArg=params.get(1);
		if(firstArg.getValueType()!=ValueType.Text || secondArg.getValueType()!=ValueType.Text)
			throw new ParserException("Arguments Type Mismatch.");
		ValueToken returnValue=new ValueToken();
		String searched=(String)firstArg.getValue();
		String pattern=(String)secondArg.getValue();
        int count=0;
        // An empty pattern gives a count of 0.
        if(!pattern.isEmpty())
            for(int fromIndex=0;-1!=(fromIndex=searched.indexOf(pattern,fromIndex));fromIndex++) count++;
        returnValue.setValueType(ValueType.Real);
        returnValue.setValue(new Double(count));
		return returnValue;
	}	
}
