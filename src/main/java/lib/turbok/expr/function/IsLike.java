package lib.turbok.expr.function;

import java.util.regex.Pattern;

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
	 * The wildcards, each replaced in the quoted pattern by its regex; neither replacement holds
	 * the other wildcard, so the order does not matter.
	 */
	public static final String[] wildCardArray= new String[] {"*","?"};

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		// 0. input
		ValueToken arg1 = params.get(0);
		ValueToken arg2 = params.get(1);

		// 1. initialize Data Type
		ValueToken returnValue = new ValueToken();
		if ( arg1.getValueType() != ValueType.Text || arg2.getValueType() != ValueType.Text ) {
			throw new ParserException("Arguments Type Mismatch.");
		}
		
		// 2. match against the wildcard pattern
		String s1 = (String)arg1.getValue();
		String s2 = (String)arg2.getValue();
		// matches() needs the whole string to fit; any other character of the pattern stands for
		// itself, so "." matches only a dot.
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
			s2 = Pattern.quote(s2);
			for(String wildCard : wildCardArray) {
				// Each wildcard leaves the quoted text: "a*" becomes "\Qa\E.*\Q\E" and "a?"
				// becomes "\Qa\E.\Q\E", so "?" matches exactly one character.
				s2 = s2.replace(wildCard, "\\E."+(wildCard.equals("?") ? "" : wildCard)+"\\Q");
			}
		}else {
			// An empty or null pattern becomes the empty regex, which only an empty string
			// matches.
			return "";
		}
		
		return s2;
	}
}
