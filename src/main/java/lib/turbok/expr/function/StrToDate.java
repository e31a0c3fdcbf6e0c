/*
 * Parses a Text date with a Text format through UsefulTool.ConvertStringToDate and returns a
 * DateTime token. Any exception thrown during the conversion is caught and yields a DateTime token
 * holding null, so a bad date string does not fail the expression.
 */
package lib.turbok.expr.function;

import java.util.Date;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;
import lib.turbok.util.UsefulTool;

public class StrToDate implements ICalculatable {

	public Object doCalc(ValueTokenList params) throws Exception {

		// Parameters
		ValueToken p1 = params.get(0);
		ValueToken p2 = params.get(1);

		// Param Type Check
		if ((p1.getValueType() != ValueType.Text)
				|| (p2.getValueType() != ValueType.Text)) {

			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();

		String strDate = (String) p1.getValue();
		String format = (String) p2.getValue();
		Date date = null;

		// The type is set in both branches, so the caller sees DateTime even when the value is
		// null.
		try {
			date = UsefulTool.ConvertStringToDate(strDate, format);
			returnValue.setValueType(ValueType.DateTime);
			returnValue.setValue(date);
		} catch (Exception e) {
			returnValue.setValueType(ValueType.DateTime);
			returnValue.setValue(null);
		}

		return returnValue;
	}

}
