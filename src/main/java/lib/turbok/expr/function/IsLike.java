package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class IsLike implements ICalculatable {
	
	public static final int EXACT = 0;
	public static final int ANY = 1;
	public static final int ANYREPEAT = 2;
	public static final char ANY_WILD_CARD = '?';
	public static final char ANY_REPEAT_WILD_CARD = '*';
	
	/**
	 * "*" is replaced before "?", since each replacement leaves its wildcard in the output, and
	 * the two must not be rewritten twice.
	 */
	public static final String[] wildCardArray= new String[] {"*","?"};

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		// 0. input
		ValueToken arg1 = (ValueToken) params.get(0);
		ValueToken arg2 = (ValueToken) params.get(1);

		// 1. initialize Data Type
		ValueToken returnValue = new ValueToken();
		if ( arg1.getValueType() != ValueType.Text || arg2.getValueType() != ValueType.Text ) {
			throw new ParserException("Arguments Type Mismatch.");
		}
		
		// 2. match against the wildcard pattern
		String s1 = (String)arg1.getValue();
		String s2 = (String)arg2.getValue();
		// matches() needs the whole string to fit; other regex metacharacters in the pattern are
		// not escaped, so "." matches any character.
		if( s1.matches(replaceRegex(s2)) ) {
			returnValue.setValue(1.0);
		}else {
			returnValue.setValue(0.0);
		}
		
		// 3. Data Type
		returnValue.setValueType(ValueType.Bool);
		
		return returnValue;
	}

	private String replaceRegex(String s2) {
		if( !(s2==null || s2.equals("")) ) {
			for(String wildCard : wildCardArray) {
				// Each wildcard becomes a dot plus itself: "a*" becomes "a(.*)" and "a?" becomes
				// "a(.?)", so "?" matches zero or one character.
				s2 = s2.replace(wildCard, "(."+wildCard+")");
			}
		}else {
			// An empty or null pattern becomes the empty regex, which only an empty string
			// matches.
			return "";
		}
		
		return s2;
	}
}
