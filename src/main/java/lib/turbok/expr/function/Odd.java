/*
 * Implements the rounding described below on one Real argument, working on the absolute value and
 * restoring the sign at the end.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

/**
 * Rounds a Real away from zero to an odd integer, e.g. 3 stays 3, 4 gives 5, 3.2 gives 5, -2
 * gives -3.
 */
public class Odd implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		ValueToken firstArg=params.get(0);
		if(firstArg.getValueType()!=ValueType.Real) throw new ParserException("Arguments Type Mismatch.");
		ValueToken returnValue=new ValueToken();
		double paramVal=(Double)firstArg.getValue();
		// Taking the sign first and working on the absolute value makes negative numbers round
		// away from zero as well.
		double sign=(paramVal<0)?-1.0:1.0;
		paramVal=Math.abs(paramVal);
		//对参数进行取整   
		int unpoint=(int)paramVal;
		//截去参数的小数部分，然后比较大小（相同即参数为整数）
		long l1=Double.doubleToRawLongBits(paramVal-unpoint);  
		// The raw bits of a non-negative double are zero only for +0.0, so this is true only when
		// there is no fractional part; otherwise 3.2 truncates to 3, which is odd, and gains 2 to
		// give 5, while 4.5 truncates to 4 and gains 1.
		if(l1==0){
			// An even integer is raised by one, so an input of 0 gives 1.
			if(!((unpoint&1)==1)) unpoint++;
		}
		//不相同则为小数，结果取到下一个奇数
		else unpoint+=((unpoint&1)==1?2:1);
		returnValue.setValue(sign*unpoint);
		returnValue.setValueType(ValueType.Real);
		return returnValue;
	}
}
