package lib.turbok.common;

/**
 * 出力を制御する仕組み　<BR>
 */
public interface IController {
  /**
   * 出力プロセスを常に続行させるコントローラ
   * 常に true を返す
   */
  public final IController AlwaysGo = new IController() {
    // This controller never stops output, so it suits callers that need no cancellation.
    @Override
    public boolean isGoing() {
      return true;
    }
  };

  /**
   * 出力プロセスを続行可能か否かを調べるメソッド
   * @return 続行可能なら true
   */
  public boolean isGoing();
}
