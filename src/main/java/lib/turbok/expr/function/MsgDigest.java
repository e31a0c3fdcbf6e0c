/*
 * Hashes the first Text argument with the message digest algorithm named by the second, such as
 * "MD5" or "SHA-256", and returns the digest as lower-case hex in a Text token.
 */
package lib.turbok.expr.function;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class MsgDigest implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		ValueToken firstArg=params.get(0);//待计算摘要的字符串
		ValueToken secondArg=params.get(1);//摘要算法名称
		if(firstArg.getValueType()!=ValueType.Text || secondArg.getValueType()!=ValueType.Text)
			throw new ParserException("Arguments Type Mismatch.");
		ValueToken returnValue=new ValueToken();
		returnValue.setValueType(ValueType.Text);
		String orgStr=(String)firstArg.getValue();
		String encName=(String)secondArg.getValue();
		try{
			MessageDigest messageDigest=MessageDigest.getInstance(encName);//获得指定摘要算法的 MessageDigest 对象
			// getBytes() without a charset uses the platform default encoding, so non-ASCII input
			// can hash differently on other machines.
			messageDigest.update(orgStr.getBytes());//使用指定的字节更新摘要
			byte[] byteData=messageDigest.digest();//获得摘要
			StringBuffer sb=new StringBuffer(byteData.length);
			for(int i=0;i<byteData.length;i++)
			{
				// Adding 0x100 keeps a leading zero: byte 0x0a becomes 266, which is "10a" in hex,
				// and substring(1) leaves "0a", so each byte gives exactly two digits.
				sb.append(Integer.toString((byteData[i]&0xff)+0x100,16).substring(1));
			}
			returnValue.setValue(sb.toString());
			return returnValue;
		}catch(NoSuchAlgorithmException e){
			returnValue.setValue(null);
			// An unknown algorithm name surfaces to the caller as a ParserException that names it.
			throw new ParserException(encName+" is not supported algorithm.");
		}
	}
}
