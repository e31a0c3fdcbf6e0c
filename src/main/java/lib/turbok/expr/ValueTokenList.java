package lib.turbok.expr;

import java.util.ArrayList;

public class ValueTokenList extends ArrayList<ExprToken> {
	//-------------------------------------------------------------------------
	//	Instance Creator
	//-------------------------------------------------------------------------

	public ValueTokenList() {
		super();
	}
	
	public ValueTokenList(int initialCapacity) {
		super(initialCapacity);
		
		// The list is filled with initialCapacity null entries, so size() equals the capacity and
		// callers can set(i, ...) by index straight away.
		while (--initialCapacity >= 0) {
			add(null);
		}
	}

	/**
	 * The evaluator hands functions only value tokens, so each entry is returned as one.
	 */
	@Override
	public ValueToken get(int index) {
		return (ValueToken) super.get(index);
	}
}
