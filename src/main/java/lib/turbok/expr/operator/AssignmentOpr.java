/*
 * Implements assignment. The first parameter must be a VariableToken, which takes the value and
 * type of the second, and a fresh token carrying the same value is returned as the expression's
 * result. Only Text, Real and DateTime results are accepted; every other type throws
 * ParserException.
 */
package lib.turbok.expr.operator;

import java.util.Date;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;
import lib.turbok.expr.VariableToken;

public class AssignmentOpr implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {

		// The cast throws ClassCastException when the left operand is not a variable token.
		VariableToken target = (VariableToken) params.get(0) ;
		ValueToken source = params.get(1);

		ValueToken returnValue = new ValueToken();

		// The target is written before the type switch, so it keeps the new value and type even
		// when the default branch throws.
		target.setValue(source.getValue());
		target.setValueType(source.getValueType());

		switch ( target.getValueType() ) {
		case Text:
			String value1 = (String)source.getValue();
			returnValue.setValue(value1);
			returnValue.setValueType(ValueType.Text);
			break;
		case Real:
			// Unboxing requires the Real value to be a non-null Double.
			double value2 = (Double)source.getValue();
			returnValue.setValue(value2);
			returnValue.setValueType(ValueType.Real);
			break;
		case DateTime:
			Date value3 = (Date)source.getValue();
			returnValue.setValue(value3);
			returnValue.setValueType(ValueType.DateTime);
			break;
		default:
			throw new ParserException("Unknown Type.");
		}

		return returnValue;
	}
}
