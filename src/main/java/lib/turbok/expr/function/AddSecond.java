/*
 * Adds a number of seconds to a DateTime argument and returns a new DateTime token. The types are
 * checked first; a mismatch throws ParserException.
 */
package lib.turbok.expr.function;

import java.util.Date;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class AddSecond implements ICalculatable {

	/**
	 * ADDSECOND 함수<BR>
	 * 
	 * @param params
	 *            ValueTokenList 입력 parameter 값
	 * @return ValueToken 계산 결과 반환
	 */
	public Object doCalc(ValueTokenList params) throws Exception {
		// Parameter 선언 및 ValueType Check (DateTime,Real)
		ValueToken timeArg = params.get(0);
		ValueToken secondArg = params.get(1);

		if ((timeArg.getValueType() == ValueType.DateTime)
				&& (secondArg.getValueType() == ValueType.Real)) {
			// ADDSECOND 시작
			Date theTime;
			Date timeAdded;
			Double minAdded;

			// 반환값 설정
			ValueToken returnValue = new ValueToken();
			returnValue.setValueType(ValueType.DateTime);

			// Any failure here, such as a null date, a null count or a failed cast, leaves the
			// result typed DateTime with a null value instead of propagating.
			try {
				theTime = (Date) timeArg.getValue();
				minAdded = (Double) secondArg.getValue();

				// intValue truncates toward zero, so 1.9 adds 1000 ms and -1.9 subtracts 1000 ms.
				timeAdded = new Date(theTime.getTime() + (minAdded.intValue() * 1000L));
				returnValue.setValue(timeAdded);
			} catch (Exception e) {
				returnValue.setValue(null);
			}

			return returnValue;
		} else {
			throw new ParserException("Arguments Type Mismatch.");
		}
	}
}
