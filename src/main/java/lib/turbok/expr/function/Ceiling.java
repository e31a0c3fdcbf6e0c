package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

/**
 * CEILING 함수<BR>
 * 
 */
public class Ceiling implements ICalculatable {
	/**
	 * CEILING 함수<BR>
	 * 
	 * @param params
	 *            ValueTokenList 입력 parameter 값
	 * @return ValueToken 계산 결과 반환
	 */
	public Object doCalc(ValueTokenList params) throws Exception {
		// Parameter ValueType Check 시작 (Real)
		ValueToken param = params.get(0);
		if (param.getValueType() != ValueType.Real) {
			throw new ParserException("Arguments Type Mismatch.");
		}

		// CEILING 시작
		ValueToken returnValue = new ValueToken();

		// Only Real tokens are accepted. The result stays a double, for example 2.1 gives 3.0.
		double paramVal = (Double) param.getValue();
		returnValue.setValue(Math.ceil(paramVal));
		returnValue.setValueType(ValueType.Real);

		return returnValue;
	}
}
