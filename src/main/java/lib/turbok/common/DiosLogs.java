/*
 * Holds one process-wide logger as an enum singleton. Each static level method forwards its
 * message to the current ILogging sink with a numeric level, from 1 for debug to 5 for fatal. By
 * default that sink prints a timestamped line to standard output. initialize replaces the sink,
 * and passing null makes every method return without logging.
 */
package lib.turbok.common;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * ログを出力する仕組み<BR>
 */
public enum DiosLogs {
  Me;

  private transient ILogging _logs = null;
  private transient DateTimeFormatter _dateFormat = null;

  private DiosLogs() {
    _dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");

    // 実装をセットしておく
    _logs = new ILogging() {
      @Override
      public void write(String msg, int msgType) {
        // The default sink writes lines as "[timestamp] [thread id] [level] message", taking the
        // level text from ILogging.typeStr.
        StringBuilder sb = new StringBuilder(msg.length());
        sb.append("[").append(_dateFormat.print(System.currentTimeMillis()))
          .append("] [").append(Thread.currentThread().getId()).append("] [")
          .append(ILogging.typeStr(msgType)).append("] ").append(msg);
        System.out.println(sb.toString());
      }
    };
  }

  /**
   * ログを記録する仕組みを差し替える
   * @param logs
   */
  public static void initialize(ILogging logs) {
    Me._logs = logs;
  }

  /**
   * デバッグログ
   * @param msg 
   */
  public static void debug(String msg) {
    if (Me._logs == null) {
      return;
    }
    Me._logs.write(msg, 1);
  }

  /**
   * 情報ログ
   * @param msg
   */
  public static void info(String msg) {
    if (Me._logs == null) {
      return;
    }
    Me._logs.write(msg, 2);
  }

  /**
   * 警告ログ
   * @param msg
   */
  public static void warning(String msg) {
    if (Me._logs == null) {
      return;
    }
    Me._logs.write(msg, 3);
  }

  /**
   * エラー ログ
   * @param msg
   */
  public static void error(String msg) {
    if (Me._logs == null) {
      return;
    }
    Me._logs.write(msg, 4);
  }

  /**
   * 致命的エラー ログ
   * @param msg
   */
  public static void fatal(String msg) {
    if (Me._logs == null) {
      return;
    }
    Me._logs.write(msg, 5);
  }

  /**
   * スタックをログに出力する
   * @param msg
   * @param xe
   */
  public static void trace(String msg, Throwable xe) {
    if (Me._logs == null) {
      return;
    }

    // trace flattens the throwable into one line and logs it at error level (4). The line holds
    // the optional message, then the throwable and its message, then each stack frame prefixed by
    // " << ".
    StackTraceElement[] elem = xe.getStackTrace();
    // The capacity assumes about 64 characters per frame; the builder grows beyond that when
    // needed.
    StringBuilder sb = new StringBuilder(elem.length * 64);

    if (msg != null) {
      sb.append(msg).append(" / ");
    }
    sb.append(xe).append(" / ").append(xe.getMessage());
    for (int i = 0; i < elem.length; i++) {
      sb.append(" << ").append(elem[i]);
    }
    error(sb.toString());
  }

  /**
   * スタックをログに出力する
   * @param xe
   */
  public static void trace(Throwable xe) {
    trace(null, xe);
  }
}
