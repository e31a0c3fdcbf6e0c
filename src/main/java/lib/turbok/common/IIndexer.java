package lib.turbok.common;

/**
 * インデックス機構インターフェース　<BR>
 */
public interface IIndexer {
  /**
   * インデックスを初期化する
   * @throws Exception
   */
  public void initIndex() throws Exception;

  /**
   * インデックスを指定する
   * @param from 開始位置
   * @param to 終了位置
   * @throws Exception
   */
  public void setIndex(long from, long to) throws Exception;

  /**
   * インデックスの行数を返す
   * @return インデックスの行数
   */
  public long getRowSize();

  /**
   * インデックスに対応する本当のインデックスを返す
   * @param index インデックス
   * @return 元のデータのインデックス
   */
  public long getIndex(long index) throws Exception;
  
  /**
   * インデックスをひっくり返す
   * @param pos1 インデックスの位置１
   * @param pos2 インデックスの位置２
   * @throws Exception
   */
  public void swapIndex(long pos1, long pos2) throws Exception;

  /**
   * 行数を制限する
   * @param newSize 新しい行数
   * @return 制限後の行数
   */
  public long shrinkRowSize(long newSize);

  /**
   * 利用後に呼び出される
   */
  public void close();

  /**
   * 並べ替え用インデックスを設定する
   * @param sortedIndex
   */
  public void setSortedIndex(int[] sortedIndex);

  /**
   * 並べ替え用インデックスを取得する
   * @return 並べ替え用インデックス
   */
  public int[] getSortedIndex();
}
