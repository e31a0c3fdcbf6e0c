package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class IntFunc implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		// 1. check argument type 
		ValueToken arg1 = params.get(0);
		ValueToken arg2 = params.get(1);

		// Only DateTime is rejected here; other types are handled below, with the second argument
		// as fallback.
		if (arg1.getValueType() == ValueType.DateTime ) {
			throw new ParserException("Arguments Type Mismatch.");
		}

		//2. get fractional point cut numeric value 
		ValueToken returnValue = new ValueToken();

		try {
			Object value = arg1.getValue();
			
			if (value == null) {
				//error argument value replaced by fixed value
				returnValue.setValue(arg2.getValue());  
			}else if(arg1.getValueType() == ValueType.Text) {
				// Text must be an integer literal; "3.7" fails parsing and falls through to the
				// catch, returning the second argument.
				returnValue.setValue(new Double( Integer.parseInt((String)value) ));
			}else if(arg1.getValueType() == ValueType.Real) {
				// longValue truncates toward zero, so 3.9 gives 3.0 and -3.9 gives -3.0.
				returnValue.setValue(new Double( ((Double)value).longValue() ));
			}else {
				// Any remaining type is assumed to hold a Long; anything else throws
				// ClassCastException and falls back to the second argument.
				returnValue.setValue(((Long) value).doubleValue());
			}
		} catch(Exception e) { // on failure fall back to the second argument
			// The fallback copies the second argument's value as is, yet the type is still set to
			// Real below.
			returnValue.setValue(arg2.getValue());
		}

		returnValue.setValueType(ValueType.Real);

		//3. return fractional point cut numeric
		return returnValue;
	}

}
