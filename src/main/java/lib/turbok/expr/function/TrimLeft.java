/*
 * Implements a two-argument expression function that strips characters from the start of a text
 * value. doCalc checks that both tokens are Text, picks one of the two static helpers from the
 * second argument, and wraps the result in a new Text token. An empty or null second argument
 * removes leading whitespace; otherwise leading copies of that argument's first character are
 * removed.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class TrimLeft implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		ValueToken strToken = params.get(0);
		ValueToken trimToken = params.get(1);

		if (strToken.getValueType()==ValueType.Text && trimToken.getValueType()==ValueType.Text) {

			ValueToken returnValue = new ValueToken();

			String strVal = (String)strToken.getValue();
			String trimVal = (String)trimToken.getValue();

			// A null or empty input gives an empty Text result without calling either helper.
			if ( strVal==null || strVal.isEmpty() ) {
				returnValue.setValue("");
			} else {
				if ( trimVal==null || trimVal.isEmpty() ) {
					returnValue.setValue(trimLeft(strVal));
				} else {
					// Only the first character counts: for "xxab" with "xyz", 'x' is skipped
					// twice, giving "ab".
					returnValue.setValue(trimLeft(strVal, trimVal.charAt(0)));
				}
			}

			returnValue.setValueType(ValueType.Text);

			return returnValue;
		} else {
			throw new ParserException("Arguments Type Mismatch.");
		}
	}


	/**
	 * Removes leading whitespace.
	 */
	public static String trimLeft(String string) {

		int     i = 0;
		int stringLength  = string.length();

		// i stops at the first kept character, or at the length when every character is
		// whitespace, which then gives "".
		while ( i < stringLength && Character.isWhitespace(string.charAt(i)) )
			i++;

		// When nothing was skipped, the same instance is returned instead of a substring.
		return i==0 ? string : string.substring(i);
	}


	/**
	 * Removes leading occurrences of trimChar.
	 */
	public static String trimLeft(String string, char trimChar) {

		int     i = 0;
		int stringLength  = string.length();

		while ( i < stringLength && string.charAt(i)==trimChar )
			i++;

		return i==0 ? string : string.substring(i);
	}

}
