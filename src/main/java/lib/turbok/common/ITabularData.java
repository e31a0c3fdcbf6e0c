package lib.turbok.common;

/**
 * 表形式の値を格納するための仕組み　<BR>
 */
public interface ITabularData {
  /**
   * 解放する
   */
  public void clear();

  /**
   * 値を取得する
   * @param col 列番号
   * @param row 行番号
   * @return 値が入ったセル
   * @throws Exception
   */
  public Object getCell(long col, long row) throws Exception;

  /**
   * 値がNullかどうかを調べるメソッド
   * @param col 列番号
   * @param row 行番号
   * @return Null なら true
   */
  public boolean isNull(long col, long row);

  /**
   * 値をセットする
   * @param col 列番号
   * @param row 行番号
   * @param value 値
   */
  public void setCell(long col, long row, Object value) throws Exception;

  /**
   * 行数
   * @return 行数
   */
  public long getRowSize();

  /**
   * 列数
   * @return 列数
   */
  public long getColumnSize();

  /**
   * 列名取得
   * @param col 列番号
   * @return 列名
   */
  public String getColumnName(long col);

  /**
   * 列名設定
   * @param col 列番号
   * @param colName 新しい列名
   */
  public void setColumnName(long col, String colName);

  /**
   * 列番号取得
   * @param colName 列名
   * @return 見つかればその列番号、見つからなければ -1
   */
  public long getColumnIndex(String colName);

  /**
   * 列の値の型を取得する
   * @param col 列番号
   * @return 列の値の型
   */
  public ValueType getColumnType(long col);

  /**
   * 列に関するプロパティを取得する
   * @param col 列番号
   * @param propName プロパティの名前
   * @return プロパティの値
   */
  public Object getColumnProperty(long col, String propName);
}
