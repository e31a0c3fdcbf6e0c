package lib.turbok.util;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * <p>
 * This map holds at most the given number of entries and removes the
 * earliest inserted data when the limit is reached.
 * </p> 
 * @param K: Type of key
 * @param V: Type of value
 */
public class LimitedMap<K, V>
{
	// saving data
	private int _sizeLimit = 1024;
	/**
	 * A TreeMap needs keys that are Comparable, and a null key throws.
	 */
	private Map<K, V> _dataMap = null;
	private ArrayList<K> _orderedBuf = null;
	
	public LimitedMap()
	{
		this(1024);
	}
	
	/**
	 * 
	 * @param sizeLimit
	 */
	public LimitedMap(int sizeLimit)
	{
		_sizeLimit = sizeLimit;
		_dataMap = new TreeMap<K, V>();
		_orderedBuf = new ArrayList<K>();
	}
	
	/**
	 * 
	 * @param key
	 * @return V
	 */
	public V get(K key) 
	{
		return _dataMap.get(key);
	}
	
	/**
	 * 
	 * @param key
	 * @return boolean
	 */
	public boolean containsKey(K key) 
	{
		return _dataMap.containsKey(key);
	}

	/**
	 * 
	 * @param value
	 * @return boolean
	 */
	public boolean containsValue(V value) 
	{
		return _dataMap.containsValue(value);
	}
	
	/**
	 * 
	 * @param key
	 */
	public void remove(K key) 
	{
		_dataMap.remove(key);
		// A linear search through the list, so removal costs time proportional to the number of
		// entries.
		_orderedBuf.remove(key);
	}
	
	/**
	 * 
	 * @param key
	 * @param value
	 */
	public void put(K key, V value)
	{
		// a key already held keeps its place in the order
		if (_dataMap.containsKey(key))
		{
			_dataMap.put(key, value);
			return;
		}
		// outof the size of buffer
		if (_dataMap.size() >= _sizeLimit)
		{
			// remove the earliest inserted data
			remove(_orderedBuf.get(0));
		}
		
		_dataMap.put(key, value);
		_orderedBuf.add(key);
	}
}
