/*
 * Orders rows of a table by sort columns added in priority order, each ascending or descending. It
 * also finds the last of a run of equal rows within a range of positions, which an optional
 * indexer maps to rows. compare breaks ties by row number so that two distinct rows never tie,
 * while compareUnsafe reports ties, which the searches need.
 */
package lib.turbok.data.processing;

import java.util.ArrayList;
import java.util.List;

import lib.turbok.common.DiosLogs;
import lib.turbok.common.IComparator;
import lib.turbok.common.IIndexer;
import lib.turbok.common.ITabularData;
import lib.turbok.util.TabularDataTool;

public class TabularComparator implements IComparator
{
	private ITabularData _data = null;
	private List<Integer> _sortCols = null;
	private List<Integer> _sortOrder = null;
	
	public TabularComparator(ITabularData data)
	{
		_data = data;
	}
	
	/**
	 * Rejects a column already added; the order of the calls sets which column decides first.
	 */
	public void addCompareInfo(int colIdx, boolean ascending) throws Exception
	{
		if (_sortCols == null)
		{
			_sortCols = new ArrayList<Integer>();
			_sortOrder = new ArrayList<Integer>();
		}
		
		for (int c=0; c<_sortCols.size(); c++)
		{
			if (colIdx == _sortCols.get(c))
				throw new IllegalArgumentException("[" + colIdx + "] aleady added.");
		}
		
		_sortCols.add(colIdx);
		_sortOrder.add(ascending ? 1: -1);
	}
	
	public void clearSortInfo()
	{
		_sortCols = null;
	}
	
	public List<Integer> getSortColumns() { return _sortCols; }
	public List<Integer> getSortOrders() { return _sortOrder; }
	
	@Override
	public ITabularData getData(){ return _data; }
	
	public void setData(ITabularData data)
	{	
		_data = data; 
	}
	
	public void printKeyValue(long row, String title)
	{
		System.out.print(title + " [" + row + "]");
		
		for (int col : _sortCols)
		{
			try
			{
				System.out.print(" " + _data.getCell(col, row));
			}
			catch(Exception e)
			{
				DiosLogs.trace(e);
			}
		}
		
		System.out.println("");
	}
	
	@Override
	public int compare(long r1, long r2) throws Exception
	{
		int result = compareUnsafe(r1, r2);
			
		if (result == 0)	//	Caution !!! Always result for upper slot
			result = (r1 > r2) ? 1: -1;
		
		return result;
	}
	
	/**
	 * Throws when the data or sort columns are missing; a row compared with itself is equal
	 * without reading any cell.
	 */
	public int compareUnsafe(long r1, long r2) throws Exception
	{
		if (_data == null || _sortCols == null || _sortCols.isEmpty() == true)
			throw new IllegalArgumentException("TabularComparator : Invalid Arguments.");
			
		if (r1 == r2)
			return 0;
			
		int result = 0;
		for (int c=0; result == 0 && c<_sortCols.size(); c++)
		{
			long col = _sortCols.get(c);
			
			Object v1 = _data.getCell(col, r1);
			Object v2 = _data.getCell(col, r2);

			result = TabularDataTool.compareValue(v1, v2);
			// Later columns are consulted only while earlier ones tie, and a descending column
			// flips the sign of its result.
			if (result != 0 && _sortOrder.get(c) == -1)
				result = result * -1;
		}
		
		return result;
	}
		
	/**
	 * 
	 * @param compRow comparison target
	 * @param indexer row indexer, or null to use rows directly
	 * @param begin search from
	 * @param end to end
	 * @return NearMost Cell Index; begin-1 or end when outside the range
	 * @throws Exception
	 */
	public long searchNearMost(long compRow, IIndexer indexer, long begin, long end) throws Exception
	{
		// Lower-bound binary search: imin ends on the first position whose row is not below
		// compRow, or on end-1 when every row is below it.
		long imin = begin;
		long imax = end - 1;
		while (imin < imax)
		{
			long imid = (imin + imax) >> 1;
			if (compareUnsafe((indexer == null) ? imid : indexer.getIndex(imid), compRow) < 0)
				imin = imid + 1;
			else
				imax = imid;
		}
		
		// On a hit, searchMost starts one position before the run and returns the run's last
		// position. Example: keys 1,2,2,2,3 at positions 0 to 4 with compRow keyed 2 give a lower
		// bound of 1 and a result of 3.
		if (imax == imin && compareUnsafe((indexer == null) ? imin : indexer.getIndex(imin), compRow) == 0)
		{
			return searchMost(compRow, indexer, imin-1, end);
		}
		else
		{
			// A miss returns end when compRow falls past the last row, begin-1 when it falls
			// before the first, and imin-1 otherwise.
			return (imin == end-1 && compareUnsafe((indexer == null) ? imin : indexer.getIndex(imin), compRow) < 0) ? end
					: (imin == begin) ? (begin-1) : imin-1;
		}
	}
	
	/**
	 * From imin, a position not above compRow, probes 10 positions ahead. It moves up while the
	 * probe is not above compRow and halves the gap once it is, returning the last position not
	 * above compRow. Making end inclusive keeps the probes inside the range.
	 */
	private long searchMost(long compRow, IIndexer indexer, final long imin, long end) throws Exception
	{
		end = end -1;
		if (imin == end || compareUnsafe((indexer == null) ? imin + 1 : indexer.getIndex(imin + 1), compRow) > 0)
			return imin;
		
		final int jumpNum = 10;
		long tmin = imin;
		long tmax = imin + jumpNum;

		if (tmax > end)
			tmax = end;
		
		while (tmin < tmax)
		{
			if (compareUnsafe((indexer == null) ? tmax : indexer.getIndex(tmax), compRow) > 0)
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
