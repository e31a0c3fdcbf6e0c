/*
 * Converts a hexadecimal Text argument to its numeric value and returns it as a Real token; any
 * other argument type throws ParserException.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class HexToDecimal implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		//1. check input
		ValueToken arg1 = params.get(0);
		if ( arg1.getValueType() != ValueType.Text) {
			throw new ParserException("Arguments Type Mismatch.");
		}
		
		//2. compute result value
		ValueToken returnValue = new ValueToken();
		String hex = (String)arg1.getValue();
		
		// Lowering the uppercase prefix first lets one replace below remove "0x" and "0X" alike.
		hex = hex.replace("0X", "0x");
		// Every "0x" is removed, not only a leading one, so "0xFF" becomes "FF" and parses to 255.
		// Digits may be either case, but a non-hex character or a value past 7FFFFFFF makes
		// parseInt throw NumberFormatException.
		int hexVal = Integer.parseInt(hex.replace("0x", ""), 16);  //  0x" 소문자 또는 대문자 모두 삭제하면서 16진수로 변환
		
		returnValue.setValue((double)hexVal);
		returnValue.setValueType(ValueType.Real);

		//3. return result value
		return returnValue;
	}
}
