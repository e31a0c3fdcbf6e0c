/*
 * Cuts text to a byte length by passing the text, a length and a suffix string to
 * UsefulTool.SubStrInByte, then returns that result as a Text token.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;
import lib.turbok.util.UsefulTool;

public class LeftByte implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		ValueToken arg1 = params.get(0);
		ValueToken arg2 = params.get(1);
		ValueToken arg3 = params.get(2);
		// The arguments must be Text, Real and Text in that order; any other types throw
		// ParserException.
		if( !(arg1.getValueType() == ValueType.Text && arg2.getValueType() == ValueType.Real && arg3.getValueType() == ValueType.Text)){
			throw new ParserException("Arguments Type Mismatch.");
		}
		
		ValueToken returnValue = new ValueToken();
		String srcText = (String)arg1.getValue();
		// intValue truncates toward zero, so a length of 3.9 becomes 3.
		int maxByteLen = ((Double)arg2.getValue()).intValue();
		String surfixAdded = (String)arg3.getValue();
		returnValue.setValue(UsefulTool.SubStrInByte(srcText, maxByteLen, surfixAdded));
		returnValue.setValueType(ValueType.Text);
		
		return returnValue;
	}

}
