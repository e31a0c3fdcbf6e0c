/*
 * Implements logical NOT for one Bool token. It returns a new Bool token whose double value is 0.0
 * when the operand isTrue and 1.0 otherwise; any other type throws ParserException.
 */
package lib.turbok.expr.operator;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class NotOpr implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		ValueToken operand = params.get(0);

		if ( operand.getValueType() == ValueType.Bool ) {
			ValueToken returnValue = new ValueToken();

			returnValue.setValue(operand.isTrue() ?0.0:1.0);
			returnValue.setValueType(ValueType.Bool);

			return returnValue;
		} else {
			throw new ParserException("Logical operator's arguments should be Bool.");
		}
	}
}
