package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

/**
 * ATAN2 함수<BR>
 * 
 */
public class Atan2 implements ICalculatable {

	/**
	 * ATAN2 함수<BR>
	 * 
	 * @param params
	 *            ValueTokenList 입력 parameter 값
	 * @return ValueToken 계산 결과 반환
	 */
	public Object doCalc(ValueTokenList params) throws Exception {
		// Parameter 선언 및 ValueType Check (Real, Real)
		ValueToken firstArg = params.get(0);
		ValueToken secondArg = params.get(1);

		if ((firstArg.getValueType() == ValueType.Real) && (secondArg.getValueType() == ValueType.Real)) {
			// ATAN2 시작
			ValueToken returnValue = new ValueToken();

			double paramVal1 = (Double) firstArg.getValue();
			double paramVal2 = (Double) secondArg.getValue();

			// The first argument is y and the second is x, following Math.atan2(y, x).
			returnValue.setValue(Math.atan2(paramVal1, paramVal2));
			returnValue.setValueType(ValueType.Real);
			return returnValue;
		} else {
			throw new ParserException("Arguments Type Mismatch.");
		}
	}
}
