/*
 * Returns Bool 1.0 when the first Text argument contains the second as a substring, else 0.0;
 * non-Text arguments throw ParserException.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class IsContain implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		ValueToken arg1 = params.get(0);
		ValueToken arg2 = params.get(1);
		if( !(arg1.getValueType() == ValueType.Text && arg2.getValueType() == ValueType.Text)){
			throw new ParserException("Arguments Type Mismatch.");
		}
		
		ValueToken returnValue = new ValueToken();
		String a = (String)arg1.getValue();
		String b = (String)arg2.getValue();
		
		returnValue.setValueType(ValueType.Bool);
		// String.contains is case-sensitive and an empty second string always matches; "abc" with
		// "bc" gives 1.0.
		returnValue.setValue(a.contains(b) ? 1.0 : 0.0);
		
		return returnValue;
	}

}
