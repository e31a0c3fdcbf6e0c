/*
 * Reports whether a Text value is made only of digits, and answers with a Text token holding "1"
 * or "0" rather than a Bool.
 */
package lib.turbok.expr.function;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

/**
 * @brief Is the String Number or Integer 
 *   
 * */
public class IsNumber implements ICalculatable {

	/**
	 * Without extra flags, \d matches only the ASCII digits 0 to 9, and the star also allows zero
	 * of them.
	 */
	private static Pattern integerPattern = Pattern.compile("^\\d*$");		// numerical extract
	
	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		//1. check input
		ValueToken arg1 = params.get(0);

		//2. compute result value
		ValueToken returnValue = new ValueToken();
		// The value is cast to String without a type check, so a value of another class makes the
		// cast throw ClassCastException.
		String value = (String)arg1.getValue();
		
		Matcher matchesInteger = integerPattern.matcher(value);
		
		boolean isInteger  = matchesInteger.matches();
		
		returnValue.setValueType(ValueType.Text);
		// "123" gives "1"; "-5", "1.5" and " 7" give "0"; an empty string matches the star and
		// gives "1".
		returnValue.setValue(isInteger ? "1" : "0");
		
		//3. return result value
		return returnValue;
	}

}
