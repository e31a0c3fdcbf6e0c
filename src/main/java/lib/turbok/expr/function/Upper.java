/*
 * Implements a one-argument function that returns a new Text token holding its Text argument in
 * upper case, and throws ParserException for any other type.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Upper implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		ValueToken textToken = params.get(0);

		if ( textToken.getValueType() != ValueType.Text ) {
			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();
		String text = (String)textToken.getValue();

		returnValue.setValueType(ValueType.Text);
		// toUpperCase() with no locale argument follows the JVM's default locale rules.
		returnValue.setValue(text.toUpperCase());

		return returnValue;
	}

}
