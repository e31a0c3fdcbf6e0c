package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

/**
 * ADDSTR 함수<BR>
 * 
 */
public class AddStr implements ICalculatable {

	/**
	 * ADDSTR 함수<BR>
	 * 
	 * @param params
	 *            ValueTokenList 입력 parameter 값
	 * @return ValueToken 계산 결과 반환
	 */
	public Object doCalc(ValueTokenList params) throws Exception {
		// Parameter 선언 및 ValueType Check (String,String,String)
		ValueToken firstArg = params.get(0);
		ValueToken secondArg = params.get(1);
		ValueToken delimiterArg = params.get(2);

		if ((firstArg.getValueType() == ValueType.Text) && (secondArg.getValueType() == ValueType.Text)
				&& (delimiterArg.getValueType() == ValueType.Text)) {

			// ADDSTR 시작
			ValueToken returnValue = new ValueToken();

			// 각 파라메터 값 설정.
			String str1 = (String) firstArg.getValue();
			String str2 = (String) secondArg.getValue();
			
			// A null operand becomes a single space, so null and "b" joined with "-" give " -b".
			if ( str1 == null ) str1 = " ";
			if ( str2 == null ) str2 = " ";
			
			String delimeter = (String) delimiterArg.getValue();

			// 문자열 합침.
			String newStr = str1 + delimeter + str2;

			returnValue.setValueType(ValueType.Text);
			returnValue.setValue(newStr);

			return returnValue;
		} else {		
			throw new ParserException("Arguments Type Mismatch.");
		}
	}
}
