/*
 * Stores sequences of keys as a tree, where each node maps a key to the child holding the keys
 * that may follow it, so a sequence is a path from the root. Children sit in a
 * ConcurrentSkipListMap, which keeps keys sorted and throws ClassCastException when keys on one
 * level cannot be compared. HSetNavigator walks the paths through valuesOfFirst and getChild.
 */
package lib.turbok.collection;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class HierarchicalSet<E>
{
	private Map<E, HierarchicalSet<E>>  _children    = null;
	/**
	 * Counts the adds that created a node at or below this node, not the distinct sequences: after
	 * {a1, 1}, adding {a1} leaves it unchanged.
	 */
	private int               _elemCount = 0;
	
	public HierarchicalSet() 
	{
		_children = new ConcurrentSkipListMap<E, HierarchicalSet<E>>();
	}
	
	public void clear()
	{
		for(HierarchicalSet<E> elem : _children.values())
			elem.clear();
		_elemCount = 0;
		_children.clear();
	}//clear
	
	private boolean procAdding(E[] values, int sPos) throws ClassCastException
	{
		// A null key stops the walk at this level, because the sorted map cannot hold null keys,
		// and nothing from here on is stored.
		if(values[sPos] == null)
			return false;
		boolean added = false;
		HierarchicalSet<E> cSet = _children.get(values[sPos]);
		if(cSet == null)
		{
			cSet = new HierarchicalSet<E>();
			_children.put(values[sPos], cSet);
			added = true;
		}
		// The deeper result replaces this level's flag, so the count here follows what happened
		// below rather than whether this node was new.
		if(cSet != null && sPos < values.length - 1)
			added = cSet.procAdding(values, sPos + 1);
		if(added)
			_elemCount ++;
		return added;
	}//procAdding

	public void add(E[] values) throws ClassCastException
	{
		procAdding(values, 0);
	}//add
	
	public void add(E value) throws ClassCastException
	{
		HierarchicalSet<E> cSet = _children.get(value);
		if(cSet == null)
		{
			cSet = new HierarchicalSet<E>();
			_children.put(value, cSet);
			_elemCount ++;
		}
	}//add

	public Object[] valuesOfFirst()
	{
		return _children == null ? null : _children.keySet().toArray();
	}//valuesOfFirst
	
	public boolean isEmpty()
	{
		if(_elemCount == 0)
			return true;
		else
			return false;
	}//isEmpty

	public int size()
	{
		return _elemCount;
	}//size
	
	public HierarchicalSet<E> getChild(E value)
	{
		return _children.get(value);
	}//getChild
	
	private boolean procContains(E[] values, int sPos) throws ClassCastException
	{
		HierarchicalSet<E> cSet = getChild(values[sPos]);

		if(cSet != null) 
		{
			if(sPos < (values.length - 1))
				return cSet.procContains(values, sPos + 1);
			else
				return true;
		}
		else
			return false;
	}//procContains
	
	/**
	 * True when the sequence is a path from the root, including a prefix of a longer stored
	 * sequence: after adding only {a3, 1}, {a3} is contained.
	 */
	public boolean contains(E[] values) throws ClassCastException
	{
		return procContains(values, 0);
	}//contains
	
	/**
	 * Looks at the first level only, so it answers whether some stored sequence starts with value.
	 */
	public boolean contains(E value) throws ClassCastException
	{
		if(value == null)
			return false;
		return _children.containsKey(value);
	}//contains

	
	//-----------------------------------------------------------------------------------------
	public static void main(String[] args)
	{
		// The counts printed are 5, 5, 6, 6, since repeating {a3, 1} and adding the existing
		// prefix {a1} create no node.
		HierarchicalSet<Object>  hSet = new HierarchicalSet<Object>();
        hSet.add(new Object[]{"a1", 1});
        hSet.add(new Object[]{"a1", 2});
        hSet.add(new Object[]{"a2", 1});
        hSet.add(new Object[]{"a2", 2});
        hSet.add(new Object[]{"a3", 1});
    	System.out.println("Count: " + hSet.size());
        hSet.add(new Object[]{"a3", 1});
    	System.out.println("Count: " + hSet.size());
        hSet.add(new Object[]{"a3", 2});
    	System.out.println("Count: " + hSet.size());
        hSet.add(new Object[]{"a1"});
    	System.out.println("Count: " + hSet.size());
        hSet.add(new Object[]{"a3", 3});
        hSet.add(new Object[]{"a3", 4});
        
        System.out.println("Contains: " + hSet.contains(new Object[]{"a3"}));
        System.out.println("Contains: " + hSet.contains(new Object[]{"a1",1}));
        System.out.println("Contains: " + hSet.contains(new Object[]{"a1",4}));
        System.out.println("Contains: " + hSet.contains(new Object[]{"a1", 4, 3}));
           
        HSetNavigator<Object>  nav = new HSetNavigator<Object>(hSet);
        while(nav.hasNext())
        {
        	Object[] values = nav.next();
        	for(Object e : values)
        		System.out.print(" " + e.toString());
        	System.out.println("");
        }//while
        System.out.println("");
}//main
	
}// class HierarchicalSet
