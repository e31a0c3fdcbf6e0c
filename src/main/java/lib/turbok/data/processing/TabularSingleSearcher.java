/*
 * Searches a table ordered on a single column, directly or through an indexer mapping positions to
 * rows, for a value, and reports positions rather than rows. A lower-bound binary search is shared
 * by every search. searchNearMost and searchNearLeast extend a hit to the end or start of its
 * equal run and report the nearest position on a miss. After clear, the column index is -1, and
 * search, searchNearMost and searchNearLeast return -1.
 */
package lib.turbok.data.processing;

import lib.turbok.common.IIndexer;
import lib.turbok.common.ITabularData;
import lib.turbok.util.TabularDataTool;

public class TabularSingleSearcher
{
	private ITabularData _data = null;
	private long _searchColIdx = -1;
	private IIndexer _indexer = null;
	
	/**
	 * needSort builds an indexer sorted on the one search column; otherwise the table's own row
	 * order is used.
	 */
	public TabularSingleSearcher(ITabularData data, long searchColIdx, boolean needSort) throws Exception
	{
		IIndexer indexer = null;
		
		if (needSort)
		{
			int[] sortCol = new int[1];
			sortCol[0] = (int)searchColIdx;
			indexer = TabularDataTool.sortedIndex(data, sortCol, null);
		}
		
		_data = data;
		_searchColIdx = searchColIdx;
		_indexer = indexer;
	}
	
	public TabularSingleSearcher(ITabularData data, long searchColIdx, IIndexer indexer)
	{
		_data = data;
		_searchColIdx = searchColIdx;
		_indexer = indexer;
	}
	
	public void clear()
	{
		_data = null;
		_searchColIdx = -1;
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
	 * The sign tells whether the cell at position r sorts before or after the value.
	 */
	public int compare(long r, Object searchValue) throws Exception
	{
		long r1 = (_indexer == null) ? r: _indexer.getIndex(r);
		return TabularDataTool.compareValue(_data.getCell(_searchColIdx, r1), searchValue);
	}
	
	public long search(Object searchValue) throws Exception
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
	public long search(Object searchValue, long begin, long end) throws Exception
	{
		if (_data == null || _searchColIdx == -1)
			return -1;
		
		// Narrows to the first position whose cell is not below the value, or to end-1 when none
		// is.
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
	public long searchNearMost(Object searchValue, long begin, long end) throws Exception
	{
		if (_data == null || _searchColIdx == -1)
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
		
		// A hit hands the position before the run to searchMost, which returns the run's last
		// position.
		if (imax == imin && compare(imin, searchValue) == 0)
		{
			return searchMost(searchValue, imin-1, end);
		}
		
		// Miss example: cells 10,20,30 with value 25 return 2, and value 40 also returns 2.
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
	public long searchNearLeast(Object searchValue, long begin, long end) throws Exception
	{
		if (_data == null || _searchColIdx == -1)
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
			// Miss example: cells 10,20,30 with value 25 stop at 30 and return 1; value 5 returns
			// begin-1.
			return (compare(imax, searchValue) < 0) ? imax : (imax-1);
		}
	}
	
	/**
	 * Confirms a match with search, then steps back in strides of 10 while cells still equal the
	 * value and halves the stride after passing a smaller cell, ending on the first equal
	 * position.
	 */
	public long searchLeast(Object searchValue, long begin, long end) throws Exception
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
	 * Steps forward in strides of 10 from a position not above the value and halves the stride
	 * after passing a larger cell, ending on the last position not above the value within the
	 * range.
	 */
	public long searchMost(Object searchValue, final long imin, long end) throws Exception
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
