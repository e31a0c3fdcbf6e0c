/*
 * Walks the rows of a source table in groups of consecutive rows whose key columns hold equal
 * values, and exposes the current group as a table of its own. A caller starts grouping with key
 * column indexes, optionally through a sorted row index so equal keys become adjacent. It then
 * calls moveToNextGroup until that returns false, and between calls the accessors address rows
 * relative to the group start. Two instances can be merged by comparing their current keys with
 * compareTo or compareRangeTo.
 */
package lib.turbok.data.processing;

import lib.turbok.common.DiosLogs;
import lib.turbok.common.IIndexer;
import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;
import lib.turbok.util.TabularDataTool;

public class GroupingData implements ITabularData {
	private ITabularData _dataOrg = null;
	private ITabularData _data = null;

	/**
	 * Maps a walking position to a source row; when null, positions are source rows as stored.
	 */
	private IIndexer _sortedIndex = null;
	private int[] _columnIdx = null;
	/**
	 * Keys of the current group. After a group ends, _nextKeys holds the keys of the next group's
	 * first row, so the next call swaps the arrays instead of reading that row again.
	 */
	private Object[] _curKeys = null;
	private Object[] _nextKeys = null;
	/**
	 * Next position to read, or -1 once navigation is finished; the current group spans _startPos
	 * up to but not including _endPos.
	 */
	private long _curPos = 0;
	private long _startPos = 0;
	private long _endPos = 0;

	private boolean _nullAsValue = false;

	public GroupingData(ITabularData data) {
		_dataOrg = data;
	}
	
	@Override
	public void clear() {
		// Only a working table distinct from the source is cleared; the table given to the
		// constructor is not cleared here.
		if (_dataOrg != _data && _data != null) {
			_data.clear();
			_data = null;
		}
	}

	public void startGrouping(int[] columnIdx, boolean needSort) {
		if (_dataOrg == null)
			return;
		
		// For an empty source the key arrays stay unset, so moveToNextGroup returns false at once
		// and getCell returns null.
		if (_dataOrg.getRowSize() == 0) {
			_data = _dataOrg;
			_columnIdx = columnIdx;
			return;
		}

		IIndexer indexer = null;
		try {
			// Without sorting, only adjacent rows with equal keys join a group, so one key value
			// can yield several groups.
			if (needSort)
				indexer = TabularDataTool.sortedIndex(_dataOrg, columnIdx, null);
			else
				_data = _dataOrg;
		} catch (Exception xe) {
			DiosLogs.trace(xe);
			// Grouping unsorted rows would split equal keys, so the failure goes to the caller.
			throw new IllegalStateException("Failed to sort the rows for grouping.", xe);
		}
		startGrouping(columnIdx, indexer);
	}

	public void startRangeGrouping(int[] columnIdx) {
		if (_dataOrg == null)
			return;

		if (_dataOrg.getRowSize() == 0) {
			_data = _dataOrg;
			_columnIdx = columnIdx;
			return;
		}

		IIndexer indexer = null;
		try {
			indexer = TabularDataTool.sortedIndex(_dataOrg, columnIdx, null);
		} catch (Exception xe) {
			DiosLogs.trace(xe);
			throw new IllegalStateException("Failed to sort the rows for grouping.", xe);
		}
		startGrouping(columnIdx, indexer);
	}

	public void startGrouping(int[] columnIdx, IIndexer indexer) {
		_columnIdx = columnIdx;
		
		if (_dataOrg == null || _dataOrg.getRowSize() == 0)
			return;

		_data = _dataOrg;

		_sortedIndex = indexer;

		rewindToFirst();
	}

	public void setNullAsValue(boolean nullAsValue) {
		_nullAsValue = nullAsValue;
	}

	public void rewindToFirst() {
		_curPos = 0;
		_startPos = 0;
		_endPos = 0;

		_curKeys = new Object[_columnIdx.length];
		_nextKeys = new Object[_columnIdx.length];
	}

	public long convIndex(long r) throws Exception {
		return (_sortedIndex == null) ? r : _sortedIndex.getIndex(r);
	}

	public long getElemSize() { return _endPos-_startPos; }
	public long getGroupStartPos() { return _startPos; }
	
	public boolean isNavigatingDone() {
		if (_data != null && _curPos != -1)
			return false;
		return true;
	}

	public boolean moveToNextGroup() throws Exception {
		if (_data == null || _data.getRowSize() < 1) {
			_curPos = -1;
			return false;
		}

		if (_curPos == -1 || _curPos >= _data.getRowSize()) {
			_curPos = -1;
			return false;
		}

		if (_curPos < 0)
			_startPos = 0;
		else
			_startPos = _curPos;

		long tmpIndex;

		// The first row's keys fill both arrays and that row is counted; a one-row source ends
		// here with the group [0,1).
		if (_curPos == 0) {
			// initialize
			tmpIndex = convIndex(_curPos);
			for (int index=0; index < _columnIdx.length; ++index) {
				_nextKeys[index] = _curKeys[index] = _data.getCell(_columnIdx[index], tmpIndex);
			}

			++_curPos;

			if (_curPos >= _data.getRowSize()) {
				_endPos = _curPos;
				return true;
			}
		}
		else {
			Object[] tmpKeys = _curKeys;
			_curKeys = _nextKeys;
			_nextKeys = tmpKeys;
		}

		boolean endNav = false;

		while (_curPos < _data.getRowSize()) {
			tmpIndex = convIndex(_curPos);

			int keyNullCount = 0;
			for (int index=0; index < _columnIdx.length; ++index) {
				_nextKeys[index] = _data.getCell(_columnIdx[index], tmpIndex);
				if (_nextKeys[index] == null)
					++keyNullCount;
			}

			// Unless nulls count as values, a row whose key columns are all null breaks the loop
			// without being counted.
			if (!endNav && !_nullAsValue)
				endNav = (keyNullCount == _columnIdx.length);

			if (!endNav && TabularDataTool.compareValue(_curKeys, _nextKeys) == 0)
				++_curPos;
			else
				break;
		}

		_endPos = _curPos;

		// Example with keys A, A, null: the first call returns rows [0,2); the second starts at 2,
		// hits the all-null row, finds start equal to end and returns false.
		if (endNav && _startPos == _endPos) {
			_curPos = -1;
			return false;
		}

		return true;
	}

	public int compareTo(GroupingData rhs) {
		if (isNavigatingDone())
			return (rhs.isNavigatingDone()) ? 0 : 1;
		if (rhs.isNavigatingDone())
			return -1;
		return TabularDataTool.compareValue(_curKeys, rhs._curKeys);
	}

	public int compareRangeTo(GroupingData rhs) {
		if (isNavigatingDone())
			return (rhs.isNavigatingDone()) ? 0 : 1;
		if (rhs.isNavigatingDone())
			return -1;

		// Expects rhs to hold one more key than this: the two arrays are compared with rIdx passed
		// as the limit, then this last key is tested against rhs's keys at rIdx and rIdx+1 as
		// lower and upper bounds.
		int rIdx = _curKeys.length-1;
		int comp = TabularDataTool.compareValue(_curKeys, rhs._curKeys, rIdx);
		if (comp != 0)
			return comp;

		int r1 =TabularDataTool.compareValue(_curKeys[rIdx], rhs._curKeys[rIdx]);
		int r2 =TabularDataTool.compareValue(_curKeys[rIdx], rhs._curKeys[rIdx+1]);

		// Below the lower bound gives -1, below the upper bound gives 0, otherwise 1; with bounds
		// 10 and 20, a key of 15 gives 0 and a key of 20 gives 1.
		if (r1 < 0)
			comp = -1;
		else if (r2 < 0)
			comp = 0;
		else
			comp = 1;

		return comp;
	}

	@Override
	public Object getCell(long col, long index) throws Exception {
		if (_data == null || _curKeys == null || _curKeys.length == 0)
			return null;

		if (getElemSize() <= 0)
			return null;
		// Rows are relative to the group: with a group starting at 5 of size 3, index 1 reads
		// position 6 through the sorted index.
		if (index < 0 || index >= getElemSize())
			throw(new IndexOutOfBoundsException());

		return _data.getCell(col, convIndex(_startPos+index));
	}
	
	public int[] getKeyColumnIndex() { return _columnIdx; }

	@Override
	public boolean isNull(long col, long index) {
		try {
			// A read error is logged and the cell is treated as null.
			return getCell(col, index) == null;
		}
		catch (Exception xe) {
			DiosLogs.trace(xe);
		}
		return true;
	}

	@Override
	public void setCell(long col, long index, Object value) throws Exception {
		if (_data == null || _curKeys == null || _curKeys.length == 0)
			return;
		if (index < 0 || index >= getElemSize())
			throw(new IndexOutOfBoundsException());
		_data.setCell(col, convIndex(_startPos+index), value);
	}

	@Override
	public long getColumnSize() {
		if (_data == null)
			return 0;
		return _data.getColumnSize();
	}

	@Override
	public long getRowSize() { return getElemSize(); }

	@Override
	public String getColumnName(long col) {
		return (_data == null) ? null : _data.getColumnName(col);
	}

	@Override
	public void setColumnName(long col, String colName) {
		if (_data == null)
			return;
		_data.setColumnName(col, colName);
	}
	
	@Override
	public long getColumnIndex(String colName) {
		return (_data == null) ? -1 : _data.getColumnIndex(colName);
	}

	@Override
	public ValueType getColumnType(long col) {
		return (_data == null) ? null : _data.getColumnType(col);
	}

	@Override
	public Object getColumnProperty(long col, String propName) {
		return _data.getColumnProperty(col, propName);
	}
	
	public Object[] getCurrentGroupKey() { return _curKeys; }
	public Object getCurrentKey(int index) { return (_curKeys == null) ? null : _curKeys[index]; }

	public void printKeys() {
		if (_curKeys == null || _curKeys.length == 0) {
			DiosLogs.info("not set");
			return;
		}

		DiosLogs.info("Group Element: "+Long.toString(getElemSize()));
		StringBuilder sb = new StringBuilder();
		for (Object obj : _curKeys) {
			sb.append("    ").append(obj.toString());
		}
		DiosLogs.info(sb.toString());
	}
}
