/*
 * Computes the whole number of seconds between two DateTime arguments, first minus second, as a
 * Real; a type mismatch throws a ParserException and a missing date gives null.
 */
package lib.turbok.expr.function;

import java.util.Date;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class DiffSecond implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {

		ValueToken first = params.get(0);
		ValueToken second = params.get(1);
		if (!(first.getValueType() == ValueType.DateTime && second
				.getValueType() == ValueType.DateTime)) {
			throw new ParserException("Arguments Type Mismatch.");
		}

		Date t1 = (Date) first.getValue();
		Date t2 = (Date) second.getValue();
		if (t1 == null || t2 == null) {
			return null;
		}
		long diff = t1.getTime() - t2.getTime();
		// Dividing by 1000 drops the millisecond remainder toward zero, so 1,999 ms gives 1 and
		// minus 1,999 ms gives -1.
		long diffDay = diff / (1000);

		ValueToken returnValue = new ValueToken();
		returnValue.setValue(((Long) diffDay).doubleValue());
		returnValue.setValueType(ValueType.Real);

		return returnValue;
	}

}
