/*
 * Returns Bool 1.0 when the argument's value is null or an empty String, else 0.0; no type check
 * is made, so any value type is accepted.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class IsNull implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		ValueToken arg1 = params.get(0);
	
		ValueToken returnValue = new ValueToken();
		Object valueObj = arg1.getValue();
		
		// Only a zero-length string counts as empty, so " " gives 0.0.
		if( arg1 == null || valueObj == null || (valueObj instanceof String && ((String)valueObj).isEmpty()) )
			returnValue.setValue(1.0);
		else
			returnValue.setValue(0.0);
		
		returnValue.setValueType(ValueType.Bool);
		
		return returnValue;
	}

}
