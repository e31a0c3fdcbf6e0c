package lib.turbok.data.processing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lib.turbok.common.IIndexer;
import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;
import lib.turbok.data.Columns;
import lib.turbok.data.FileMapStore;
import lib.turbok.data.MemoryTabularData;
import lib.turbok.util.DataFileManager;
import lib.turbok.util.TabularDataTool;

public class ProcessingTest {

	@TempDir
	static Path _dir;

	@BeforeAll
	static void setTemporaryPath() {
		DataFileManager.setTemporaryPath(_dir.toString());
	}

	/** Builds a table from rows of values; the column types follow the names' first letter. */
	static MemoryTabularData table(String[] names, Object[][] rows) throws Exception {
		Columns cols = new Columns();
		for (String name : names) {
			char t = name.charAt(0);
			cols.addColumn(name, t == 'I' ? ValueType.Integer : t == 'R' ? ValueType.Real : t == 'D' ? ValueType.DateTime : ValueType.Text);
		}
		MemoryTabularData data = new MemoryTabularData(cols, rows.length);
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < names.length; c++) {
				data.setCell(c, r, rows[r][c]);
			}
		}
		return data;
	}

	static long[] order(IIndexer indexer) throws Exception {
		long[] rows = new long[(int) indexer.getRowSize()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = indexer.getIndex(i);
		}
		return rows;
	}

	static List<String> rows(ITabularData data) throws Exception {
		List<String> rows = new ArrayList<String>();
		for (long r = 0; r < data.getRowSize(); r++) {
			StringBuilder sb = new StringBuilder();
			for (long c = 0; c < data.getColumnSize(); c++) {
				sb.append(c > 0 ? "," : "").append(data.getCell(c, r));
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	static MemoryTabularData numbers(int n, boolean reversed) throws Exception {
		Object[][] rows = new Object[n][];
		for (int r = 0; r < n; r++) {
			rows[r] = new Object[] { (long) (reversed ? n - 1 - r : r) };
		}
		return table(new String[] { "I" }, rows);
	}

	@Test
	public void sortSeveralColumnsWithNulls() throws Exception {
		MemoryTabularData data = table(new String[] { "I", "T" }, new Object[][] {
			{ 2L, "b" }, { null, "a" }, { 1L, "x" }, { 2L, "c" }, { 1L, "a" } });
		assertArrayEquals(new long[] { 2, 4, 3, 0, 1 }, order(TabularDataTool.sortedIndex(data, new int[] { 0, 1 }, new int[] { 1, -1 })));
		assertArrayEquals(new long[] { 1, 0, 3, 2, 4 }, order(TabularDataTool.sortedIndex(data, new int[] { 0 }, new int[] { -1 }, false)));

		TabularComparator comparator = new TabularComparator(data);
		comparator.addCompareInfo(1, true);
		assertArrayEquals(new long[] { 1, 4, 0, 3, 2 }, order(new IntroSort(comparator).doSorting(true)));
	}

	static TabularComparator ascending(ITabularData data) throws Exception {
		TabularComparator comparator = new TabularComparator(data);
		comparator.addCompareInfo(0, true);
		return comparator;
	}

	static long[] sortedValues(ITabularData data, IIndexer indexer) throws Exception {
		long[] sorted = new long[(int) data.getRowSize()];
		for (int i = 0; i < sorted.length; i++) {
			sorted[i] = (Long) data.getCell(0, indexer.getIndex(i));
		}
		return sorted;
	}

	@Test
	public void parallelSortKeepsEveryRow() throws Exception {
		for (boolean reversed : new boolean[] { false, true }) {
			MemoryTabularData data = numbers(10, reversed);
			IIndexer indexer = new ParallelSort(ascending(data), 3).doSorting();
			assertArrayEquals(new long[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, sortedValues(data, indexer));
		}
		// five rows give partitions with fewer rows than the three processes
		MemoryTabularData few = numbers(5, true);
		assertArrayEquals(new long[] { 0, 1, 2, 3, 4 }, sortedValues(few, new ParallelSort(ascending(few), 3).doSorting()));
		// a range is sorted in place, and the rows before it stay
		MemoryTabularData data = numbers(10, true);
		IIndexer indexer = new ParallelSort(ascending(data), 3).doSorting(5, 10);
		assertArrayEquals(new long[] { 9, 8, 7, 6, 5, 0, 1, 2, 3, 4 }, sortedValues(data, indexer));
		// values that cannot be compared fail the sort instead of leaving rows unsorted; here only
		// the first partition's worker meets them
		MemoryTabularData dateAmongNumbers = table(new String[] { "I" }, new Object[][] {
			{ 5L }, { 6L }, { new Date(0L) }, { 7L }, { 1L }, { 2L }, { 3L }, { 4L } });
		assertThrows(IllegalArgumentException.class, () -> new ParallelSort(ascending(dateAmongNumbers), 2).doSorting());
		MemoryTabularData mixed = table(new String[] { "T" }, new Object[][] { { "a" }, { 1L }, { "b" }, { 2L } });
		assertThrows(IllegalStateException.class, () -> new GroupingData(mixed).startGrouping(new int[] { 0 }, true));
		assertThrows(IllegalStateException.class, () -> new GroupingData(mixed).startRangeGrouping(new int[] { 0 }));
	}

	@Test
	public void searchNearMostOnAMiss() throws Exception {
		MemoryTabularData data = table(new String[] { "I" }, new Object[][] { { 1L }, { 3L }, { 5L }, { 4L }, { 9L } });
		TabularComparator comparator = new TabularComparator(data);
		comparator.addCompareInfo(0, true);
		// key row 3 (4) lies between rows 1 (3) and 2 (5)
		assertEquals(1, comparator.searchNearMost(3, null, 0, 3));
		// key row 4 (9) lies past the last row
		assertEquals(3, comparator.searchNearMost(4, null, 0, 3));
		// key row 0 (1) lies before the first row
		assertEquals(0, comparator.searchNearMost(0, null, 1, 3));
	}

	@Test
	public void searchSortedTable() throws Exception {
		Object[][] rows = new Object[20][];
		for (int r = 0; r < 20; r++) {
			rows[r] = new Object[] { r < 2 ? 1L : r <= 16 ? 3L : 8L, "t" };
		}
		MemoryTabularData data = table(new String[] { "I", "T" }, rows);
		TabularSearcher multi = new TabularSearcher(data, new long[] { 0, 1 }, false);
		TabularSingleSearcher single = new TabularSingleSearcher(data, 0, false);
		assertEquals(2, single.searchLeast(3L, 0, 20));
		assertEquals(16, single.searchMost(3L, 2, 20));
		assertEquals(6, single.searchNearLeast(3L, 6, 22 - 2));
		assertEquals(6, multi.searchNearLeast(new Object[] { 3L, "t" }, 6, 20));
		assertEquals(16, single.searchNearMost(3L, 0, 20));
		assertEquals(16, multi.searchNearMost(new Object[] { 3L, "t" }, 0, 20));
		assertEquals(-1, single.search(5L));
		assertEquals(1, single.searchNearLeast(2L, 0, 20));
		assertTrue(multi.search(new Object[] { 8L, "T" }) >= 17);

		TabularSingleSearcher sorted = new TabularSingleSearcher(table(new String[] { "T" }, new Object[][] { { "c" }, { "a" }, { "b" } }), 0, true);
		assertEquals(2, sorted.search("c"));
	}

	@Test
	public void groupAndWalk() throws Exception {
		MemoryTabularData data = table(new String[] { "T", "I" }, new Object[][] {
			{ "b", 1L }, { "a", 2L }, { "b", 3L }, { "a", 4L }, { "c", 5L } });
		GroupingData grp = new GroupingData(data);
		grp.startGrouping(new int[] { 0 }, true);
		List<String> seen = new ArrayList<String>();
		while (grp.moveToNextGroup()) {
			long sum = 0;
			for (long r = 0; r < grp.getRowSize(); r++) {
				sum += (Long) grp.getCell(1, r);
			}
			seen.add(grp.getCurrentGroupKey()[0] + "=" + sum);
		}
		assertEquals(List.of("a=6", "b=4", "c=5"), seen);
		assertTrue(grp.isNavigatingDone());
	}

	static GroupingData grouped(ITabularData data) {
		GroupingData grp = new GroupingData(data);
		grp.startGrouping(new int[] { 0 }, true);
		return grp;
	}

	static MergeData merge(ITabularData left, ITabularData right) {
		MergeData merge = new MergeData(true);
		merge.addGroupingData(grouped(left), new int[] { 1 });
		merge.addGroupingData(grouped(right), new int[] { 1 });
		return merge;
	}

	@Test
	public void joins() throws Exception {
		MemoryTabularData left = table(new String[] { "I", "T" }, new Object[][] { { 1L, "l1" }, { 2L, "l2" }, { 2L, "l2b" }, { null, "ln" } });
		MemoryTabularData right = table(new String[] { "I", "T" }, new Object[][] { { 2L, "r2" }, { 3L, "r3" } });
		assertEquals(List.of("2,l2,r2", "2,l2b,r2"), rows(merge(left, right).doInnerJoin()));
		assertEquals(List.of("1,l1,null", "2,l2,r2", "2,l2b,r2", "null,ln,null"), rows(merge(left, right).doLeftOuterJoin()));
		assertEquals(List.of("1,l1,null", "2,l2,r2", "2,l2b,r2", "3,null,r3"), rows(merge(left, right).doOuterJoin()));
		assertEquals(List.of("1,l1,null"), rows(merge(left, right).doAntiJoin()));
	}

	@Test
	public void outerJoinWithAnEmptyInput() throws Exception {
		MemoryTabularData left = table(new String[] { "I", "T" }, new Object[][] { { 1L, "l1" } });
		MemoryTabularData empty = table(new String[] { "I", "T" }, new Object[0][]);
		assertEquals(List.of("1,l1,null"), rows(merge(left, empty).doOuterJoin()));
		assertEquals(List.of("1,null,l1"), rows(merge(empty, left).doOuterJoin()));
	}

	static List<String> rangeJoin(ITabularData values, ITabularData ranges, boolean inner) throws Exception {
		GroupingData v = new GroupingData(values);
		v.startRangeGrouping(new int[] { 0 });
		GroupingData r = new GroupingData(ranges);
		r.startRangeGrouping(new int[] { 0, 1 });
		RangeJoin join = new RangeJoin(false);
		join.addGroupingData(v, new int[] { 0 }, new int[] { 0 });
		join.addGroupingData(r, new int[] { 2 }, new int[] { 0, 1 });
		return rows(inner ? join.doInnerJoin() : join.doLeftOuterJoin());
	}

	@Test
	public void rangeJoinOnNumbersDatesAndText() throws Exception {
		MemoryTabularData ranges = table(new String[] { "I", "I", "T" }, new Object[][] { { 0L, 3L, "A" }, { 3L, 10L, "B" } });
		MemoryTabularData values = table(new String[] { "I" }, new Object[][] { { 1L }, { 5L }, { 12L } });
		assertEquals(List.of("1,A", "5,B"), rangeJoin(values, ranges, true));
		assertEquals(List.of("1,A", "5,B", "12,null"), rangeJoin(values, ranges, false));

		Date d0 = new Date(0L), d1 = new Date(86400000L), d2 = new Date(2 * 86400000L);
		MemoryTabularData dateRanges = table(new String[] { "D", "D", "T" }, new Object[][] { { d0, d2, "W" } });
		MemoryTabularData dates = table(new String[] { "D" }, new Object[][] { { d1 } });
		assertEquals(List.of(d1 + ",W"), rangeJoin(dates, dateRanges, true));

		MemoryTabularData textRanges = table(new String[] { "T", "T", "T" }, new Object[][] { { "a", "h", "first" }, { "h", "p", "mid" } });
		MemoryTabularData words = table(new String[] { "T" }, new Object[][] { { "apple" }, { "melon" }, { "zebra" } });
		assertEquals(List.of("apple,first", "melon,mid"), rangeJoin(words, textRanges, true));
	}

	@Test
	public void compareTables() throws Exception {
		String[] names = { "I", "T" };
		MemoryTabularData before = table(names, new Object[][] { { 1L, "a" }, { 2L, "b" }, { 3L, "c" } });
		MemoryTabularData after = table(names, new Object[][] { { 2L, "B" }, { 3L, "x" }, { 4L, "d" } });
		assertTrue(TabularDataTool.hasSameColumns(before, after));
		assertFalse(TabularDataTool.hasSameColumns(before, table(new String[] { "I", "R" }, new Object[0][])));
		FileMapStore result = TabularDataTool.compareTabularData(before, "I", after, "I");
		assertEquals(List.of("D,0,1,a", "U,2,3,x", "I,2,4,d"), rows(result));
		result.clearAndDelete(true);
	}
}
