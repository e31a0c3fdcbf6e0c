package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

/**
 * ASIN 함수<BR>
 * 
 */
public class Asin implements ICalculatable {
	/**
	 * ASIN 함수<BR>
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

		// ASIN
		ValueToken returnValue = new ValueToken();

		// Only Real tokens are accepted. Inputs outside [-1, 1] give NaN.
		double paramVal = (Double) param.getValue();
		returnValue.setValue(Math.asin(paramVal));
		returnValue.setValueType(ValueType.Real);

		return returnValue;
	}
}
