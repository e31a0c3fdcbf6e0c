/*
 * Lists the cell value types and converts them to and from lowercase description strings, small
 * integer codes and JDBC type codes. isSameType treats Integer and Real as one numeric family,
 * while isSameTypeExact requires the identical constant.
 */
package lib.turbok.common;

/**
 * 値の型　<BR>
 */
public enum ValueType {
  Unknown("unknown"),

  Text("string"), Integer("integer"), Real("real"),
  DateTime("datetime"), Bool("boolean");

  private String _description;

  private ValueType(String desc) {
    _description = desc;
  }

  /**
   * pmdの保持する型を取得する
   * @return pmd内における値の型
   */
  public String getDescription() {
    return _description;
  }

  /**
   * 数値型かどうかの判定
   * @return 数値型なら true
   */
  public boolean isNumeric() {
    return (this == Integer || this == Real);
  }

  /**
   * ValueTypeを数値に変換する
   * @return int 型の値
   */
  public int toInteger() {
    return toInteger(this);
  }

  /**
   * Matches a description ignoring case and also accepts "text" as an alias for Text. For example,
   * "REAL" gives Real, and any string that matches nothing gives Unknown.
   */
  public static ValueType getTypeFromString(String typeStr) {
    if ("text".equalsIgnoreCase(typeStr)) {
      return Text;
    }
    for (ValueType type : ValueType.values()) {
      if (typeStr.equalsIgnoreCase(type._description)) {
        return type;
      }
    }
    return Unknown;
  }

  /**
   * ValueType を int に変換する
   * @param type
   * @return int 型の値
   */
  public static int toInteger(ValueType type) {
    // The codes are 1 Integer, 2 Real, 3 DateTime, 4 Text, 5 Bool and 0 for Unknown. fromInteger
    // reverses this mapping, so any other int maps back to Unknown.
    switch (type) {
    case Integer:
      return 1;

    case Real:
      return 2;

    case DateTime:
      return 3;

    case Text:
      return 4;

    case Bool:
      return 5;

    default:
      return 0;
    }
  }

  public static ValueType fromInteger(int typeInt) {
    if (typeInt == 1) {
      return Integer;

    } else if (typeInt == 2) {
      return Real;

    } else if (typeInt == 3) {
      return DateTime;

    } else if (typeInt == 4) {
      return Text;

    } else if (typeInt == 5) {
      return Bool;

    } else {
      return Unknown;
    }
  }

  /**
   * BIT maps to Integer, and DECIMAL and NUMERIC map to Real. Every JDBC code not listed,
   * including BLOB and CLOB, falls through to Text.
   */
  public static ValueType getTypeFromJDBCTypes(int jdbcType) {
    switch (jdbcType) {
    case java.sql.Types.BIT:
    case java.sql.Types.BIGINT:
    case java.sql.Types.INTEGER:
    case java.sql.Types.SMALLINT:
    case java.sql.Types.TINYINT:
      return ValueType.Integer;

    case java.sql.Types.FLOAT:
    case java.sql.Types.REAL:
    case java.sql.Types.DOUBLE:
    case java.sql.Types.DECIMAL:
    case java.sql.Types.NUMERIC:
      return ValueType.Real;

    case java.sql.Types.DATE:
    case java.sql.Types.TIME:
    case java.sql.Types.TIMESTAMP:
      return ValueType.DateTime;

    case java.sql.Types.CHAR:
    case java.sql.Types.VARCHAR:
    case java.sql.Types.LONGVARCHAR:
    case java.sql.Types.BLOB:
    case java.sql.Types.CLOB:
    default:
      return ValueType.Text;
    }
  }

  /**
   * 二つの型が同じかどうかを判定する
   * 数値型同士は同じ型とみなし、それ以外は型が一致する場合のみ同じとみなす
   * 例）integer と real は同じとみなされる
   * @param type1
   * @param type2
   * @return 同じ型なら true
   */
  public static boolean isSameType(ValueType type1, ValueType type2) {
    // For example, Integer against Real gives true, while Integer against Text gives false.
    if ((type1.isNumeric() && type2.isNumeric()) || type1 == type2) {
      return true;

    } else {
      return false;
    }
  }

  /**
   * 二つの型が正確に同じかどうかを判定する
   * 例）integer と real は異なる型とみなされる
   * @param type1
   * @param type2
   * @return 同じ型なら true
   */
  public static boolean isSameTypeExact(ValueType type1, ValueType type2) {
    if (type1 == type2) {
      return true;

    } else {
      return false;
    }
  }
}
