/*
 * Decides whether two time spans overlap, treating them as [t1, t2) and [w1, w2), and returns a
 * Bool token holding 1.0 or 0.0. All four arguments must be DateTime, or ParserException is
 * thrown.
 */
package lib.turbok.expr.function;

import java.util.Date;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class IsOverlapped implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		ValueToken arg1 = params.get(0);
		ValueToken arg2 = params.get(1);
		ValueToken arg3 = params.get(2);
		ValueToken arg4 = params.get(3);
		if ( arg1.getValueType() != ValueType.DateTime
				|| arg2.getValueType() != ValueType.DateTime
				|| arg3.getValueType() != ValueType.DateTime
				|| arg4.getValueType() != ValueType.DateTime) {
			throw new ParserException("Arguments Type Mismatch.");
		}
		Date t1 = (Date) arg1.getValue();
		Date t2 = (Date) arg2.getValue();
		Date w1 = (Date) arg3.getValue();
		Date w2 = (Date) arg4.getValue();
		
		ValueToken returnValue = new ValueToken();
		returnValue.setValueType(ValueType.Bool);
		
		// The four tests check whether w1 or w2 falls inside the first span, or t1 or t2 inside
		// the second. Spans that only touch do not overlap: t = 10..20 with w = 20..30 fails every
		// test and gives 0.0, while w = 15..30 passes the first test and gives 1.0.
		boolean result_bool = ( ( (t1.getTime() <= w1.getTime() && w1.getTime() < t2.getTime())		 // t1 . w1 . t2 . w2
					  || (t1.getTime() < w2.getTime() && w2.getTime() < t2.getTime())		 // t1 . w2 . t2 . w1
					  || (w1.getTime() <= t1.getTime() && t1.getTime() < w2.getTime())		 // w1 . t1 . w2 . t2
					  || (w1.getTime() < t2.getTime() && t2.getTime() < w2.getTime()) ) );   // w1 . t2 . w2 . t1
		
		returnValue.setValue(result_bool ? 1.0 : 0.0);
		
		return returnValue;
	}

}
