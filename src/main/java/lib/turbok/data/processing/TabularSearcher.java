/*
 * Searches a table for rows whose values in a fixed set of columns match a key array. The table is
 * treated as sorted on those columns, either directly or through an indexer that maps positions to
 * rows. Results are positions, not rows. Every search starts with the same lower-bound binary
 * search, and the near searches then widen a hit to the last or first position of the equal run.
 */
package lib.turbok.data.processing;

import lib.turbok.common.IIndexer;
import lib.turbok.common.ITabularData;
import lib.turbok.util.TabularDataTool;

public class TabularSearcher
{
	private ITabularData _data = null;
	private long[] _searchColIdx = null;
	private IIndexer _indexer = null;
	
	/**
	 * With needSort, an indexer sorted on the search columns is built; otherwise the caller's
	 * ordering is assumed.
	 */
	public TabularSearcher(ITabularData data, long[] searchColIdx, boolean needSort) throws Exception
	{
		IIndexer indexer = null;
		if (needSort)
		{
			int[] sortCol = new int[searchColIdx.length];
			for (int i=0; i<searchColIdx.length; i++)
				sortCol[i] = (int)searchColIdx[i];
			
			indexer = TabularDataTool.sortedIndex(data, sortCol, null);
		}
		
		_data = data;
		_searchColIdx = searchColIdx;
		_indexer = indexer;
	}
	
	public TabularSearcher(ITabularData data, long[] searchColIdx, IIndexer indexer)
	{
		_data = data;
		_searchColIdx = searchColIdx;
		_indexer = indexer;
	}
	
	public void clear()
	{
		_data = null;
		_searchColIdx = null;
		_indexer = null;
	}
	
	public void setupData(ITabularData data, IIndexer indexer)
	{
		_data = data;
		_indexer = indexer;
	}
	
	public ITabularData getSourceData(){ return _data; }
	public IIndexer getIndexer(){ return _indexer; }
	
	/**
	 * Compares the row at position r with the key column by column, all ascending, stopping at the
	 * first difference; a negative result means the row sorts before the key.
	 */
	public int compare(long r, Object[] searchValue) throws Exception
	{
		int result = 0;		
		long r1 = _indexer == null ? r: _indexer.getIndex(r);
		for (int c=0; result==0 && c<_searchColIdx.length; c++)
		{
			long col = _searchColIdx[c];
			Object v1 = _data.getCell(col, r1);
			Object v2 = searchValue[c];
			
			result = TabularDataTool.compareValue(v1, v2);
		}

		return result;
	}
	
	public long search(Object[] searchValue) throws Exception
	{
		return search(searchValue, 0, _data.getRowSize());
	}

	/**
	 * 
	 * @param searchValue search value
	 * @param begin search from
	 * @param end to end
	 * @return Cell Index, if failed, return -1;
	 * @throws Exception
	 */
	public long search(Object[] searchValue, long begin, long end) throws Exception
	{
		if (_data == null || _searchColIdx.length == 0 || searchValue.length != _searchColIdx.length)
			return -1;
		
		// Ends on the first position whose row is not below the key, or on end-1 when every row is
		// below it.
		long imin = begin;
		long imax = end - 1;
		
		while (imin < imax)
		{
			long imid = (imin + imax) >> 1;
			if (compare(imid, searchValue) < 0)
				imin = imid + 1;
			else
				imax = imid;
		}
		
		if (imax == imin && compare(imin, searchValue) == 0)
			return imin;
		
		return -1;
	}

	/**
	 * 
	 * @param searchValue search value
	 * @param begin search from
	 * @param end to end
	 * @return NearMost Cell Index, if failed, return -1;
	 * @throws Exception
	 */
	public long searchNearMost(Object[] searchValue, long begin, long end) throws Exception
	{
		if (_data == null || _searchColIdx.length == 0 || searchValue.length != _searchColIdx.length)
			return -1;
		
		long imin = begin;
		long imax = end - 1;
		
		while (imin < imax)
		{
			long imid = (imin + imax) >> 1;
			if (compare(imid, searchValue) < 0)
				imin = imid + 1;
			else
				imax = imid;
		}
		
		if (imax == imin && compare(imin, searchValue) == 0)
		{
			return searchMost(searchValue, imin-1, end);
		}
		
		// On a miss, this is the lower-bound position. Example: rows 1,3,5 with key 4 give 2, and
		// key 6 also gives 2.
		return imin;
	}

	/**
	 * 
	 * @param searchValue search value
	 * @param begin search from
	 * @param end to end
	 * @return NearLeast Cell Index, if failed, return -1;
	 * @throws Exception
	 */
	public long searchNearLeast(Object[] searchValue, long begin, long end) throws Exception
	{
		if (_data == null || _searchColIdx.length == 0 || searchValue.length != _searchColIdx.length)
			return -1;
		
		long imin = begin;
		long imax = end - 1;
		
		while (imin < imax)
		{
			long imid = (imin + imax) >> 1;
			if (compare(imid, searchValue)<0)
				imin = imid + 1;
			else
				imax = imid;
		}
		
		if (imax == imin && compare(imin, searchValue) == 0)
			return searchLeast(searchValue, begin, imin+1);
		else
		{
			// On a miss, returns the last position below the key, or begin-1 when there is none.
			// Example: rows 1,3,5 with key 4 stop at position 2, which holds 5 and is not below,
			// so the result is 1; key 6 gives 2.
			return (compare(imax, searchValue) < 0) ? imax : (imax-1);
		}
	}
	
	/**
	 * Finds an equal position with search, then walks back to the start of its run. It steps back
	 * 10 positions while rows still equal the key, then halves toward the known equal position
	 * once a smaller row appears. It returns -1 when no row equals the key.
	 */
	public long searchLeast(Object[] searchValue, long begin, long end) throws Exception
	{
		long imin = search(searchValue, begin, end);
		if (imin == -1)
			return -1;
		
		if (imin == begin || compare(imin-1, searchValue) < 0)
			return imin;
		
		final int jumpNum = 10;
		long tmin = imin - jumpNum;
		long tmax = imin;
		
		if (tmin < begin)
			tmin = begin;
		
		while (tmin < tmax)
		{
			if (compare(tmin, searchValue) < 0)
			{
				begin = tmin;
				tmin = (tmin + tmax) >> 1;
				if (tmin == begin)
					tmin++;
			}
			else
			{
				if (tmin == begin)
					return tmin;
				
				tmax = tmin;
				tmin -= jumpNum;
				if (tmin <= begin)
					tmin = ++begin;
			}
		}
		
		return tmax;
	}
	
	/**
	 * From imin, a position not above the key, probes 10 ahead and halves back on overshoot,
	 * returning the last position not above the key. Example: rows 1,2,2,2,3 with key 2, imin 0
	 * and end 5: the probe at 4 overshoots, so the probe falls back to 2; then the probe at 3
	 * matches and is the last position, so the result is 3.
	 */
	public long searchMost(Object[] searchValue, final long imin, long end) throws Exception
	{
		end = end -1;
		if (imin == end || compare(imin+1, searchValue) > 0)
			return imin;
		
		final int jumpNum = 10;
		long tmin = imin;
		long tmax = imin + jumpNum;
		
		if (tmax > end)
			tmax = end;
		
		while(tmin < tmax)
		{
			if (compare(tmax, searchValue) > 0)
			{
				end = tmax - 1;
				if (end == tmin)
					return tmin;
				
				tmax = (tmin + tmax) >> 1;
				if (tmax == tmin)
					tmax++;
			}
			else
			{
				if (tmax == end)
					return tmax;

				tmin = tmax;
				tmax += jumpNum;
				if (tmax > end)
					tmax = end;
			}
		}
	
		return tmax;
	}

}
