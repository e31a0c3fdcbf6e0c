/*
 * Replaces each match of a regular expression, given as the second Text argument, in the first
 * argument with the third, returning a Text token.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class ReplaceAll implements ICalculatable {

	public Object doCalc(ValueTokenList params) throws Exception {

		// Parameters
		ValueToken p1 = params.get(0);
		ValueToken p2 = params.get(1);
		ValueToken p3 = params.get(2);

		// Param Type Check
		if ((p1.getValueType() != ValueType.Text)
				|| (p2.getValueType() != ValueType.Text)
				|| (p3.getValueType() != ValueType.Text)) {

			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();
		String source = (String) p1.getValue();
		String regex = (String) p2.getValue();
		String replacement = (String) p3.getValue();

		// A null replacement becomes an empty string, so matches are deleted instead of passing
		// null to replaceAll.
		if (replacement == null) {
			replacement = "";
		}

		// replaceAll also parses the replacement, so "$1" refers to a capture group and a literal
		// "$" or backslash must be escaped; e.g. "a1b2" with "\\d" and "" gives "ab".
		returnValue.setValue(source.replaceAll(regex, replacement));
		returnValue.setValueType(ValueType.Text);

		return returnValue;
	}
}
