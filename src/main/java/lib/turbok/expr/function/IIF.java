package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueTokenList;

public class IIF implements ICalculatable {

	// when this function is called, nothing should be acted in IIF() function
	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		// Always throws: IIF must be evaluated by the parser itself, so reaching this method means
		// the parser routed it wrongly.
		throw new ParserException("이 메소드가 호출되면 IIF 구현 오류임.");
	}

}
