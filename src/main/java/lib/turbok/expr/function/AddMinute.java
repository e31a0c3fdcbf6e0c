package lib.turbok.expr.function;

import java.util.Date;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

/**
 * ADDMINUTE 함수<BR>
 * 
 */
public class AddMinute implements ICalculatable {

	/**
	 * ADDMINUTE 함수<BR>
	 * 
	 * @param params
	 *            ValueTokenList 입력 parameter 값
	 * @return ValueToken 계산 결과 반환
	 */
	public Object doCalc(ValueTokenList params) throws Exception {
		// Parameter 선언 및 ValueType Check (DateTime,Real)
		ValueToken timeArg = params.get(0);
		ValueToken minuteArg = params.get(1);

		if ((timeArg.getValueType() == ValueType.DateTime) && (minuteArg.getValueType() == ValueType.Real)) {
			// ADDMINUTE 시작
			Date theTime = (Date) timeArg.getValue();
			
			// A null date returns null itself, not a token holding null.
			if ( theTime == null ) return null;
			
			Double minAdded = (Double) minuteArg.getValue();
			// Minutes are truncated to int, so 2.5 adds 120000 ms. The 1000L keeps the arithmetic
			// long.
			Date timeAdded = new Date(theTime.getTime() + (minAdded.intValue() * 1000L * 60));

			// 반환값 설정
			ValueToken returnValue = new ValueToken();
			returnValue.setValueType(ValueType.DateTime);
			returnValue.setValue(timeAdded);

			return returnValue;
		} else {
			throw new ParserException("Arguments Type Mismatch.");
		}
	}
}
