/*
 * Parses a date string with a format string, shifts it by a whole number of days given as text,
 * and returns a DateTime token. All three arguments must be Text tokens, or ParserException is
 * thrown.
 */
package lib.turbok.expr.function;

import java.util.Date;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;
import lib.turbok.util.UsefulTool;

/**
 * ADDDAY 함수<BR>
 * 
 */

public class AddDay implements ICalculatable {

	/**
	 * ADDDAY 함수<BR>
	 * 
	 * @param params
	 *            ValueTokenList 입력 parameter 값
	 * @return ValueToken 계산 결과 반환
	 */
	public Object doCalc(ValueTokenList params) throws Exception {
		// Parameter 선언 및 ValueType Check (String,String,String)
		ValueToken dateArg = params.get(0);
		ValueToken formatArg = params.get(1);
		ValueToken addDayArg = params.get(2);

		if ((dateArg.getValueType() == ValueType.Text)
				&& (formatArg.getValueType() == ValueType.Text)
				&& (addDayArg.getValueType() == ValueType.Text)) {
			// ADDDAY 시작
			ValueToken returnValue = new ValueToken();

			String sDate = (String) dateArg.getValue();
			String format = (String) formatArg.getValue();
			String addDay = (String) addDayArg.getValue();

			// 날짜로 변환
			Date date = null;

			// The parsed Date is modified in place and returned. If the conversion returns null,
			// the setTime call below throws NullPointerException.
			date = UsefulTool.ConvertStringToDate(sDate, format);
			long day = Long.parseLong(addDay);

			// Days become milliseconds as day × 86,400,000. For example, "2" adds 172,800,000 ms
			// and "-1" goes back one day. A non-integer text makes Long.parseLong throw.
			date.setTime(date.getTime() + (day * 1000 * 60 * 60 * 24));
			returnValue.setValueType(ValueType.DateTime);
			returnValue.setValue(date);

			return returnValue;
		} else {
			throw new ParserException("Arguments Type Mismatch.");
		}
	}

}
