/*
 * Tests whether the first argument matches any later argument by ValueToken.isSame, and returns a
 * Bool token holding 1.0 or 0.0.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class IsIn implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		
		ValueToken V = params.get(0);
		
		ValueToken returnValue = new ValueToken();
		returnValue.setValue(0.0);
		returnValue.setValueType(ValueType.Bool);
		
		// The loop keeps going after a match, so a type mismatch in any later argument still
		// throws. With only one argument the result stays 0.0.
		for(int i = 1; i < params.size(); i++ ) {
			ValueToken Vi = params.get(i);
			
			if(V.getValueType() != Vi.getValueType())
				throw new ParserException("Value Arguments Type Mismatch.");
				
			if(V.isSame(Vi)) 
				returnValue.setValue(1.0);
		}
		
		return returnValue;
	}

}
