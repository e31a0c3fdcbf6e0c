package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

/**
 * ALLTRIM 함수<BR>
 * 
 */
public class AllTrim implements ICalculatable {
	/**
	 * ALLTRIM 함수<BR>
	 * 
	 * @param params
	 *            ValueTokenList 입력 parameter 값
	 * @return ValueToken 계산 결과 반환
	 */
	public Object doCalc(ValueTokenList params) throws Exception {
		// Parameter 선언 및 ValueType Check (String,String)
		ValueToken sourceArg = params.get(0);
		ValueToken targetArg = params.get(1);

		if ((sourceArg.getValueType() == ValueType.Text) && (targetArg.getValueType() == ValueType.Text)) {
			ValueToken returnValue = new ValueToken();

			String source = (String) sourceArg.getValue();
			String target = (String) targetArg.getValue();

			// Every occurrence of target is removed, not just leading or trailing ones. For
			// example "a-b-c" with "-" gives "abc". A null source throws.
			returnValue.setValue(source.replace(target, ""));
			returnValue.setValueType(ValueType.Text);

			return returnValue;
		} else {
			throw new ParserException("Arguments Type Mismatch.");
		}
	}
}
