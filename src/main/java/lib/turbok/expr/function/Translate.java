/*
 * Keeps only the characters of the first Text argument that also appear in the second, keeping
 * their order and repeats, and returns the filtered Text.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Translate implements ICalculatable {

	public Object doCalc(ValueTokenList params) throws Exception {

		// Parameters
		ValueToken p1 = params.get(0);
		ValueToken p2 = params.get(1);

		// Param Type Check
		if ((p1.getValueType() != ValueType.Text)
				|| (p2.getValueType() != ValueType.Text)) {

			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();

		String source = (String) p1.getValue();
		String charSet = (String) p2.getValue();

		StringBuffer buffer = new StringBuffer();

		// For each source character the inner loop scans the set and appends on the first hit;
		// break stops a character being appended twice when the set holds duplicates. E.g.
		// "a1b2c3" with "123" gives "123", and an empty set gives "".
		for (int i = 0; i < source.length(); i++) {
			for (int j = 0; j < charSet.length(); j++) {

				if (source.charAt(i) == charSet.charAt(j)) {
					buffer.append(source.charAt(i));
					break;
				}
			}
		}

		returnValue.setValue(buffer.toString());
		returnValue.setValueType(ValueType.Text);

		return returnValue;
	}

}
