/*
 * Sorts a row indexer by a comparator over rows, permuting positions while the data stays in
 * place. Ranges longer than 16 are quicksorted with a median-of-three pivot until a depth limit of
 * twice floor(log2 n) runs out, then heapsorted. Shorter ranges are finished by insertion sort. A
 * controller is checked while looping and partitioning, and when it says stop the sort returns
 * with the indexer partly sorted.
 */
package lib.turbok.data.processing;

import lib.turbok.common.IComparator;
import lib.turbok.common.IController;
import lib.turbok.common.IIndexer;
import lib.turbok.data.RowIndexerManager;
import lib.turbok.data.RowMemoryIndexer;

public class IntroSort {
	private static long size_threshold = 16;
	private IComparator _comparator = null;
	private IIndexer _indexer = null;
	
	private IController _controller = null;
	
	public IntroSort(IComparator comparator) {
		this(comparator, null);
	}
	
	public IntroSort(IComparator comparator, IIndexer indexer) {
		_comparator = comparator;
		_indexer = indexer;
	}
	
	public IIndexer doSorting(boolean useMemory) throws Exception {
		return doSorting(useMemory, null);
	}
	
	public IIndexer doSorting(boolean useMemory, IController controller) throws Exception {
		if (_comparator == null)
			throw new IllegalArgumentException("Comparator not set.");
		// Created only when none was passed in; useMemory then picks an in-memory indexer or one
		// from RowIndexerManager.
		if (_indexer == null) {
			if (useMemory)
				_indexer = new RowMemoryIndexer(_comparator.getData().getRowSize(), false);
			else {
				_indexer = RowIndexerManager.newIndexer(_comparator.getData());
			}
		}	
		return doSorting(0, _indexer.getRowSize(), controller);
	}
	
	public IIndexer doSorting(long begin, long end, IController controller) throws Exception {
		if (controller != null)
			_controller = controller;
		else
			_controller = IController.AlwaysGo;
		
		if (_indexer == null) {
			_indexer = RowIndexerManager.newIndexer(_comparator.getData());
		}
		
		sort(begin, end);
		return _indexer;
	}
	
	private void sort(long begin, long end) throws Exception {
		if (begin < end)
			introsort_loop(begin, end, 2 * floor_lg(end - begin));
	}
	
	private void introsort_loop(long lo, long hi, long depth_limit) throws Exception {
		// Recurses on the right part and loops on the left, so recursion never goes deeper than
		// the depth limit.
		while (hi - lo > size_threshold) {
			if (_controller.isGoing() == false)
				return;
			
			if (depth_limit == 0) {
				heapsort(lo, hi);
				return;
			}
			
			--depth_limit;
			// Example: lo 0 and hi 20 sample positions 0, 11 and 19.
			long p = partition(lo, hi, medianof3(lo, lo + ((hi - lo) / 2) + 1, hi - 1));
			introsort_loop(p, hi, depth_limit);
			hi = p;
		}
		
		insertionsort(lo, hi);
	}

	/**
	 * i skips rows below the pivot row and j skips rows above it, and pairs on the wrong side are
	 * swapped; the returned i splits the range into [lo,i) and [i,hi).
	 */
	private long partition(long lo, long hi, long x) throws Exception {
		long i = lo;
		long j = hi;
		
		long valX = _indexer.getIndex(x);
		
		while (_controller.isGoing()) {
			while (_comparator.compare(_indexer.getIndex(i), valX) < 0) {
				i++;
			}
			j--;
	
			while (_comparator.compare(valX, _indexer.getIndex(j)) < 0) {
				j--;
			}
			
			if (i >= j)
				return i;
			
			_indexer.swapIndex(i++, j);
		}
		return i;
	}

	private long medianof3(long lo, long mid, long hi) throws Exception {
		if (_comparator.compare(_indexer.getIndex(mid), _indexer.getIndex(lo)) < 0) {
			if (_comparator.compare(_indexer.getIndex(hi), _indexer.getIndex(mid)) < 0)
				return mid;
			else {
				if (_comparator.compare(_indexer.getIndex(hi), _indexer.getIndex(lo)) < 0)
					return hi;
				else
					return lo;
			}
		}
		else {
			if (_comparator.compare(_indexer.getIndex(hi), _indexer.getIndex(mid)) < 0) {
				if (_comparator.compare(_indexer.getIndex(hi), _indexer.getIndex(lo)) < 0)
					return lo;
				else
					return hi;
			}
			else
				return mid;
		}
	}

	/**
	 * Heap positions are 1-based and map to lo+i-1; a max-heap is built, then its root is swapped
	 * to the end of the shrinking range.
	 */
	private void heapsort(long lo, long hi) throws Exception {
		long n = hi - lo;
		for (long i = (n / 2); i >= 1; i = i - 1)
			downheap(i, n, lo);
		
		for (long i = n; i > 1; i = i - 1) {
			_indexer.swapIndex(lo, lo + i - 1);
			downheap(1, i - 1, lo);
		}
	}
	
	/**
	 * Keeps row d aside, moves the larger child up while it exceeds d, and writes d once into the
	 * final slot.
	 */
	private void downheap(long i, long n, long lo) throws Exception {
		long child = 0;
		long d = _indexer.getIndex(lo + i -1);
		while (i <= (n / 2)) {
			child = 2 * i;
			if (child < n && _comparator.compare(_indexer.getIndex(lo + child -1), _indexer.getIndex(lo + child)) < 0)
				child = child + 1;
			if (_comparator.compare(d, _indexer.getIndex(lo + child - 1)) >= 0)
				break;
			_indexer.setIndex(lo + i - 1, _indexer.getIndex(lo + child - 1));
			i = child;
		}
		_indexer.setIndex(lo + i -1, d);
	}

	private void insertionsort(long lo, long hi) throws Exception {
		for (long i = lo; i < hi; i++) {
			long j = i;
			long t = _indexer.getIndex(i);
			while ((j != lo) && (_comparator.compare(t, _indexer.getIndex(j - 1)) < 0)) {
				_indexer.setIndex(j, _indexer.getIndex(j - 1));
				j--;
			}
			_indexer.setIndex(j, t);
		}
	}
	
	/**
	 * Example: a range of 100 gives log2 near 6.64, floored to 6, for a depth limit of 12; sort
	 * calls this only for a non-empty range.
	 */
	private static long floor_lg(long a) {
		return (long)Math.floor(Math.log(a) / Math.log(2));
	}
}
