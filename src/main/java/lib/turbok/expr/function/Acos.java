package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

/**
 * ACOS 함수<BR>
 * 
 */
public class Acos implements ICalculatable {

	/**
	 * ACOS 함수<BR>
	 * 
	 * @param params
	 *            ValueTokenList 입력 parameter 값
	 * @return ValueToken 계산 결과 반환
	 */
	public Object doCalc(ValueTokenList params) throws Exception {
		// Parameter ValueType Check (Real)
		ValueToken param = params.get(0);
		// Only Real tokens are accepted. A null value fails when it is unboxed to double.
		if (param.getValueType() != ValueType.Real) {
			throw new ParserException("Arguments Type Mismatch.");
		}

		// ACOS
		ValueToken returnValue = new ValueToken();

		double paramVal = (Double) param.getValue();
		// Inputs outside [-1, 1] give NaN rather than an error.
		returnValue.setValue(Math.acos(paramVal));
		returnValue.setValueType(ValueType.Real);

		return returnValue;
	}
}
