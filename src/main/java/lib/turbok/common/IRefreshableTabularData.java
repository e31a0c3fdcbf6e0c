package lib.turbok.common;

/**
 * 変更を取り込む機能を持つ表形式の値を格納するための仕組み　<BR>
 */
public interface IRefreshableTabularData extends ITabularData {
  /**
   * 変更を取り込む
   * @throws Exception
   */
  public void refresh() throws Exception;
}
