/*
 * Converts one Real argument from degrees to radians and returns a new Real token, e.g. 180 gives
 * pi and 90 gives pi/2; other types raise ParserException.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Radians implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		ValueToken firstArg=params.get(0);
		if(firstArg.getValueType()!=ValueType.Real) throw new ParserException("Arguments Type Mismatch.");
		ValueToken returnValue=new ValueToken();
		double paramVal=(Double)firstArg.getValue();
		//将角度转为弧度
		returnValue.setValue(Math.toRadians(paramVal));
		returnValue.setValueType(ValueType.Real);
		return returnValue;
	}
}
