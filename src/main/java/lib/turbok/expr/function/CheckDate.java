package lib.turbok.expr.function;

import java.util.Date;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

/**
 * CHECKDATE 함수<BR>
 * 
 */
public class CheckDate implements ICalculatable {
	/**
	 * CHECKDATE 함수<BR>
	 * 
	 * @param params
	 *            ValueTokenList 입력 parameter 값
	 * @return ValueToken 계산 결과 반환
	 */
	public Object doCalc(ValueTokenList params) throws Exception {
		// Parameter 선언 및 ValueType Check (DATETIME,String)
		ValueToken dateArg = params.get(0);
		ValueToken checkArg = params.get(1);

		if ((dateArg.getValueType() == ValueType.DateTime)
				&& (checkArg.getValueType() == ValueType.Text)) {
			// CHECKDATE 시작
			ValueToken returnValue = new ValueToken();

			Date sDate = (Date) dateArg.getValue(); // 기준날짜
			String checkTime = (String) checkArg.getValue(); // 검사 기간 (일 수)

			Date curDate = new Date();
			String checkValue = "0";
			// The result is "1" only when the date lies between now and now plus the given number
			// of days, inclusive. Past dates always give "0".
			if (curDate.getTime() <= sDate.getTime()) {
				// The day count is parsed as int and then widened, so the millisecond
				// multiplication runs in long. For example 3 days is 259200000 ms.
				long cTimeLong = Integer.parseInt(checkTime);
				cTimeLong = cTimeLong * 24 * 60 * 60 * 1000;
				if (sDate.getTime() <= (curDate.getTime() + cTimeLong)) {
					checkValue = "1";
				}
			}

			returnValue.setValueType(ValueType.Text);
			returnValue.setValue(checkValue);
			return returnValue;
		} else {
			throw new ParserException("Arguments Type Mismatch.");
		}
	}
}
