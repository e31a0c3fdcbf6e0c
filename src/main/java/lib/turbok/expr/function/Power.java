/*
 * Raises the first Real argument to the power of the second with Math.pow and returns a new Real
 * token, e.g. Power(2, 10) gives 1024.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Power implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		ValueToken firstArg=params.get(0);
		ValueToken secondArg=params.get(1);
		if(firstArg.getValueType()!=ValueType.Real || secondArg.getValueType()!=ValueType.Real)
			throw new ParserException("Arguments Type Mismatch.");
		ValueToken returnValue=new ValueToken();
		double base=(Double)firstArg.getValue();//底数
		double exponent=(Double)secondArg.getValue();//指数
		// Math.pow gives NaN for a negative base with a non-integer exponent, such as Power(-8,
		// 0.5), and infinity when the result overflows.
		returnValue.setValue(Math.pow(base, exponent));//取得底数的指数次方的值
		returnValue.setValueType(ValueType.Real);
		return returnValue;
	}
}
