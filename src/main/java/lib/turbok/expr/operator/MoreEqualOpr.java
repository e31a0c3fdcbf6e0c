/*
 * Implements greater-than-or-equal for two tokens of the same value type, returned as a Bool token
 * of 1.0 or 0.0. The result depends on the sign of TabularDataTool.compareValue(left, right), and
 * zero or positive counts as true. Differing types, or an IllegalArgumentException from the
 * comparison, raise ParserException.
 */
package lib.turbok.expr.operator;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;
import lib.turbok.util.TabularDataTool;

public class MoreEqualOpr implements ICalculatable {
	
	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		ValueToken left = params.get(0);
		ValueToken right = params.get(1);

		// The starting 0 never reaches the result, since each path either assigns compareValue's
		// result or throws.
		int compRes = 0;
		if ( ValueType.isSameType(left.getValueType(),right.getValueType()) ) {
			try {
				compRes = TabularDataTool.compareValue(left.getValue(),right.getValue());
			} catch ( IllegalArgumentException e ) {
				throw new ParserException("Arguments Type Mismatch.");
			}
		} else {
			throw new ParserException("Comparative operator's arguments should have same value type.");
		}

		ValueToken returnValue = new ValueToken();
		// Equal values give 1.0 here because zero passes the >= test.
		returnValue.setValue(compRes>=0?1.0:0.0);
		returnValue.setValueType(ValueType.Bool);
		return returnValue;
	}
}
