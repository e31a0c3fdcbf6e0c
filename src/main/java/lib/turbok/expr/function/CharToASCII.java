package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

/**
 * CHARTOASCII 함수<BR>
 * 
 */
public class CharToASCII implements ICalculatable {

	/**
	 * CHARTOASCII 함수<BR>
	 * 
	 * @param params
	 *            ValueTokenList 입력 parameter 값
	 * @return ValueToken 계산 결과 반환
	 */
	public Object doCalc(ValueTokenList params) throws Exception {
		// Parameter ValueType Check (String)
		ValueToken param = params.get(0);
		if (param.getValueType() != ValueType.Text) {
			throw new ParserException("Arguments Type Mismatch.");
		}

		// CHARTOASCII
		ValueToken returnValue = new ValueToken();

		String strVal = (String) param.getValue();
		// This takes the UTF-16 code unit of the first character, not strictly ASCII. An empty
		// string throws StringIndexOutOfBoundsException.
		int asciiNum = (int)strVal.charAt(0);

		returnValue.setValueType(ValueType.Real);
		returnValue.setValue((double) asciiNum);

		return returnValue;
	}
}
