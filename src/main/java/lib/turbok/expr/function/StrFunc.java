/*
 * Formats a Real as Text. Whole values print without a fraction and can be left-padded with zeros
 * to a width taken from the second Real argument; other values use Double's default string form.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class StrFunc implements ICalculatable {

	public Object doCalc(ValueTokenList params) throws Exception {

		//Parameters
		ValueToken p1 = params.get(0);
		ValueToken p2 = params.get(1);

		// Param Type Check
		if ((p1.getValueType() != ValueType.Real)
				|| (p2.getValueType() != ValueType.Real)) {

			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();
		Double value = (Double) p1.getValue();
		// longValue() truncates toward zero; comparing it back with the original detects whole
		// values, so 7.0 passes while 7.5 becomes 7 and fails.
		Long intVal = value.longValue();

		// Only a whole value is formatted as an integer; any other keeps its fraction.
		if (intVal.doubleValue() == value.doubleValue()) {
			Double digit = (Double) p2.getValue();

			// A zero or negative width skips padding, so 42.0 with width 0 gives "42". A width
			// smaller than the digit count does not cut digits: 1234.0 with width 2 gives "1234".
			if (digit > 0) {
				// Example: 7.0 with width 3 gives "007".
				String format = "%0" + digit.intValue() + "d";
				returnValue.setValue(String.format(format, intVal));							
			} else {
				returnValue.setValue(intVal.toString());
			}
		} else {
			// Double.toString is used here, so 7.5 gives "7.5" and very small or large values use
			// exponent form, like "1.0E-5".
			returnValue.setValue(p1.getValue().toString());
		}

		returnValue.setValueType(ValueType.Text);
		return returnValue;
	}

}
