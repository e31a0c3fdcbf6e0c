/*
 * Converts full-width characters in one Text argument to their half-width ASCII forms and returns
 * the result as Text; null or empty input gives an empty string.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class FullToHalf implements ICalculatable {

	public String toHalfChar(String src) {

		StringBuffer strBuf = new StringBuffer();
		char c = 0;

		for (int i = 0; i < src.length(); i++) {
			c = src.charAt(i);
			// U+FF01 through U+FF5E sit exactly 0xFEE0 above ASCII 0x21 through 0x7E, so
			// full-width Ａ (U+FF21) becomes A (0x41). Other characters pass through unchanged.
			if (c >= '！' && c <= '～') {
				c -= 0xfee0;
			} else if (c == '　') {
				c = 0x20;
			}
			strBuf.append(c);
		}

		return strBuf.toString();
	}

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {

		ValueToken param = params.get(0);
		if (param.getValueType() != ValueType.Text) {
			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();
		String strVal = (String) param.getValue();
		if (strVal == null || strVal.isEmpty()) {
			returnValue.setValue("");
		} else {
			returnValue.setValue(toHalfChar(strVal));
		}
		returnValue.setValueType(ValueType.Text);

		return returnValue;
	}

}
