package lib.turbok.util;

import java.util.List;

import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;
import lib.turbok.data.Columns;
import lib.turbok.expr.ExprParser;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.TabularValueFeeder;
import lib.turbok.expr.ValueToken;

/**
 * Static helpers for validating expressions and reading expression results.
 */
public class ExprTool
{
	private ExprTool()
	{
	}

	//! 입력된 식에 대한 타입을 검증합니다.
	//! @param expr 데이터 구조가 확인되지 않은 계산식
	//! @param columns 설정 대상 계산식에 대한 데이터 구조 columns
	//! @return 변수를 제거한 계산식이 반환하는 반환 타입
	public static ValueType CheckExpression( String expr, Columns columns ) throws Exception
	{
		return CheckExpression( expr, new TabularValueFeeder( columns ) );
	}

	//! 입력된 식에 대한 타입을 검증합니다.
	//! @param expr 데이터 구조가 확인되지 않은 계산식
	//! @param data 설정 대상 계산식에 대한 데이터 세트
	//! @return 변수를 제거한 계산식이 반환하는 반환 타입
	public static ValueType CheckExpression( String expr, ITabularData data ) throws Exception
	{
		return CheckExpression( expr, new TabularValueFeeder( data ) );
	}

	//! 입력된 식에 대한 타입을 검증합니다.
	private static ValueType CheckExpression( String expr, TabularValueFeeder feeder ) throws Exception
	{
		// Splits the expression into plain text and $( ) variable references, flagged true for
		// references.
		List<Pair<String, Boolean>> splits = UsefulTool.SplitStringWithTwoSeparator( expr, "$(",
				")" );

		if (splits == null || splits.isEmpty())
			throw new ParserException( "No expressions" );

		// 변수 자리에 임의의 숫자를 넣어 식의 형식만 검사합니다.
		StringBuilder sb = new StringBuilder( expr.length() + 16 );
		for (Pair<String, Boolean> elem : splits)
		{
			// Each variable is replaced by the number 10 so only the expression's form and result
			// type are checked, not real column values.
			if (elem.second())
				sb.append( "10" );
			else
				sb.append( elem.first() );
		}

		ExprParser exprPsr = new ExprParser( sb.toString(), feeder );
		// The returned type is the one the substituted expression yields.
		ValueToken valueToken = exprPsr.evaluateCheck();
		return valueToken.getValueType();
	}

	//! Value Token을 받아들이고 있을 때, 이를 숫자 타입 자료형으로 반환합니다.
	public static double asDouble( ValueToken tok )
	{
		// Non-Real tokens are taken as Long; any other value type throws ClassCastException.
		return tok.getValueType() == ValueType.Real
				? ((Double) tok.getValue()).doubleValue() : ((Long) tok.getValue()).doubleValue();
	}

}
