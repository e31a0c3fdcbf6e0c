/*
 * Returns pi in a Real token; the token is built once in the static initializer and the same
 * instance is returned on every call, whatever the arguments.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Pi implements ICalculatable
{
	private static ValueToken _piValue=null;
	static{
		_piValue=new ValueToken();
		_piValue.setValue(Math.PI);
		_piValue.setValueType(ValueType.Real);
	}
	
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		return _piValue;
	}
}
