/*
 * Returns the first substring of the text argument that matches the regular expression in the
 * second argument, as a Text token. Both arguments must be typed Text, and a null input, a null
 * pattern or no match gives a null value.
 */
package lib.turbok.expr.function;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class RegexpSubStr implements ICalculatable {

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

		String input = (String) p1.getValue();
		String regExpr = (String) p2.getValue();

		if ((input != null) && (regExpr != null)) {
			// The pattern is compiled on each call, so an invalid expression throws
			// PatternSyntaxException out of doCalc.
			Pattern pattern = Pattern.compile(regExpr);
			Matcher matcher = pattern.matcher(input);

			// find() looks for the first match anywhere in the input, not a whole-string match;
			// e.g. input "ab12cd34" with "\\d+" gives "12".
			boolean isMatch = matcher.find();

			if (isMatch) {
				returnValue
						.setValue(input.substring(matcher.start(),
								matcher.end()));
			} else {
				returnValue.setValue(null);
			}
		} else {
			returnValue.setValue(null);
		}

		returnValue.setValueType(ValueType.Text);

		return returnValue;
	}

}
