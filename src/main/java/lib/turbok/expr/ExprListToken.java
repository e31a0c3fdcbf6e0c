/*
 * Value token that holds an ordered list of expression tokens and lets callers add, replace, read
 * and reverse them. A value read from the list is the element's own value, or null when the
 * element is not a ValueToken. Variance and equality are worked out element by element, so nested
 * lists are compared recursively through isSame and contains.
 */
package lib.turbok.expr;

public class ExprListToken extends ValueToken
{
	private ValueTokenList _tokenList = null;
	
	public ExprListToken()
	{
		_tokenList = new ValueTokenList();
	}
	public void addToken(ExprToken token)
	{
		_tokenList.add(token);
	}
	/**
	 * Swaps the element at i with the one at size-1-i, up to the midpoint. For five tokens it
	 * swaps 0 with 4 and 1 with 3 and leaves 2 in place. Lists of zero or one token are left as
	 * they are.
	 */
	public void reverseToken()
	{
		for (int i = 0; i <= ((_tokenList.size() / 2) - 1); i++)
		{
			ExprToken front = _tokenList.get(i);
			ExprToken back = _tokenList.get(_tokenList.size() - i - 1);

			_tokenList.set(i, back);
			_tokenList.set(_tokenList.size() - i - 1, front);
		}
	}
	public boolean isEmpty()
	{
		return _tokenList.isEmpty();
	}
	public ValueTokenList getTokenList()
	{
		return _tokenList;
	}
	public ExprToken get(int index)
	{
		return _tokenList.get(index);
	}
	public ExprToken set(int index, ExprToken exprToken)
	{
		return _tokenList.set(index, exprToken);
	}
	@Override
	public Object getValue()
	{
		return getValue(0);
	}
	/**
	 * An empty list yields null for any index, without reading the list.
	 */
	@Override
	public Object getValue(int index)
	{
		if( _tokenList.isEmpty() )
			return null;
		
		ExprToken eTok = _tokenList.get(index);
		if( eTok instanceof ValueToken )
			return ((ValueToken)eTok).getValue();
		else
			return null;
	}
	/**
	 * Counts every token, including those that are not ValueTokens and so give null from getValue.
	 */
	@Override
	public int sizeOfValue()
	{
		return _tokenList.size();
	}
	public int sizeOfToken()
	{
		return _tokenList.size();
	}
	@Override
	public String toString()
	{
		String retStr = "ListToken(" + _tokenList.size();

		for (ExprToken eTok : _tokenList)
		{
			retStr += ", " + eTok.toString();
		}		
		retStr += ")";
		return retStr;
	}
	/**
	 * True as soon as one element is variant; an empty list is not variant.
	 */
	@Override
	public boolean isVariant()
	{
		for(int i = 0; i < _tokenList.size(); i++ )
		{
			if(_tokenList.get(i).isVariant())
				return true;
		}
		return false;
	}
	/**
	 * A list argument is compared only with the list elements. Any other value token is compared
	 * with every ValueToken element, including nested lists, whose isSame rejects non-lists.
	 * Elements that are not ValueTokens are skipped, and null matches nothing.
	 */
	@Override
	public boolean contains(ValueToken vTok)
	{		
		if(vTok instanceof ExprListToken)
		{
			for(ExprToken eTok : _tokenList)
			{
				if(eTok instanceof ExprListToken)
					if(((ExprListToken)eTok).isSame(vTok))
						return true;
			}
			return false;
		}
		else if(vTok instanceof ValueToken)
		{
			for(ExprToken eTok : _tokenList)
			{
				if(eTok instanceof ValueToken)
					if(((ValueToken)eTok).isSame(vTok))
						return true;
			}
			return false;
		}
		return false;
	}
	/**
	 * Equal means the same length and each pair of elements, at the same index, the same by
	 * isSame. The elements of both lists are cast to ValueToken, so a list holding any other token
	 * type makes the cast fail.
	 */
	@Override
	public boolean isSame(ValueToken vTok)
	{
		if(vTok instanceof ExprListToken)
		{
			ExprListToken lTok = (ExprListToken)vTok;
			
			if(this.sizeOfToken() != lTok.sizeOfToken())
				return false;
			
			for(int i = 0; i < this.sizeOfToken(); i++)
			{
				if(!((ValueToken)this.get(i)).isSame((ValueToken)(lTok.get(i))))
					return false;
			}
			return true;
			
		}
		else
		{
			return false;
		}
	}
}
