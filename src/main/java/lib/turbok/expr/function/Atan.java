package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

/**
 * ATAN 함수<BR>
 * 
 */
public class Atan implements ICalculatable {

	/**
	 * ATAN 함수<BR>
	 * 
	 * @param params
	 *            ValueTokenList 입력 parameter 값
	 * @return ValueToken 계산 결과 반환
	 */
	public Object doCalc(ValueTokenList params) throws Exception {
		// Parameter ValueType Check (Real)
		ValueToken param = params.get(0);
		if (param.getValueType() != ValueType.Real) {
			throw new ParserException("Arguments Type Mismatch.");
		}

		// ATAN
		ValueToken returnValue = new ValueToken();

		// Only Real tokens are accepted. A null value fails on unboxing.
		double paramVal = (Double) param.getValue();
		returnValue.setValue(Math.atan(paramVal));
		returnValue.setValueType(ValueType.Real);

		return returnValue;
	}
}
