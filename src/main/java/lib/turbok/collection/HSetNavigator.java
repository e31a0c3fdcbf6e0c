package lib.turbok.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks every root-to-leaf path of a HierarchicalSet in key order, like an odometer. There is one
 * NavInfo per depth, and the deepest level moves fastest.
 */
public class HSetNavigator<E> 
{
	private class NavInfo
	{
		public E[]           _list = null;
		public HierarchicalSet<E> _set  = null;
		public int _pos                  = 0;
		
		public NavInfo(E[] list, HierarchicalSet<E> set, int pos) 
		{
			_list = list;
			_set = set;
			_pos = pos;
		}
		
		public boolean next()
		{
			_pos++;
			if(_pos < _list.length)
				return true;
			return false;
		}//next
		
		public E getValue()
		{
			return _list[_pos];
		}//getValue
	}//NavInfo
	
	private HierarchicalSet<E>           _hSet = null;
	private List<E>                 _curList = null;
	private List<NavInfo>           _valueList = null;
	
	public HSetNavigator(HierarchicalSet<E> hSet) 
	{
		_hSet = hSet;
		prepareNavigation();
	}//HSetNavigator
	
	/**
	 * The depth is fixed by following the first key at each level until a level has no keys.
	 */
	private void prepareNavigation()
	{
		_valueList = new ArrayList<HSetNavigator<E>.NavInfo>();
		_curList = new ArrayList<E>();
		HierarchicalSet<E> cSet = _hSet;
		while(cSet != null)
		{
			E[] firstValues = (E[]) cSet.valuesOfFirst();
			if(firstValues == null || firstValues.length == 0)
				break;
			_valueList.add(new NavInfo(firstValues, cSet, 0));
			_curList.add(firstValues[0]);
			//Первый элемент отслеживается, как текущие значения
			//перехожу к следующему
			cSet = cSet.getChild(firstValues[0]);
		}//while
	}//prepareNavigation
	
	public boolean hasNext()
	{
		if(_valueList.isEmpty() || _valueList.get(0) == null)
			return false;
		return true;
	}//hasNext

	private void assignNext(int curPos)
	{
		NavInfo info = _valueList.get(curPos);
		if(info.next())
		{
			E value = info.getValue();
			_curList.set(curPos, value);
			
			HierarchicalSet<E> cSet = info._set;
			// After a level advances, every deeper level restarts at the first key under the new
			// value. A shorter path leaves its deeper levels without keys, and their values null.
			for(int i = curPos + 1; i < _valueList.size(); i++)
			{
				info = _valueList.get(i);
				cSet = (value == null) ? null : cSet.getChild(value);
				info._list = (cSet == null) ? (E[]) new Object[0] : (E[]) cSet.valuesOfFirst();
				info._pos = 0;
				info._set = cSet;
				
				value = (info._list.length == 0) ? null : info.getValue();
				_curList.set(i, value);
			}
			
			return;
		}
		// When a level runs out, the level above advances. When level 0 runs out, a null entry
		// there tells hasNext that the walk is over.
		if(curPos == 0)
			_valueList.set(curPos, null);
		else
			assignNext(curPos - 1);
	}//assignNext

	public E[] next()
	{
		if(!hasNext()) return null;

		//Возвращаем текущую позицию
		Object[] result = _curList.toArray();
		
		//Переходим на следующую позицию
		assignNext(_valueList.size() - 1);

		return (E[]) result;
	}//next
	
	public void rewind()
	{
		prepareNavigation();
	}//rewind
}//HSetNavigator
