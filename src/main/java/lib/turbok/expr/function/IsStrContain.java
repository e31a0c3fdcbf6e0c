/*
 * Returns 1.0 when the first Text argument contains the second, else 0.0, typed as Real rather
 * than Bool; non-Text arguments throw ParserException.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class IsStrContain implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		ValueToken arg1 = params.get(0);
		ValueToken arg2 = params.get(1);
		if ( arg1.getValueType() != ValueType.Text
				|| arg2.getValueType() != ValueType.Text) {
			throw new ParserException("Arguments Type Mismatch.");
		}
		ValueToken returnValue = new ValueToken();
		String a = (String)arg1.getValue();
		String b = (String)arg2.getValue();
		double result = 0.0;
		
		// Matching is case-sensitive and an empty second string always matches: "Hello" with "ell"
		// gives 1.0, and with "ELL" gives 0.0.
		boolean bresult = a.contains(b);
		
		
		if (bresult) 				// bool -> double
		{
			result = 1.0;
		}else {
			result = 0.0;
		}
			
		returnValue.setValueType(ValueType.Real);
		returnValue.setValue(result);
		return returnValue;
	}

}
