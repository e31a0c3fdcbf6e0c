/*
 * Sorts a row range of tabular data with a parallel sample sort and leaves the order as row
 * indexes in an indexer. The range is split into equal slices that ProcessElem threads sort in a
 * temporary indexer, and each thread stores evenly spaced samples. The sorted samples give pivots
 * that cut every slice into sub-ranges, and merger i takes the i-th sub-range of each slice. Write
 * offsets are prefix sums of the sub-range sizes, so the mergers fill disjoint parts of the result
 * at the same time.
 */
package lib.turbok.data.processing;

import java.util.List;

import lib.turbok.common.IIndexer;
import lib.turbok.common.ITabularData;
import lib.turbok.data.RowIndexer;
import lib.turbok.data.RowIndexerManager;
import lib.turbok.data.RowMemoryIndexer;
import lib.turbok.util.TabularDataTool;

/**
 * Sort tabular data(RowIndexer) with multiple tasks.
 */
public class ParallelSort {
  /**
   * Supplies the data, the row ordering and the searchNearMost used to place pivots.
   */
  private TabularComparator   _comparator = null;
  /**
   * Result indexer, created on first use from the comparator's data and kept across calls.
   */
  private IIndexer            _indexer = null;
  private int                 _processNum = 3;      // Number of simultaneous sorting task.
  
  public ParallelSort(TabularComparator comparator, int processNum) {
    _comparator = comparator;
    _processNum = processNum;
  }
  public IIndexer doSorting() throws Exception {
    if (_comparator == null)  throw new IllegalArgumentException("Comparator not set.");
    
    // Sorts every row, from position 0 up to the row count.
    if (_indexer == null)  _indexer = RowIndexerManager.newIndexer(_comparator.getData());
    return doSorting(0, _indexer.getRowSize());
  }
  public IIndexer doSorting(long begin, long end) throws Exception {
    if (_indexer == null)  _indexer = RowIndexerManager.newIndexer(_comparator.getData());
    sort(begin, end);
    return _indexer;
  }
  private void sort(long begin, long end) throws Exception {    
    if (_indexer == null)  _indexer = RowIndexerManager.newIndexer(_comparator.getData());
    
    ProcessElem []procInfo = new ProcessElem[_processNum];
    RowIndexer tmpIndex = (RowIndexer)RowIndexerManager.newIndexer(_comparator.getData());
    // Holds _processNum samples from each slice, in slots id*p to id*p+p-1.
    RowMemoryIndexer samplingIndex = new RowMemoryIndexer(_processNum * _processNum, false);
    int p;
    
    // Phase 0: Preparing & Local Sorting
    for (p = 0; p <  _processNum; p++) {
      procInfo[p] = new ProcessElem(p, _processNum, begin, end, _comparator, tmpIndex, samplingIndex, _indexer);
      procInfo[p].doPartialSort();
    }
    // Every slice must be sorted and sampled before the samples are sorted.
    for (p = 0; p < _processNum; p++)  procInfo[p].waitToDone();

    // Phase 1: Sampling for Pivot
    IntroSort sampleSort = new IntroSort(_comparator, samplingIndex);
    sampleSort.doSorting(false, null);
    
    long []pivotIndex = new long[_processNum - 1];  // Pivot number is p-1
    for (p = 0; p < _processNum-1; p++) {
      // Stored values are row indexes taken at sorted positions p-1, 2p-1 and so on; with p=3 the
      // nine samples give pivots at positions 2 and 5.
      pivotIndex[p] = samplingIndex.getIndex(_processNum * (p + 1) - 1);
    }

    // Phase 2: Calculating merge ranges
    long tmpN = 0;
    // For slice p, pivot k ends sub-range k and starts sub-range k+1. Merger i records its part of
    // slice p in _mergePos[p] and adds its length to _writePos, which holds a row count for now.
    for (p = 0; p < _processNum; p++) {
      procInfo[0]._mergePos[p][0] = procInfo[p]._start;

      for (int i = 0; i < pivotIndex.length; i++) {
        long si = _comparator.searchNearMost(pivotIndex[i], tmpIndex, procInfo[p]._start, procInfo[p]._end);
        // A pivot position inside the partition becomes an exclusive end just past it; -1 falls
        // back to the partition start and a position past the end to the partition end.
        if (si != -1 && si < procInfo[p]._end)  si += 1;
        else if (si == -1)                    si = procInfo[p]._start;
        else                                  si = procInfo[p]._end;
        
        procInfo[i]._mergePos[p][1] = si;
        tmpN = procInfo[i]._mergePos[p][1] - procInfo[i]._mergePos[p][0];
        procInfo[i]._writePos += tmpN < 0 ? 0 : tmpN;
        procInfo[i+1]._mergePos[p][0] = si;
      }
      procInfo[_processNum - 1]._mergePos[p][1] = procInfo[p]._end;
      tmpN = procInfo[_processNum - 1]._mergePos[p][1] - procInfo[_processNum - 1]._mergePos[p][0];
      procInfo[_processNum - 1]._writePos += tmpN < 0 ? 0 : tmpN;
    }
    // Phase 3: k-way Merge sort; merger p writes from begin plus the rows of the mergers before it.
    tmpN = begin + procInfo[0]._writePos;
    // Example: counts 4, 3 and 5 with begin 10 give write positions 10, 14 and 17.
    for (p = 1; p < _processNum; p++) {
      long b = procInfo[p]._writePos;
      procInfo[p]._writePos = tmpN;
      tmpN += b;
    }
    procInfo[0]._writePos = begin;
    
    for (p = 0; p < _processNum; p++) procInfo[p].doMerging();
    for (p = 0; p < _processNum; p++) procInfo[p].waitToDone();

    // The temporary indexers are released only after every merger has finished reading them.
    samplingIndex.close();
    tmpIndex.closeAndDelete();
  }
  /**
   * Reads the sort columns of each row in every slice of tmpIndex and returns false at the first
   * row that compares below the previous one. Runs of equal values are printed as the first sort
   * value and a count.
   */
  protected boolean checkSorting(ProcessElem []procInfo, IIndexer tmpIndex) throws Exception {
    Object []prevValue, curValue;
    long cnt;
    int comp;
    long rowIdx;
    List<Integer> sCols;
    ITabularData ds = _comparator.getData();
    
    for (int p = 0; p < _processNum; p++) {
      cnt = 1;
      System.out.println("CHECK " + p + " Range: [" + procInfo[p]._start + ", " + procInfo[p]._end + "] ------------------------");
      
      prevValue = null;
      sCols = _comparator.getSortColumns();
      for (long r = procInfo[p]._start; r < procInfo[p]._end; r++) {
        rowIdx = tmpIndex.getIndex(r);
        curValue = new Object[sCols.size()];
        for (int i = 0; i < sCols.size(); i++) {
          curValue[i] = ds.getCell(sCols.get(i), rowIdx);
        }

        if (prevValue != null) {
          comp = TabularDataTool.compareValue(prevValue, curValue);
          if (comp == 0) {
            cnt++;
          }else{
            if (comp > 0) {
              System.err.println("ERROR " + p + "  sIdx: " + r + ",  oIdx: " + rowIdx + ",  pIdx: " + tmpIndex.getIndex(r-1)
                                 +",  p-val: " + prevValue[0] + ",  c-val: " + curValue[0]);
              return false;
            }else if (comp < 0) {
              System.out.println(prevValue[0] + "  " + cnt);
              cnt = 1;
            }
          }
        }
        prevValue = curValue;
      }
      if (prevValue != null)   System.out.println(prevValue[0] + "  " + cnt);
    }
    return true;
  }
  
  /**
   * Process extra storage
   * 
   */
  class ProcessElem {
    private TabularComparator _comparator = null;
    private IIndexer _tmpIndex = null;
    private IIndexer _samplingIndex = null;
    private IIndexer _resultIndex = null;
    
    /**
     * Task count, which is also the number of samples and of merge sources per task.
     */
    private int _p = 0;
    
    public int _id = 0;
    public long _start = 0;
    public long _end = 0;
    /**
     * Counts this task's merge rows during range setup, then holds the result position where its
     * writing begins.
     */
    public long _writePos = 0;
    /**
     * _mergePos[q] is the [from, to) range of slice q in the temporary indexer that this task
     * merges.
     */
    public long _mergePos[][] = null;
    
    private Thread _curWork = null;
    private Exception _error = null;
    
    public ProcessElem(int id, int p, long begin, long end, TabularComparator comparator, IIndexer tmpIndex,
                       IIndexer sampleIndex, IIndexer resultIndex) {
      _id = id;
      _p = p;
      _comparator = comparator;
      _tmpIndex = tmpIndex;
      _samplingIndex = sampleIndex;
      _resultIndex = resultIndex;
      
      long n = (end - begin);
      // Slices have ceil(n/p) rows, and the last is clipped to end: n=10, p=3 gives [0,4), [4,8),
      // [8,10).
      long m = ((n + p - 1) / p);
      
      _start = begin + _id * m;
      _end = _start + m;
      if (_end > end)  _end = end;
      
      _mergePos = new long[_p][2];
    }
    public void doPartialSort() {
      _curWork = new Thread() {
        public void run() {
          try {
            IntroSort sortObj = new IntroSort(_comparator, _tmpIndex);
            // Only this slice of the shared temporary indexer is sorted, so tasks work on disjoint
            // positions.
            sortObj.doSorting(_start, _end, null);
                         
            // Takes p samples spread evenly through the sorted partition. A partition with fewer
            // than p rows gives its rows in turn and then repeats its last one; an empty partition
            // takes the last row of the range, which is where its end lies.
            long g = Math.max((_end - _start) / _p, 1);
            for (int i = 0; i < _p; i++) {
              _samplingIndex.setIndex(i + _id * _p, _tmpIndex.getIndex(Math.min(_start + g * (i+1) -1, _end - 1)));
            }
          } catch (Exception e) {
            e.printStackTrace();
            _error = e;
          }
        }
      };
      _curWork.start();
    }
    public void doMerging() {
      _curWork = new Thread() {
        public void run() {
          try {
            long sPos[] = new long[_p];
            int minProc;
            long row;
            int doneCnt = 0;
            
            // sPos is the next unread position of each source range, or -1 once it is empty or
            // used up.
            for (int i = 0; i < _p; i++) {
              if (_mergePos[i][1] <= _mergePos[i][0]) {
                sPos[i] = -1;
                doneCnt++;
              }else{
                sPos[i] = _mergePos[i][0];
              }
            }
            
            row = _writePos;
            while (doneCnt < _p) {
              // Ties keep the earlier source, because only a strictly greater comparison switches
              // the choice.
              minProc = (sPos[0] == -1) ? -1 : 0;
              
              for (int i = 1; i < _p; i++) {
                if (sPos[i] == -1)  continue;
                else if (minProc == -1) {
                  minProc = i;
                }else if ((_comparator.compare(_tmpIndex.getIndex(sPos[minProc]), _tmpIndex.getIndex(sPos[i])) > 0)) {
                  minProc = i;
                }
              }
              // Chosen row indexes go to consecutive result positions starting at _writePos.
              _resultIndex.setIndex(row, _tmpIndex.getIndex(sPos[minProc]));
              sPos[minProc] += 1;
              
              if (_mergePos[minProc][1] <= sPos[minProc]) {
                sPos[minProc] = -1;
                doneCnt++;
              }
              row++;
            }
          } catch (Exception e) {
            e.printStackTrace();
            _error = e;
          }
        }
      };
      _curWork.start();
    }
    public void waitToDone() throws Exception {
      if (_curWork == null)  return;
      
      // Join is needed so the next phase can read index slots this thread wrote, and any error
      // of the thread is thrown to the caller.
      _curWork.join();
      _curWork = null;
      if (_error != null)  throw _error;
    }
  }
}
