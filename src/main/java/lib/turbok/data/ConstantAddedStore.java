/*
 * Presents a source table with constant columns appended after its own columns, each added column
 * showing one value in every row. Column indexes below the source's column count go to the source.
 * Higher indexes select from the added list after subtracting that count, so with 3 source
 * columns, column 4 is the second constant. The row count comes from the source alone. After
 * clear, or when built with a null source, reads return null, empty or Unknown results and writes
 * do nothing.
 */
package lib.turbok.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lib.turbok.common.DiosLogs;
import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;
import lib.turbok.util.Pair;

/**
 * 元となるデータに定数を持ったカラムを追加して格納する<BR>
 */
public class ConstantAddedStore implements ITabularData {
  private ITabularData _dataSource = null;
  /**
   * Holds name and value pairs in the order they were added; the list is created on the first
   * addConstantColumn.
   */
  private List<Pair<String, Object>> _constantAdded = null;

  public ConstantAddedStore(ITabularData sourceData) {
    _dataSource = sourceData;
  }

  @Override
  public void clear() {
    _dataSource = null;
    _constantAdded = null;
  }

  /**
   * カラムを追加する
   * @param colName カラム名
   * @param value 値
   */
  public void addConstantColumn(String colName, Object value) {
    if (_constantAdded == null) {
      _constantAdded = new ArrayList<Pair<String, Object>>();
    }
    _constantAdded.add(new Pair<String, Object>(colName, value));
  }

  @Override
  public Object getCell(long col, long row) throws Exception {
    if (_dataSource == null) {
      return null;

    } else if (col >= _dataSource.getColumnSize()) {
      if (_constantAdded == null) {
        return null;

      } else {
        // The row is ignored here, so every row sees the same value.
        Pair<String, Object> elem = _constantAdded.get((int)(col - _dataSource.getColumnSize()));
        return elem.second();
      }

    } else {
      return _dataSource.getCell(col, row);
    }
  }

  @Override
  public boolean isNull(long col, long row) {
    if (_dataSource == null) {
      return true;

    } else {
      try {
        // Any exception from reading the cell is logged, and the cell is then treated as null.
        if (getCell(col, row) == null) {
          return true;

        } else {
          return false;
        }

      } catch (Exception e) {
        DiosLogs.trace(e);
        return true;
      }
    }
  }

  @Override
  public void setCell(long col, long row, Object value) throws Exception {
    if (_dataSource == null) {
      return;

    } else if (col >= _dataSource.getColumnSize()) {
      if (_constantAdded == null) {
        return;

      } else {
        Pair<String, Object> elem = _constantAdded.get((int)(col - _dataSource.getColumnSize()));
        // Writing one cell of a constant column changes the value for every row at once.
        elem.setSecond(value);
      }

    } else {
      _dataSource.setCell(col, row, value);
    }
  }

  @Override
  public long getColumnSize() {
    // For example, 3 source columns plus 2 constants gives 5.
    return (_dataSource == null) ?
        0 : _dataSource.getColumnSize() + ((_constantAdded == null) ? 0 : _constantAdded.size());
  }

  @Override
  public long getRowSize() {
    return (_dataSource == null) ? 0 : _dataSource.getRowSize();
  }

  @Override
  public String getColumnName(long col) {
    if (_dataSource == null) {
      return "";

    } else if (col >= _dataSource.getColumnSize()) {
      if (_constantAdded == null) {
        return "";

      } else {
        Pair<String, Object> elem = _constantAdded.get((int)(col - _dataSource.getColumnSize()));
        return elem.first();
      }

    } else {
      return _dataSource.getColumnName(col);
    }
  }

  @Override
  public void setColumnName(long col, String colName) {
    if (_dataSource == null) {
      return;

    } else if (col >= _dataSource.getColumnSize()) {
      if (_constantAdded == null) {
        return;

      } else {
        Pair<String, Object> elem = _constantAdded.get((int)(col - _dataSource.getColumnSize()));
        elem.setFirst(colName);
      }

    } else {
      _dataSource.setColumnName(col, colName);
    }
  }

  @Override
  public long getColumnIndex(String colName) {
    if (_dataSource == null) {
      return -1;

    } else {
      // Source names win, so a constant that shares a name with a source column is never found by
      // name.
      long colIdx = _dataSource.getColumnIndex(colName);
      if (colIdx != -1) {
        return colIdx;

      } else {
        if (_constantAdded != null) {
          colIdx = _dataSource.getColumnSize();
          
          // colIdx starts at the source column count and rises once per pair, so a match at the
          // second pair returns that count plus 1. Names compare ignoring case.
          for (Pair<String, Object> elem : _constantAdded) {
            if (colName.equalsIgnoreCase(elem.first())) {
              return colIdx;
            }
            colIdx++;
          }

          return -1;

        } else {
          // With no added columns, the source's -1 is passed through unchanged.
          return colIdx;
        }
      }
    }
  }

  @Override
  public ValueType getColumnType(long col) {
    if (_dataSource == null) {
      return ValueType.Unknown;

    } else if (col >= _dataSource.getColumnSize()) {
      if (_constantAdded == null) {
        return ValueType.Unknown;

      } else {
        Pair<String, Object> elem = _constantAdded.get((int)(col - _dataSource.getColumnSize()));
        Object value = elem.second();
        // The type is inferred from the current value. String, and anything unrecognised including
        // null, gives Text; Integer or Long gives Integer; Double or Float gives Real; Date gives
        // DateTime.
        if (value instanceof String) {
          return ValueType.Text;

        } else if (value instanceof Integer || value instanceof Long) {
          return ValueType.Integer;

        } else if (value instanceof Double || value instanceof Float) {
          return ValueType.Real;

        } else if (value instanceof Date) {
          return ValueType.DateTime;

        } else {
          return ValueType.Text;
        }
      }

    } else {
      return _dataSource.getColumnType(col);
    }
  }

  @Override
  public Object getColumnProperty(long col, String propName) {
    // Added constant columns carry no properties, so property requests for them return null.
    if (_dataSource != null && col < _dataSource.getColumnSize()) {
      return _dataSource.getColumnProperty(col, propName);

    } else {
      return null;
    }
  }
}
