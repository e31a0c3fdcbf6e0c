/*
 * Holds named parameters in a key-sorted map that may contain null values. Entries can be merged
 * in from another instance with an optional key prefix, and clone copies them into a new instance.
 * serialize writes the entry count followed by key/value pairs, and reading them back replaces
 * whatever the map held.
 */
package lib.turbok.util;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import lib.turbok.archive.Archive;
import lib.turbok.archive.Archiving;

public class DynamicParam implements Cloneable, Archiving
{
	private Map<String, Object> _params = null;

	public DynamicParam()
	{
		_params = new TreeMap<>();
	}

	public void clear()
	{
		// A new map replaces the old one, so sets obtained earlier from keySet or entrySet still
		// show the old entries.
		_params = new TreeMap<>();
	}

	public Object getValue( String key )
	{
		return _params.get( key );
	}

	public String getStringValue( String key )
	{
		// Returns null for a missing key and throws ClassCastException when the stored value is
		// not a String.
		return (String) _params.get( key );
	}

	public Object putValue( String key, Object value )
	{
		return _params.put( key, value );
	}

	public Set<String> keySet()
	{
		return _params.keySet();
	}

	public int size()
	{
		return _params.size();
	}

	public boolean isEmpty()
	{
		return _params.isEmpty();
	}

	public boolean hasParam( String key )
	{
		return _params.containsKey( key );
	}

	public boolean hasNullValue()
	{
		for (Map.Entry<String, Object> entry : _params.entrySet())
		{
			if (entry.getValue() == null) return true;
		}
		return false;
	}

	public Object removeKey( String key )
	{
		if (_params == null)
			return null;

		return _params.remove( key );
	}

	public Set<Map.Entry<String, Object>> entrySet()
	{
		return _params.entrySet();
	}

	public void append( DynamicParam paramAdded, String prefix )
	{
		for (Map.Entry<String, Object> entry : paramAdded.entrySet())
		{
			// With prefix "a." and key "x" the entry is stored as "a.x"; matching keys already
			// present are overwritten.
			if (prefix != null && !prefix.isEmpty())
				this.putValue( prefix + entry.getKey(), entry.getValue() );
			else
				this.putValue( entry.getKey(), entry.getValue() );
		}
	}

	//! 동일한 항목을 복제하고 그 결과를 제공합니다.
	@Override
	public DynamicParam clone()
	{
		DynamicParam newParam = new DynamicParam();
		for (Map.Entry<String, Object> entry : _params.entrySet())
		{
			// Values are shared with the original, not copied.
			newParam.putValue( entry.getKey(), entry.getValue() );
		}

		return newParam;
	}

	@Override
	public String toString()
	{
		String retStr = "";
		for (Map.Entry<String, Object> entry : _params.entrySet())
		{
			Object value = entry.getValue();
			// Each entry appends text such as "k: [v] / ", with a null value shown as $null$.
			retStr += entry.getKey() + ": [" + (value == null ? "$null$" : value.toString()) + "] / ";
		}
		return retStr;
	}

	@Override
	public void serialize( Archive ar ) throws Exception
	{
		if (ar.isStoring())
		{
			// The count comes first so loading knows how many key/value pairs to read.
			ar.write( _params.size() );

			for (Map.Entry<String, Object> elem : _params.entrySet())
			{
				ar.write( elem.getKey() ).writeObject( elem.getValue() );
			}
		}
		else
		{
			int count = ar.readInt();
			// Clearing first makes a load replace the contents rather than merge with them.
			_params.clear();

			for (int i = 0; i < count; i++)
			{
				String key = ar.readString();
				Object value = ar.readObject();

				_params.put( key, value );
			}
		}
	}

}
