package lib.turbok.common;

/**
 * 比較機構インターフェース　<BR>
 */
public interface IComparator {
  /**
   * ソートに使用する比較関数
   * (1) 比較元 が 比較先 よりも大きい：正数
   * (2) 比較元 と 比較先 が 等しい：0
   * (3) 比較元 が 比較先 よりも小さい：負数
   * @param srcRow
   * @param dstRow
   * @return (1) (2) (3) の整数、エラーが起きたときは例外を投げる
   * @throws Exception
   */
  public int compare(long srcRow, long dstRow) throws Exception;

  /**
   * 比較機構とセットになっている格納データを返す
   * @return 格納データ
   */
  public ITabularData getData();
}
