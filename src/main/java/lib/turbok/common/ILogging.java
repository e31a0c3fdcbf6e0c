package lib.turbok.common;

/**
 * ログを書き出す実装のインターフェース<BR>
 */
public interface ILogging {
  /**
   * ログを一行書き出す
   * @param msg メッセージ
   * @param msgType 1 debug, 2 info, 3 warning, 4 error, 5 fatal
   */
  public void write(String msg, int msgType);

  /**
   * レベルの表示名を返す
   * @param msgType 1 debug, 2 info, 3 warning, 4 error, 5 fatal
   */
  public static String typeStr(int msgType) {
    switch (msgType) {
      case 1:
        return "DEBUG";
      case 2:
        return "INFO";
      case 3:
        return "WARNING";
      case 4:
        return "ERROR";
      case 5:
        return "FATAL";
      default:
        return "UNKNOWN";
    }
  }
}
