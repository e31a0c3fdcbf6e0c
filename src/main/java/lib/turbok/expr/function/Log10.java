/*
 * Computes the base-10 logarithm of one Real argument and returns it in a new Real token; any
 * other type, or a negative value, raises ParserException.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Log10 implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		ValueToken firstArg=params.get(0);
		if(firstArg.getValueType()!=ValueType.Real) throw new ParserException("Arguments Type Mismatch.");
		ValueToken returnValue=new ValueToken();
		double paramVal=(Double)firstArg.getValue();
		// Zero passes this check and yields negative infinity, and NaN also passes and yields NaN.
		if(paramVal<0) throw new ParserException("Negative Value Is Not Allowed in LOG10().");
		returnValue.setValue(Math.log10(paramVal));
		returnValue.setValueType(ValueType.Real);
		return returnValue;
	}
}
