/*
 * Joins several GroupingData inputs, each walked group by group in ascending key order, into a new
 * file-backed table as an inner, full outer, left outer or anti join. addGroupingData registers
 * each input with the value columns to copy, and makeMergedColumn turns them into the output
 * schema, tagging every column with its source. Each join method calls prepareMerging to open the
 * output store and put every input on its first group. It then advances the inputs in step by
 * comparing their current groups, and attachData writes the rows for each match.
 */
package lib.turbok.data.processing;

import java.util.ArrayList;
import java.util.List;

import lib.turbok.common.ITabularData;
import lib.turbok.data.Column;
import lib.turbok.data.Columns;
import lib.turbok.data.FileMapStore;
import lib.turbok.util.DataFileManager;
import lib.turbok.util.UsefulTool;

/**
 * Joining multiple tabular data.</br>
 * All data must be sorted in ascending order on key column values,which means this class can't join data randomly.
 */
public class MergeData {
  /**
   * Inputs in registration order; input 0 is the basis for the inner, left outer and anti joins.
   */
  private List<GroupingData> _grpData = null;
  /**
   * Parallel to _grpData: the column indexes of input i to copy into the output, or null to copy
   * none.
   */
  private List<int[]>        _columnIndex = null;
  private boolean            _modified = true;
  /**
   * attachData reads each column's Data and Index properties from this schema to decide where
   * every cell comes from.
   */
  private Columns            _columns = null;
  private FileMapStore       _resultData = null;
  /**
   * When true, the key columns of the first input lead the output schema.
   */
  private boolean            _addKeyColumn = false;
  
  public MergeData(boolean addKeyColumn) {
    _addKeyColumn = addKeyColumn;
  }
  public boolean addGroupingData(GroupingData grpData, int[] colIndex) {
    if (_grpData == null) {
      _grpData = new ArrayList();
      _columnIndex = new ArrayList();
    }
    _grpData.add(grpData);
    _columnIndex.add(colIndex);
    
    _modified = true;
    return true;
  }
  public boolean addGroupingData(GroupingData grpData, String colIndex) {
    return addGroupingData(grpData, UsefulTool.ParseIndexString(colIndex, false));
  }
  public Columns makeMergedColumn() {
    if (_grpData == null || _grpData.isEmpty()) return null;
    if (_modified == false && _columns != null) return _columns;
    
    _columns = new Columns();
    Column column = null;
    Columns columns = _columns;
    int []keyColIdx, valueColIdx;
    GroupingData grpData;
    boolean keyAdded = !_addKeyColumn;
    for (int index = 0; index < _grpData.size(); index++) {
      grpData = _grpData.get(index);
      keyColIdx = grpData.getKeyColumnIndex();
      // Only the first input adds key columns, because matched inputs share key values. A key
      // column's Data is -1 and its Index is its position in the key array, not a column number.
      // Example: key column 0, values {2} from input 0 and {1,3} from input 1 give (Data, Index)
      // pairs (-1,0), (0,2), (1,1), (1,3).
      if (keyAdded == false) {
        int keyPos = 0;
        for (int idx: keyColIdx) {
          column = new Column(grpData.getColumnName(idx), grpData.getColumnType(idx));
          column.setProperty("Data", -1);
          column.setProperty("Index", keyPos);
          columns.addColumn(column);
          keyPos++;
        }
        keyAdded = true;
      }
      
      valueColIdx = _columnIndex.get(index);
      if (valueColIdx != null) {
        for (int idx = 0; idx < valueColIdx.length; idx++) {
          column = new Column(grpData.getColumnName(valueColIdx[idx]), grpData.getColumnType(valueColIdx[idx]));
          column.setProperty("Data", index);
          column.setProperty("Index", valueColIdx[idx]);
          columns.addColumn(column);
        }
      }
    }
    return columns;
  }

  private void prepareMerging() throws Exception {
    Columns columns = makeMergedColumn();
    String dataFilePath = DataFileManager.generateUniqueFile("_mgr", "dmap", true);
    _resultData = new FileMapStore();
    _resultData.open(columns, dataFilePath);
    
    // Each input is rewound and placed on its first group, where every join loop expects to start.
    for (GroupingData grpData: _grpData) {
      grpData.rewindToFirst();
      grpData.moveToNextGroup();
    }
  }
  /**
   * Writes one row per combination of elements in the current groups, stepping elemIdx like an
   * odometer whose last input turns fastest; -1 marks an input that gives nulls and is skipped.
   * With oneBasis true the run ends when input 0 rolls over. Example: group sizes 2 and 3,
   * starting from [0,0], write (0,0),(0,1),(0,2),(1,0),(1,1),(1,2). At least one row is written
   * per call.
   */
  private void attachData(long[] elemIdx, Object []keyValues, boolean oneBasis) throws Exception {
    Columns columns = _columns;
    ITabularData out = _resultData;
    long insRow;
    boolean goOn = true;
    
    while (goOn) {
      insRow = out.getRowSize();
      for (long col = 0; col < columns.size(); col++) {
        Column column = columns.getColumn((int)col);
        int grpIndex = (Integer)column.getProperty("Data");
        int dataCol = (Integer)column.getProperty("Index");
        if (grpIndex == -1) {           // Is Key column
          // Key cells come from the given key array, or are null when it is null.
          out.setCell(col, insRow, keyValues != null ? keyValues[dataCol] : null);
          continue;
        }
        
        // Is Value column
        if (elemIdx[grpIndex] == -1) {  // Non Grouped
          out.setCell(col, insRow, null);
          continue;
        }
        
        // Grouped Data
        GroupingData grpData = _grpData.get(grpIndex);
        out.setCell(col, insRow, grpData.getCell(dataCol, elemIdx[grpIndex]));
      }
      
      // Row move
      int pointer = _grpData.size() - 1;
      while (goOn && pointer >= 0) {
        if (elemIdx[pointer] == -1) {
          pointer--;
          continue;
        }
        if ((elemIdx[pointer] += 1) < _grpData.get(pointer).getElemSize())  break;
        
        // If input 0 is -1 the pointer passes it without reaching this test, so with oneBasis
        // false the run also ends once every entry is -1 or at or past its last element.
        goOn = (pointer != 0);
        if (goOn && oneBasis == false) {
          int doneNum = 0;
          for (int i =0; i < elemIdx.length; i++)
            if (elemIdx[i] == -1 || elemIdx[i] >= (_grpData.get(i).getElemSize() - 1))  doneNum++;
          goOn = (doneNum < elemIdx.length);
        }
        // The rolled-over entry returns to 0 even when the run ends, which leaves input 0 at 0 for
        // the caller's next group.
        elemIdx[pointer] = 0;
        pointer--;
      }
    }
  }
  
  // Method join ----------------------------------------------------------------------------------------
  public ITabularData doInnerJoin() throws Exception {
    prepareMerging();
    
    GroupingData basisData = _grpData.get(0);
    long []elemIdx = new long[_grpData.size()];
    Object []firstKey = _grpData.get(0).getCurrentGroupKey();
    // An empty first input, or one whose first key starts with null, yields an empty result.
    boolean running = (firstKey != null && (firstKey[0] != null));
    
    while (running) {
      for (int i = 1; running && i < _grpData.size(); i++) {
        // A positive result advances input i and compares it again. A negative one advances the
        // basis and restarts at input 1, since earlier inputs must be rechecked. The scan
        // completes only when every input compares equal to the basis.
        int cmpFlag = basisData.compareTo(_grpData.get(i));
        if (cmpFlag > 0) {
          running = _grpData.get(i).moveToNextGroup();
          i--;
        }else if (cmpFlag < 0) {
          running = basisData.moveToNextGroup();
          i = 0;
        }
      }
      if (running) {
        // All inputs take part, so every index starts at 0 and the full cross product is written.
        for (int i = 0; i < elemIdx.length; i++)  elemIdx[i] = 0;
        attachData(elemIdx, _grpData.get(0).getCurrentGroupKey(), true);
      }
      running = basisData.moveToNextGroup();
    }
    return _resultData;
  }
  /**
   * Full outer join. Example: keys {1,3} and {2,3} give key 1 with right nulls, key 2 with left
   * nulls, then the matched rows of key 3.
   */
  public ITabularData doOuterJoin() throws Exception {
    prepareMerging();

    // Per input: -1 exhausted, 1 in the current key, 0 live but not matching.
    int []status = new int[_grpData.size()];
    long []elemIdx = new long[_grpData.size()];
    int exitNum = 0;
    for (int i = 0; i < _grpData.size(); i++) {
      // An input without any group, such as an empty one, is exhausted from the start.
      if (_grpData.get(i).isNavigatingDone()) {
        status[i] = -1;
        elemIdx[i] = -1;
        exitNum++;
      }
    }
    boolean running = (exitNum < _grpData.size());
    
    while (running) {
      int minimumGrp = -1;
      GroupingData basisData = null;
      // The first live input is the candidate, and an equal input joins it. A smaller input
      // becomes the candidate and restarts the scan from input 0, which resets earlier marks.
      // Example: current keys 3, 1, 1 mark inputs 1 and 2, and input 0 gets nulls.
      for (int i = 0; running && i < _grpData.size(); i++) {
        if (status[i] == -1 || i == minimumGrp) continue;
        
        elemIdx[i] = -1;
        status[i] = 0;  
        if (minimumGrp == -1) {
          minimumGrp = i;
          elemIdx[i] = 0;
          status[i] = 1;        
          basisData = _grpData.get(i);
        }else{
          int cmpFlag = basisData.compareTo(_grpData.get(i));
          if (cmpFlag > 0) {
            minimumGrp = i;
            elemIdx[i] = 0;
            status[i] = 1;
            basisData = _grpData.get(i);
            i = -1;
          }else if (cmpFlag == 0) {
            elemIdx[i] = 0;
            status[i] = 1;
          }
        }
      }

      attachData(elemIdx, basisData.getCurrentGroupKey(), false);
      
      // Row Move
      exitNum = 0;
      // Only inputs that took part are advanced; one that cannot move is marked exhausted.
      for (int i = 0; i < _grpData.size(); i++) {
        if (status[i] == 1 && _grpData.get(i).moveToNextGroup() == false) {
          status[i] = -1;
          elemIdx[i] = -1;
        }
        if (status[i] == -1) exitNum++;
      }
      running = (exitNum < _grpData.size());
    }
    return _resultData;
  }

  public ITabularData doLeftOuterJoin() throws Exception {
    prepareMerging();
    
    GroupingData basisData = _grpData.get(0);
    long []elemIdx = new long[_grpData.size()];
    boolean running = true;
    int cmpFlag;

    // Starting requires at least one row in the basis.
    basisData.setNullAsValue(true);
    running = (basisData.getRowSize() > 0);
    elemIdx[0] = 0;
    
    while (running) {
      for (int i = 1; running && i < _grpData.size(); i++) {
        cmpFlag = basisData.compareTo(_grpData.get(i));
        // Each other input starts the round as non-matching. A positive comparison advances it and
        // compares again while it can move, and only an equal group is included.
        elemIdx[i] = -1;
        if (cmpFlag > 0) {
          if (_grpData.get(i).moveToNextGroup())  i--;
        }else if (cmpFlag == 0) {
          elemIdx[i] = 0;
        }
      }
      attachData(elemIdx, basisData.getCurrentGroupKey(), true);
      running = basisData.moveToNextGroup();
    }    
    return _resultData;
  }

  public ITabularData doAntiJoin() throws Exception {
    prepareMerging();

    GroupingData basisData = _grpData.get(0);
    long []elemIdx = new long[_grpData.size()];
    Object []firstKey = _grpData.get(0).getCurrentGroupKey();
    boolean running = (firstKey != null && (firstKey[0] != null));
    boolean adding = false;
    GroupingData compGrp = null;
    int cmpFlag;
    
    elemIdx[0] = 0;
    // Only basis cells are written: the other entries stay -1, and attachData returns entry 0 to 0
    // after each run.
    for (int index = 1; index < elemIdx.length; index++)  elemIdx[index] = -1;
    
    while (running) {
      for (int i = 1; running && i < _grpData.size(); i++) {
        compGrp = _grpData.get(i); 
        // A positive result advances the other input. An equal one skips the basis group with that
        // input and rescans, and a smaller basis group is marked for output. Example: basis 1, 2,
        // 3 against 2, 4 writes groups 1 and 3.
        cmpFlag = basisData.compareTo(compGrp);
        if (cmpFlag > 0) {
          adding = false;
          _grpData.get(i).moveToNextGroup();
          i--;
        } else if (cmpFlag == 0) {
          running = basisData.moveToNextGroup();
          _grpData.get(i).moveToNextGroup();
          adding = false;
          i = 0;
        }else{
          adding = true;
        }
      }
      if (adding) {
        attachData(elemIdx, _grpData.get(0).getCurrentGroupKey(), true);
      }
      running = basisData.moveToNextGroup();
    }
    return _resultData;
  }
}
