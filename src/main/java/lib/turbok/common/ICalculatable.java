package lib.turbok.common;

import lib.turbok.expr.ValueTokenList;

/**
 * 計算可能インターフェース　<BR>
 */
public interface ICalculatable {
  /**
   * 計算を実行する
   * @param tokens 計算式
   * @return 計算結果
   * @throws Exception
   */
  public Object doCalc(ValueTokenList tokens) throws Exception;
}
