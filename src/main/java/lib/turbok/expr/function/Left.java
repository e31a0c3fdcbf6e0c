package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Left implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		// 1. get arguments
		ValueToken arg1 = params.get(0);
		ValueToken arg2 = params.get(1);
		
		// 2. create return value
		ValueToken returnValue = new ValueToken();
		
		// The count is truncated toward zero, so 2.9 gives 2 characters.
		int cutNum = ((Double)arg2.getValue()).intValue();
		
		// 3. validate parameter value
		String tmpStr = (String) arg1.getValue();
		// A count of zero or less is rejected; 0.5 truncates to 0 and also throws.
		if ( cutNum <= 0 ) {
			throw new ParserException("Invalid Parameter Value ["+cutNum+"] in LEFT().");
		}
		
		// 4. perform cut operation
		returnValue.setValueType(ValueType.Text);
		// When the count reaches or exceeds the length, the whole string is returned instead of
		// raising an index error.
		if ( cutNum >= tmpStr.length() ) {
			returnValue.setValue(tmpStr); // returns entire value if parameter size is larger than value length
		}else {
			returnValue.setValue(tmpStr.substring(0, cutNum));
		}
	
	// 5. return result value
	return returnValue;
	}
}
