/*
 * Supplies two IColumnFilter implementations that decide whether a cell value passes: one checks
 * an inclusive range, the other checks membership in a set.
 */
package lib.turbok.common;

import java.util.Set;

/**
 * カラムをフィルタリングする機構　<BR>
 */
public class ColumnFilters {
  /**
   * コンストラクタ
   */
  private ColumnFilters() {
  }

  /**
   * 範囲フィルタ
   */
  public static class RangeFilter<T extends Comparable<T>>
                                               implements IColumnFilter {
    private T _minimum = null;
    private T _maximum = null;

    public RangeFilter(T minimum, T maximum) {
      _minimum = minimum;
      _maximum = maximum;
    }

    @Override
    public boolean isFiltered(Object value) {
      // A null bound is skipped and both bounds are inclusive, because equality gives compareTo 0.
      // For example, RangeFilter(5, null) passes 5 and 100 but rejects 4.
      if ((_minimum != null && _minimum.compareTo((T)value) > 0) ||
          (_maximum != null && _maximum.compareTo((T)value) < 0)) {
        return false;

      } else {
        return true;
      }
    }
  }

  /**
   * 名義フィルタ
   */
  public static class NominalFilter<T> implements IColumnFilter {
    private Set<T> _values = null;

    public NominalFilter(Set<T> values) {
      _values = values;
    }

    @Override
    public boolean isFiltered(Object value) {
      // A null value never passes, even when the set contains null.
      if (value != null && _values.contains(value)) {
        return true;

      } else {
        return false;
      }
    }
  }
}
