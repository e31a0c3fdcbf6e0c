package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Len implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		//1. 인자의 타입 체크
		ValueToken arg1 = params.get(0);
		if (arg1.getValueType() != ValueType.Text) {
			throw new ParserException("Arguments Type Mismatch.");
		}
		//2. 결과값을 넣을 리턴밸류 생성
		ValueToken returnValue = new ValueToken();
		//3. 파라미터 받은걸 텍스트로 형변환
		String tmpStr = (String) arg1.getValue();
		//4. 반환값을 숫자형으로 변환
		returnValue.setValueType(ValueType.Real);
		//5. len() -> null일 경우 0을 넣어줌
		if( tmpStr == null )
			returnValue.setValue(0.0);
		else
		//6. 결과값을 값에 넣어줌
			returnValue.setValue(Integer.valueOf(tmpStr.length()).doubleValue());
		
		//7. 결과값을 반환
		return returnValue;
	}

}
