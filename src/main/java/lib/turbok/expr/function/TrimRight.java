/*
 * Implements a two-argument expression function that strips characters from the end of a text
 * value. doCalc checks that both tokens are Text, chooses between the whitespace helper and the
 * single-character helper from the second argument, and returns a new Text token. A null or empty
 * first argument always yields "".
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class TrimRight implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		ValueToken strToken = params.get(0);
		ValueToken trimToken = params.get(1);

		if (strToken.getValueType()==ValueType.Text && trimToken.getValueType()==ValueType.Text) {

			ValueToken returnValue = new ValueToken();

			String strVal = (String)strToken.getValue();
			String trimVal = (String)trimToken.getValue();

			if ( strVal==null || strVal.isEmpty() ) {
				returnValue.setValue("");
			} else {
				if ( trimVal==null || trimVal.isEmpty() ) {
					// An empty or null second argument falls back to whitespace trimming.
					returnValue.setValue(trimRight(strVal));
				} else {
					// Only the first character of the second argument is used as the character to
					// strip.
					returnValue.setValue(trimRight(strVal, trimVal.charAt(0)));
				}
			}

			returnValue.setValueType(ValueType.Text);

			return returnValue;
		} else {
			throw new ParserException("Arguments Type Mismatch.");
		}
	}


	/**
	 * Removes trailing whitespace.
	 */
	public static String trimRight(String string) {

		// For an empty string lastChar is -1, so the loop never runs and the string comes back
		// unchanged.
		int lastChar = string.length()-1;
		int     i = lastChar;

		while ( i >= 0 && Character.isWhitespace(string.charAt(i)) )
			i--;

		// i ends on the last kept character: for "ab  " lastChar is 3, i stops at 1 and
		// substring(0, 2) gives "ab". An all-whitespace string leaves i at -1 and gives "".
		return i<lastChar ? string.substring(0, i+1) : string;
	}


	/**
	 * Removes trailing occurrences of trimChar.
	 */
	public static String trimRight(String string, char trimChar) {

		int lastChar = string.length()-1;
		int     i = lastChar;

		while ( i >= 0 && string.charAt(i)==trimChar )
			i--;

		return i<lastChar ? string.substring(0, i+1) : string;
	}

}
