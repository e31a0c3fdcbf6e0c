/*
 * Returns the Text that lies between a start key and an end key inside a source Text, where all
 * three arguments must be Text; other argument types fall through to a ParserException.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class ExtractString implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {

		String newString = "";
		String oriString = "";

		ValueToken first = params.get(0);
		ValueToken second = params.get(1);
		ValueToken third = params.get(2);

		if (first.getValueType() == ValueType.Text
				&& second.getValueType() == ValueType.Text
				&& third.getValueType() == ValueType.Text) {
			oriString = first.getValue().toString();
			String keyStr1 = (String) second.getValue();
			String keyStr2 = (String) third.getValue();

			int startIndexOfId1 = oriString.indexOf(keyStr1);
			// A start key missing from the text gives an empty string.
			if (startIndexOfId1 == -1) {
				startIndexOfId1 = oriString.length();
			} else {
				// Extraction starts just past the start key, so a source of id=42;x with keys id=
				// and ; gives 42.
				startIndexOfId1 += keyStr1.length();
			}
			// An empty end key takes the rest of the text after the start key.
			if (keyStr2.length() != 0) {
				int endIndexOfId1 = oriString.indexOf(keyStr2,
						startIndexOfId1);
				// The end key is searched for only after the start point, and a missing end key
				// also runs to the end of the text.
				if (endIndexOfId1 == -1) {
					endIndexOfId1 = oriString.length();
				}
				newString = oriString.substring(startIndexOfId1,
						endIndexOfId1);
			} else {
				newString = oriString.substring(startIndexOfId1);
			}

			ValueToken returnValue = new ValueToken();

			returnValue.setValue(newString);
			returnValue.setValueType(ValueType.Text);

			return returnValue;

		}

		throw new ParserException("Arguments Type Mismatch.");
	}
}
