/*
 * Converts one numeric argument into a DateTime token through UsefulTool.ConvertLongToDate; any
 * non-numeric argument raises ParserException.
 */
package lib.turbok.expr.function;

import java.util.Date;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;
import lib.turbok.util.UsefulTool;

public class LongToDate implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		ValueToken firstArg=params.get(0);
		if(!firstArg.getValueType().isNumeric()) throw new ParserException("Arguments Type Mismatch.");
		ValueToken returnValue=new ValueToken();
		// A Real is truncated toward zero before conversion, so 12.9 becomes 12; any other numeric
		// type is read as a Long.
		long dblTime=(firstArg.getValueType()==ValueType.Real)?
				((Double)firstArg.getValue()).longValue():
				((Long)firstArg.getValue()).longValue();
		Date date=null;
		date=UsefulTool.ConvertLongToDate(dblTime);
		returnValue.setValueType(ValueType.DateTime);
		returnValue.setValue(date);
		return returnValue;
	}
}
