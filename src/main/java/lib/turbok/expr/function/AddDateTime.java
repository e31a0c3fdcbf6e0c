/*
 * Parses a date string with a format string, shifts it by a whole number of seconds, and returns a
 * DateTime token. All three arguments must be Text tokens, or ParserException is thrown.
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
 * ADDDATETIME 함수<BR>
 * 
 */
public class AddDateTime implements ICalculatable {
	/**
	 * ADDDATETIME 함수<BR>
	 * 
	 * @param params
	 *            ValueTokenList 입력 parameter 값
	 * @return ValueToken 계산 결과 반환
	 */
	public Object doCalc(ValueTokenList params) throws Exception {
		// Parameter 선언 및 ValueType Check (String,String,String)
		String sDate = "";
		String format = "";
		String addTime = "";
		ValueToken returnValue = null;

		ValueToken dateArg = params.get(0);
		ValueToken formatArg = params.get(1);
		ValueToken addTimeArg = params.get(2);

		if ((dateArg.getValueType() == ValueType.Text)
				&& (formatArg.getValueType() == ValueType.Text)
				&& (addTimeArg.getValueType() == ValueType.Text)) {
			// ADDDATETIME 시작

			returnValue = new ValueToken();

			// Each argument's value must be non-null, since toString is called on it directly.
			sDate = dateArg.getValue().toString();
			format = formatArg.getValue().toString();
			addTime = addTimeArg.getValue().toString();

			Date date = UsefulTool.ConvertStringToDate(sDate, format);
			returnValue.setValueType(ValueType.DateTime);

			// When the conversion yields null, the result is still typed DateTime but carries a
			// null value instead of throwing.
			if (date != null) {
				// The third argument counts seconds, and Long.parseLong rejects fractional text.
				// For example, "3600" adds 3,600,000 ms, one hour, and "-60" moves the time back
				// one minute.
				date.setTime(date.getTime() + (Long.parseLong(addTime)*1000));
				returnValue.setValue(date);
			} else {
				returnValue.setValue(null);
			}

			return returnValue;
		} else {
			throw new ParserException("Arguments Type Mismatch.");
		}
	}
}
