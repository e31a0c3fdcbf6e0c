/*
 * Converts a text argument to a Real, falling back to the second argument's value when the text is
 * null or does not parse as a double. The result token is typed Real even when the fallback is
 * used.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class RealFunc implements ICalculatable {

	public Object doCalc(ValueTokenList params) throws Exception {

		// Parameters
		ValueToken p1 = params.get(0);
		ValueToken p2 = params.get(1);

		// Param Type Check
		if ((p1.getValueType() != ValueType.Text)
				|| (p2.getValueType() != ValueType.Real)) {

			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();

		// Any parse failure, such as "abc" throwing NumberFormatException, is caught here so the
		// call returns the fallback instead of failing.
		try {
			String strVal = (String) p1.getValue();

			if (strVal == null) {
				returnValue.setValue(p2.getValue());
			} else {
				returnValue.setValue(Double.parseDouble((String) p1.getValue()));
			}

		} catch (Exception e) {
			returnValue.setValue(p2.getValue());
		}
		returnValue.setValueType(ValueType.Real);

		return returnValue;
	}

}
