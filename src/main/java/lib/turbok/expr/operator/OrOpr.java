/*
 * Implements logical OR for two Bool tokens. It returns a Bool token holding 1.0 when either
 * operand isTrue and 0.0 otherwise; any other operand type raises ParserException.
 */
package lib.turbok.expr.operator;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class OrOpr implements ICalculatable {
	
	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		ValueToken left = params.get(0);
		ValueToken right = params.get(1);
		
		if ( left.getValueType() == ValueType.Bool && right.getValueType() == ValueType.Bool) {
			ValueToken returnValue = new ValueToken();
			
			// Both operands are already evaluated, so || only skips the right isTrue call; the
			// result uses the same 1.0/0.0 encoding as AndOpr.
			returnValue.setValue(left.isTrue() || right.isTrue() ?1.0:0.0);
			returnValue.setValueType(ValueType.Bool);
			
			return returnValue;
		} else {
			throw new ParserException("Logical operator's arguments should be Bool.");
		}
	}
}
