package lib.turbok.common;

/**
 * フィルタするカラムを指定する仕組み　<BR>
 */
public interface IColumnFilter {
  /**
   * フィルタ通過可か否かを判定するメソッド
   * @param value 値
   * @return フィルタ通過可の場合は true
   */
  public boolean isFiltered(Object value);
}
