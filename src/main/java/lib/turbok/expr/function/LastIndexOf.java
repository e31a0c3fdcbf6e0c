/*
 * Returns the zero-based index of the last occurrence of the second Text argument within the
 * first, as a Real token; non-Text arguments throw ParserException.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class LastIndexOf implements ICalculatable {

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
		
		// No occurrence gives -1.0. "abcabc" with "bc" gives 4.0, and an empty search string gives
		// the length of the first string.
		double idx = a.lastIndexOf(b);
		returnValue.setValueType(ValueType.Real);
		returnValue.setValue(idx);
		return returnValue;
	}

}
