/*
 * Returns the remainder of the second Real argument divided by the first, in a new Real token.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Mod implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		ValueToken firstArg=params.get(0);
		ValueToken secondArg=params.get(1);
		if(firstArg.getValueType()!=ValueType.Real || secondArg.getValueType()!=ValueType.Real)
			throw new ParserException("Arguments Type Mismatch.");
		ValueToken returnValue=new ValueToken();
		double paramVal1=(Double)firstArg.getValue();//除数
		double paramVal2=(Double)secondArg.getValue();//被除数
		// The operands are taken in reverse order, so Mod(3, 10) gives 10 % 3 = 1; Java's % on
		// doubles takes the sign of the dividend and gives NaN for a zero divisor.
		returnValue.setValue(paramVal2%paramVal1);
		returnValue.setValueType(ValueType.Real);
		return returnValue;
	}
}
