/*
 * Strips trailing copies of one character, the first character of the second Text argument, from
 * the end of the first argument and returns Text. Any later characters of the second argument are
 * ignored.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class Rtrim implements ICalculatable {
	public Object doCalc(ValueTokenList params) throws Exception {
		// 获取两个参数
		ValueToken p1 = params.get(0);
		ValueToken p2 = params.get(1);

		// 类型校验
		if ((p1.getValueType() != ValueType.Text)
				|| (p2.getValueType() != ValueType.Text)) {

			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();

		String basicstr = (String) p1.getValue(); // 源文字
		String removestr = (String) p2.getValue(); // 移除文字

		char[] basicch = basicstr.toCharArray(); // 转化为字符数组
		char[] removech = removestr.toCharArray();// 转化为字符数组

		// 从后向前遍历源字符串，与移除文字的首字符相同则记录位置，不同则停止
		int point = basicstr.length();

		// The scan stops at the first differing character, so "xxaxx" with "x" keeps "xxa" and
		// leading matches are untouched.
		for (int i = (basicstr.length() - 1); i >= 0; i--) {
			// An empty second argument removes nothing.
			if (removech.length > 0 && removech[0] == basicch[i]) {
				point = i;
			} else {
				break;
			}
		}
		String result = "";

		// Copies the characters before point one at a time; e.g. point 3 keeps indexes 0 to 2.
		for (int j = 0; j < point; j++) {
			result += basicch[j];
		}

		// 设置类型和值
		returnValue.setValue(result);
		returnValue.setValueType(ValueType.Text);

		return returnValue;
	}
}
