/*
 * Chooses a result by matching: the first argument is the value to test, the second is the
 * default, and the rest come in candidate/result pairs that are scanned in order.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Decode implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {

		// An odd argument count means some candidate has no result to go with it.
		if ((params.size() % 2) == 1) {
			throw new ParserException("Arguments Pair Mismatch.");
		}
		ValueToken target = params.get(0);

		for (int i = 2; i < params.size(); i += 2) {
			ValueToken candidate = params.get(i);
			if (target.getValueType() != candidate.getValueType()) {
				throw new ParserException("Value Arguments Type Mismatch.");
			}
			// The first match wins and returns that argument token itself; for (x, d, 1, a, 2, b),
			// an x equal to 2 gives b, and no match gives d.
			if (target.isSame(candidate)) {
				return params.get(i + 1);
			}
		}

		return params.get(1);
	}
}
