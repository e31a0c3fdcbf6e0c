/*
 * Presents a view of a source ITabularData that shows only the rows for which every registered
 * column filter's isFiltered returns true. View row numbers are mapped to source rows through a
 * RowIndexer. Adding a filter only sets _modified; the next getRowSize or cell access rebuilds the
 * index by scanning all source rows. Without filters, row numbers pass through unchanged, and
 * column calls always go straight to the source.
 */
package lib.turbok.data;

import java.util.ArrayList;
import java.util.List;

import lib.turbok.common.DiosLogs;
import lib.turbok.common.IColumnFilter;
import lib.turbok.common.IIndexer;
import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;
import lib.turbok.util.Pair;

public class FilteringTabularData implements ITabularData {

  //******************************************************************************
  // Member Variables
  //******************************************************************************
  private ITabularData     _dataSource   = null;

  /**
   * Pairs of column index and filter, evaluated in list order; one column can appear more than
   * once when filters are added with change false.
   */
  private List<Pair<Integer, IColumnFilter>>
                           _columnFilter = null;

  /**
   * Maps view row to source row; null means rows pass through unmapped.
   */
  private RowIndexer       _rowOpr       = null;

  /**
   * Set when filters changed since the last rebuild; checked before any row is read or counted.
   */
  private boolean          _modified     = false;

  //******************************************************************************
  // Life Cycle
  //******************************************************************************
  public FilteringTabularData (ITabularData data) {
    _dataSource = data;
  }

  //******************************************************************************
  // Public Methods
  //******************************************************************************
  public void clearFilter () {
    if(_columnFilter != null)
      _columnFilter.clear();

    if(_rowOpr != null)
      _rowOpr.closeAndDelete();

    _rowOpr = null;
    _modified = false;
  }

  /**
   * With change true, the first pair for the same column is replaced; otherwise the filter is
   * appended. The very first call always appends, whatever change is.
   */
  public void addColumnFilter (int columnIdx, IColumnFilter columnFilter, boolean change) {
    _modified = true;

    if (_columnFilter == null) {
      _columnFilter = new ArrayList<Pair<Integer, IColumnFilter>>();
    } else if(change) {
      for (int index = 0; index < _columnFilter.size(); index++) {
        Pair<Integer, IColumnFilter> elem = _columnFilter.get(index);
        if (elem.first().intValue() == columnIdx) {
          _columnFilter.set (index, new Pair<Integer, IColumnFilter>(columnIdx, columnFilter));
          return;
        }
      }
    }
    _columnFilter.add(new Pair<Integer, IColumnFilter>(columnIdx, columnFilter));
  }

  //******************************************************************************
  // Overridden interfaces : ITabularData
  //******************************************************************************
  @Override
  public void clear () {
    // Drops the source as well as the filters, so the wrapper has nothing to delegate to
    // afterwards.
    clearFilter();
    _dataSource = null;
  }

  @Override
  public Object getCell (long col, long row) throws Exception {
    return _dataSource.getCell(col, adjustRowIdx(row));
  }

  @Override
  public boolean isNull (long col, long row) {
    // A failure in the rebuild or the source is logged and reported as a null cell.
    try {
      return _dataSource.isNull(col, adjustRowIdx(row));
    }
    catch(Exception e){
      DiosLogs.trace(e);
    }
    /* if exception occurred */
    return true;
  }

  @Override
  public void setCell(long col, long row, Object value) throws Exception {
    _dataSource.setCell(col, adjustRowIdx(row), value);
  }

  @Override
  public long getColumnSize () {
    return _dataSource.getColumnSize();
  }

  @Override
  public long getRowSize () {
    // A failed rebuild is logged and reported as zero rows.
    if(_modified) {
      try {
        rebuild();
      } catch (Exception e) {
        DiosLogs.trace(e);
        return 0;
      }
    }

    return (_rowOpr == null) ? _dataSource.getRowSize() : _rowOpr.getRowSize();
  }

  @Override
  public String getColumnName (long col) {
    return _dataSource.getColumnName(col);
  }

  @Override
  public void setColumnName(long col, String colName) {
    _dataSource.setColumnName(col, colName);
  }

  @Override
  public long getColumnIndex (String columnName) {
    return _dataSource.getColumnIndex(columnName);
  }

  @Override
  public ValueType getColumnType (long col) {
    return _dataSource.getColumnType(col);
  }

  @Override
  public Object getColumnProperty (long col, String propKey) {
    return _dataSource.getColumnProperty(col, propKey);
  }

  //******************************************************************************
  // Private Methods
  //******************************************************************************
  private void rebuild() throws Exception {
    // With no filter list ever created, there is nothing to index and rows stay unmapped.
    if (_columnFilter == null) {
      _modified = false;
      return;
    }

    boolean selected;
    long row, realRowNum;

    // An existing indexer is reinitialized and refilled rather than replaced.
    if(_rowOpr != null)
      _rowOpr.initIndex();
    else
      _rowOpr = (RowIndexer)RowIndexerManager.newIndexer(_dataSource);

    realRowNum = 0;
    for (row = 0; row < _dataSource.getRowSize(); row++) {
      selected = true;
      // A row is kept only if all filters accept its raw cell value; the first rejection stops
      // checking the rest.
      for (Pair<Integer, IColumnFilter> elem : _columnFilter) {
        selected = elem.second().isFiltered(_dataSource.getCell(elem.first().intValue(), row));
        if (!selected) {
          break;
        }
      }
      // Example: with source rows 0-4 and only rows 1 and 3 passing, this sets 0→1 and 1→3, and
      // shrinkRowSize(2) makes view row 1 read source row 3.
      if (selected) {
        // real index
        _rowOpr.setIndex(realRowNum++, row);
      }
    }
    _rowOpr.shrinkRowSize(realRowNum);
    _modified = false;
  }

  private long adjustRowIdx(long row) throws Exception {
    if(_modified)
      rebuild();

    return (_rowOpr == null) ? row : _rowOpr.getIndex(row);
  }

  //******************************************************************************
  // Getters / Setters
  //******************************************************************************
  public IIndexer getIndexer() {
    return _rowOpr;
  }

  public ITabularData getSourceData() {
    return _dataSource;
  }
}
