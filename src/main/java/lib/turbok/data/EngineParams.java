package lib.turbok.data;

/**
 * エンジン全体のパラメータ　<BR>
 */
public enum EngineParams {
  C;

  // デバッグ用の出力フラグ
  public final boolean _debug = false;

  // 初期化済みフラグ
  public boolean _initCalled = false;

  // セグメントの大きさ (2 のべき乗) の指数
  public final int FILE_SEGMENT_POWER = 16;

  // マップブロックの大きさ (2 のべき乗) の指数、初期値は 2^22 (4MB)
  public int MAPBLOCK_POWER = 22;
  /**
   * This is worked out once at start-up as 1 << 22 = 4194304 bytes. setMapBlockParams keeps it in
   * step with MAPBLOCK_POWER.
   */
  public int MAPBLOCK_SIZE = (1 << MAPBLOCK_POWER);

  // MappedByteBufferのかき集め制限
  public int MAPBLOCK_NUM = 512;

  // 動作する並列処理の数
  public int WORK_PROC = 2;

  private EngineParams() {
    // Workers are kept below the core count. For example, 1 core gives 1 worker, 4 gives 3, 5
    // gives 3 and 8 gives 4.
    int coreNum = Runtime.getRuntime().availableProcessors();
    if (coreNum <= 4) {
      // 指定された数よりも使うコア数を下げる
      WORK_PROC = coreNum - 1;
      if (WORK_PROC < 1) {
        WORK_PROC = 1;
      }

    } else if (coreNum <= 5) {
      // 5の場合は少々制限
      WORK_PROC = coreNum - 2;

    } else {
      // 5より多い数の場合はHTを見込んでさらに半分
      WORK_PROC = coreNum / 2;
    }
  }

  /**
   * 一度だけMappedByteBufferの割り当てを設定するためのメソッド<BR>
   * 設定が反映されるのは最初の有効な呼び出しのみ<BR>
   * mapBlockPower が 16 未満、または mapBlockLimit が 64 未満の場合は設定しない<BR>
   * 例） MappedByteBufferの最大ブロックサイズを256kB、ブロック数を128に<BR>
   * 　　　 EngineParams.setMapBlockParams(18, 128);<BR>
   * 
   * @param mapBlockPower
   * @param mapBlockLimit
   */
  public static void setMapBlockParams(int mapBlockPower, int mapBlockLimit) {
    // Only the first accepted call takes effect. A rejected call leaves the flag unset, so a later
    // call can still apply.
    if (C._initCalled == true) {
      return;
    }
    if (mapBlockPower < 16 || mapBlockLimit < 64) {
      System.err.println("blockPower should be greater than 16, and less than 64.");

    } else {
      // The power and the size must change together, because the size is 1 shifted left by the
      // power. For example, 18 gives 262144 bytes.
      C.MAPBLOCK_POWER = mapBlockPower;
      C.MAPBLOCK_SIZE = 1 << mapBlockPower;
      C.MAPBLOCK_NUM = mapBlockLimit;
      C._initCalled = true;
    }
  }
}
