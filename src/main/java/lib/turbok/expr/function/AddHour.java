package lib.turbok.expr.function;

import java.util.Date;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

/**
 * ADDHOUR 함수<BR>
 * 
 */
public class AddHour implements ICalculatable {
	/**
	 * ADDHOUR 함수<BR>
	 * 
	 * @param params
	 *            ValueTokenList 입력 parameter 값
	 * @return ValueToken 계산 결과 반환
	 */
	public Object doCalc(ValueTokenList params) throws Exception {
		// Parameter 선언 및 ValueType Check (DateTime,Real)
		ValueToken timeArg = params.get(0);
		ValueToken hourArg = params.get(1);

		if ((timeArg.getValueType() == ValueType.DateTime)
				&& (hourArg.getValueType() == ValueType.Real)) {
			// ADDHOUR 시작
			Date theTime = (Date) timeArg.getValue();
			
			// A null date returns null itself, not a token holding null.
			if ( theTime == null ) return null;
			
			Double hourAdded = (Double) hourArg.getValue();
			// The hour count is truncated to int first, so 1.9 adds one hour (3600000 ms). The
			// 1000L makes the product long and avoids int overflow.
			Date timeAdded = new Date(theTime.getTime() + (hourAdded.intValue() * 1000L * 60 * 60));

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
