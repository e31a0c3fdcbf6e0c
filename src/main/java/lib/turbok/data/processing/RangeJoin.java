/*
 * Joins several grouped sources whose groups are ordered by range, writing every matched
 * combination of group elements as a row of a new file-backed table. Sources are registered with
 * addGroupingData, and the first becomes the basis; doInnerJoin or doLeftOuterJoin is called
 * afterwards. Both joins run prepareMerging, which lays out the output columns and puts each
 * source on its first group. They then walk the groups by comparing the basis with each other
 * source and let attachData write the rows.
 */
package lib.turbok.data.processing;

import java.util.ArrayList;
import java.util.List;

import lib.turbok.common.ITabularData;
import lib.turbok.data.Column;
import lib.turbok.data.Columns;
import lib.turbok.data.FileMapStore;
import lib.turbok.util.DataFileManager;

public class RangeJoin
{
	/**
	 * Parallel lists: entry i of each list describes the same source, and entry 0 is the basis of
	 * both joins.
	 */
	private List<GroupingData> _grpData = null;
	private List<int[]> _columnIndex = null;
	private List<int[]> _rangeColumn = null;
	private boolean _modified = true;
	private Columns _columns = null;
	private FileMapStore _resultData = null;
	private boolean _addKeyColumn = false;
	
	public RangeJoin(boolean addKeyColumn)
	{
		_addKeyColumn = addKeyColumn;
	}
	
	public boolean addGroupingData(GroupingData grpData, int[] colIndex, int[] rangeIndex)
	{
		if (_grpData == null)
		{
			_grpData = new ArrayList<GroupingData>();
			_columnIndex = new ArrayList<int[]>();
			_rangeColumn = new ArrayList<int[]>();
		}
		
		_grpData.add(grpData);
		_columnIndex.add(colIndex);
		_rangeColumn.add(rangeIndex);
		_modified = true;
		return true;
	}

	/**
	 * Tags each output column with "Data" and "Index", which attachData reads back. "Data" is the
	 * source position, or -1 for a key column; "Index" is the key position or the source column.
	 * Example: with key columns wanted, a one-column key, value columns {2,5} of source 0 and {1}
	 * of source 1 give key(-1,0), (0,2), (0,5), (1,1).
	 */
	public Columns makeMergedColumn()
	{
		if (_grpData == null || _grpData.isEmpty())
			return null;
		
		if (!_modified && _columns != null)
			return _columns;
		
		Column column = null;
		_columns = new Columns();
		Columns columns = _columns;
		
		boolean keyAdded = !_addKeyColumn;
		for (int index = 0; index < _grpData.size(); index++)
		{
			GroupingData grpData = _grpData.get(index);

			int[] keyColIdx = grpData.getKeyColumnIndex();
			if (keyAdded == false)
			{
				int i = 0;
				for (int idx : keyColIdx)
				{
					column = new Column(grpData.getColumnName(idx), grpData.getColumnType(idx));
					column.setProperty("Data", -1);
					column.setProperty("Index", i++);
					columns.addColumn(column);
				}
				keyAdded = true;
			}
			
			
			int[] valueColIdx = _columnIndex.get(index);
			if (valueColIdx != null)
			{
				for (int idx=0; idx<valueColIdx.length; idx++)
				{
					column = new Column(grpData.getColumnName(valueColIdx[idx]), grpData.getColumnType(valueColIdx[idx]));
					column.setProperty("Data", index);
					column.setProperty("Index", valueColIdx[idx]);
					columns.addColumn(column);
				}
			}
		}
		
		return columns;
	}

	/**
	 * Must run before either join: it opens a result store under a new unique file and leaves
	 * every source on its first group.
	 */
	private void prepareMerging() throws Exception
	{
		Columns columns = makeMergedColumn();
		
		String dataFilePath = DataFileManager.generateUniqueFile("_mgr", "dmap", true);
		_resultData = new FileMapStore();
		_resultData.open(columns, dataFilePath);
		
		for (GroupingData grpData : _grpData)
		{
			grpData.rewindToFirst();
			grpData.moveToNextGroup();
		}
	}
		
	/**
	 * Appends the product of the current groups of every source whose elemIdx entry is not -1,
	 * stepping the indexes like an odometer with the last source turning fastest. Sources marked
	 * -1 are skipped and give null cells. Example: groups of 2 and 3 elements give rows
	 * (0,0),(0,1),(0,2),(1,0),(1,1),(1,2). An overflowing entry resets to 0, and overflow of
	 * source 0 ends the product.
	 */
	private void attachData(long[] elemIdx, Object[] keyValues, boolean oneBasis) throws Exception
	{
		boolean goOn = true;
		Columns columns = _columns;
		ITabularData out = _resultData;
		
		while (goOn)
		{
			long insRow = out.getRowSize();
			
			for (long col=0; col<columns.size(); col++)
			{
				Column column = columns.getColumn((int)col);
				int dataIndex = (Integer)column.getProperty("Data");
				int dataCol = (Integer)column.getProperty("Index");
				
				if (dataIndex == -1)	//	key column;
				{
					out.setCell(col, insRow, keyValues != null ? keyValues[dataCol] : null);
				}
				else if (elemIdx[dataIndex] == -1)
				{
					out.setCell(col, insRow, null);
				}
				else
				{
					GroupingData grpData = _grpData.get(dataIndex);
					out.setCell(col, insRow, grpData.getCell(dataCol, elemIdx[dataIndex]));
				}
			}
			
			int pointer = _grpData.size() -1;
			while (goOn && pointer >= 0)
			{
				if (elemIdx[pointer] == -1)
				{
					pointer--;
					continue;
				}
				
				elemIdx[pointer]++;
				if (elemIdx[pointer] < _grpData.get(pointer).getElemSize())
					break;
				
				goOn = (pointer != 0);
				if (goOn && !oneBasis)
				{
					int doneNum = 0;
					for (int i=0; i<elemIdx.length; i++)
					{
						if (elemIdx[i] == -1 || elemIdx[i] >= _grpData.get(i).getElemSize()-1)
							doneNum++;
					}
					goOn = (doneNum < elemIdx.length);
				}
				
				elemIdx[pointer] = 0;
				pointer --;
			}
		}
	}
	
	/**
	 * Merge join: a source whose range is below the basis is advanced and compared again, while a
	 * source above it advances the basis and restarts the checks from source 1. Example: basis
	 * ranges A, C against B, C: A is below B, so the basis moves to C; then B is below C, so the
	 * other source moves to C, and the two C groups are joined.
	 */
	public ITabularData doInnerJoin() throws Exception
	{
		prepareMerging();
		
		GroupingData basisData = _grpData.get(0);
		
		boolean running = true;
		long[] elemIdx = new long[_grpData.size()];
		Object[] firstKey = _grpData.get(0).getCurrentGroupKey();
		
		// An empty basis, or a first key starting with null, yields an empty result.
		running = (firstKey != null && firstKey[0] != null);
		while (running)
		{
			for (int i=1; running && i<_grpData.size(); i++)
			{
				int cmpFlag = basisData.compareRangeTo(_grpData.get(i));
				if (cmpFlag > 0)	//	basis > other;
				{
					running = _grpData.get(i).moveToNextGroup();
					i--;
				}
				else if (cmpFlag < 0)	//	basis < other;
				{
					running = basisData.moveToNextGroup();
					i = 0;
				}
			}
			
			if (running)
			{
				for (int i=0; i<elemIdx.length; i++)
				{
					elemIdx[i] = 0;
				}
				
				Object[] currKey = _grpData.get(0).getCurrentGroupKey();
				attachData(elemIdx, currKey, true);
			}
			
			// A source that ran out ends the join; no later basis group can match it.
			running = running && basisData.moveToNextGroup();
		}
		
		return _resultData;
	}

	/**
	 * Every basis group is written: a source with an equal range joins the product, and any other
	 * source is marked -1 and gives null cells. A source below the basis is advanced until it no
	 * longer is, while a source above it waits for a later basis group.
	 */
	public ITabularData doLeftOuterJoin() throws Exception
	{
		prepareMerging();
		
		GroupingData basisData = _grpData.get(0);
		long[] elemIdx = new long[_grpData.size()];
		
		basisData.setNullAsValue(true);
		boolean running = basisData.getRowSize() > 0;
		elemIdx[0] = 0;
		
		while (running)
		{
			for (int i=1; running && i<_grpData.size(); i++)
			{
				int cmpFlag = basisData.compareRangeTo(_grpData.get(i));
				elemIdx[i] = -1;
				
				if (cmpFlag > 0)	//	basis > other;
				{
					// When the source cannot advance, it stays marked -1 for this basis group.
					if (_grpData.get(i).moveToNextGroup()) 
						i--;
				}
				else if (cmpFlag == 0)	//	basis == other;
				{
					elemIdx[i] = 0;
				}
			}
			
			Object[] currKey = basisData.getCurrentGroupKey();
			attachData(elemIdx, currKey, true);
			
			running = basisData.moveToNextGroup();
		}
		
		return _resultData;
	}
}
