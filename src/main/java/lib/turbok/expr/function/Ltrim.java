/*
 * Strips every leading copy of one character, taken from the second Text argument, off the start
 * of the first Text argument and returns what remains in a new Text token.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Ltrim implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		ValueToken firstArg=params.get(0);
		ValueToken secondArg=params.get(1);
		if(firstArg.getValueType()!=ValueType.Text || secondArg.getValueType()!=ValueType.Text)
			throw new ParserException("Arguments Type Mismatch.");
		ValueToken returnValue=new ValueToken();
		String basicstr=(String)firstArg.getValue();
		String removestr=(String)secondArg.getValue();
		char[] basicch=basicstr.toCharArray();
		char[] removech=removestr.toCharArray();		
		// index of the last leading character to remove, -1 when none
		int point=-1;		
		// Only removech[0] is compared, so for a second argument "xy" only 'x' is stripped; the
		// scan stops at the first character that does not match.
		for(int i=0;i<basicstr.length();i++){
			// An empty second argument removes nothing.
			if(removech.length>0 && removech[0]==basicch[i]){
				point=i;
			}else{
				break;
			}
		}		
		String result="";
		// Copies every character after point: for "xxab" and "x", point is 1 and j runs from 1 to
		// 2, copying indexes 2 and 3 to give "ab"; with no match point is -1 and the whole string
		// is copied.
		for(int j=point;j<basicstr.length()-1;j++){
			result+=basicch[j+1];
		}		
		returnValue.setValue(result);
		returnValue.setValueType(ValueType.Text);
		return returnValue;
	}
}
