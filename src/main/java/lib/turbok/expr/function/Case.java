package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

/**
 * CASE 함수<BR>
 * 
 */
public class Case implements ICalculatable {

	/**
	 * CASE 함수<BR>
	 * 
	 * @param params
	 *            ValueTokenList 입력 parameter 값 (CASE ELSE WHEN THEN WHEN
	 *            THEN)
	 * @return 조건에 맞는 결과 Token 반환
	 */
	public Object doCalc(ValueTokenList params) throws Exception {
		// The argument count must be odd: one ELSE value, then WHEN/THEN pairs. For example 5
		// arguments means an ELSE plus two pairs.
		if ((params.size() % 2) == 0) {
			throw new ParserException("Arguments Pair Mismatch.");
		}

		// 각 조건 parameter 돌면서 참 여부를 검사한다.
		// 맞다면 그에 맞는 값을 반환한다.
		ValueToken condition;
		// Conditions sit at odd indexes and are tested in order, so the first true condition wins.
		for (int i = 1; i < params.size(); i = i + 2) {
			condition = params.get(i);

			// 맞는 조건을 찾았으면 ..
			if (condition.isTrue()) {
				return params.get(i + 1);
			}
		}

		// 찾지 못했으면 ELSE 값을 반환한다.
		return params.get(0);
	}
}
