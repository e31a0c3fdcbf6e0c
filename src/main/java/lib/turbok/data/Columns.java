package lib.turbok.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lib.turbok.archive.ArchiveElement;
import lib.turbok.archive.IXMLSerializable;
import lib.turbok.archive.XMLArchive;
import lib.turbok.common.ValueType;
import lib.turbok.util.UsefulTool;

/**
 * カラムリスト
 */
public class Columns implements IXMLSerializable, Cloneable {
  private List<Column> _columns = null;

  /**
   * コンストラクタ
   */
  public Columns() {
    // ArrayListで列を管理
    _columns = new ArrayList<Column>();
  }

  /**
   * コンストラクタ
   * @param cp 複製元
   */
  public Columns(Columns cp) {
    // The Column objects are shared with cp, not copied, so changing a column changes it in both
    // lists. Use clone for independent copies.
    this();

    if (cp == null || cp._columns.isEmpty()) {
      return;
    }
    _columns.addAll(cp._columns);
  }

  @Override
  public Columns clone() {
    Columns newColumns = new Columns();
    // Each column is cloned, so the copies lose their properties.
    for (Column column : _columns) {
      newColumns.addColumn(column.clone());
    }
    return newColumns;
  }

  /**
   * インデックスを指定してカラムを取得
   * @param index
   * @return カラム
   */
  public Column getColumn(int index) {
    return _columns.get(index);
  }

  /**
   * インデックスを指定してカラム名を取得
   * @param index
   * @return カラム名
   */
  public String getColumnName(int index) {
    return getColumn(index).getName();
  }

  /**
   * インデックスを指定してカラムの型を取得
   * @param index
   * @return カラムの型
   */
  public ValueType getColumnType(int index) {
    return getColumn(index).getValueType();
  }

  /**
   * カラムの型取得（カラム名で指定）
   * @param columnName
   * @return カラムの型
   */
  public ValueType getColumnType(String columnName) {
    Column column = getColumn(columnName);
    return (column == null) ? ValueType.Unknown : column.getValueType();
  }

  /**
   * インデックスを指定してカラムの説明を取得
   * @param index
   * @return カラムの説明
   */
  public String getColumnDesc(int index) {
    return getColumn(index).getDescription();
  }

  /**
   * カラムを取得
   * @param columnName カラム名
   * @return カラム、見つからなければ null
   */
  public Column getColumn(String columnName) {
    // The name match ignores case and returns the first hit. A null columnName throws
    // NullPointerException.
    for (Column column : _columns) {
      if (columnName.equalsIgnoreCase(column.getName())) {
        return column;
      }
    }
    return null;
  }

  /**
   * カラムのインデックスを取得
   * @param columnName カラム名
   * @return カラムの位置インデックス
   */
  public int getIndex(String columnName) {
    // The match ignores case, and -1 means not found. Callers such as removeColumn rely on that
    // -1.
    for (int index = 0; index < _columns.size(); index++) {
      if (columnName.equalsIgnoreCase(_columns.get(index).getName())) {
        return index;
      }
    }
    return -1;
  }

  /**
   * Column を追加
   * @param column
   * @return 格納されたインデックス
   */
  public int addColumn(Column column) {
    // The returned index is only valid until a column before it is removed.
    _columns.add(column);
    return _columns.size() - 1;
  }

  /**
   * カラムを追加
   * @param columnName カラム名
   * @param valueType カラムの型
   * @return 格納されたインデックス
   */
  public int addColumn(String columnName, ValueType valueType) {
    return addColumn(new Column(columnName, valueType));
  }

  /**
   * カラムを削除
   * @param index インデックス
   * @return 取り除かれたカラム
   */
  public Column removeColumn(int index) {
    return _columns.remove(index);
  }

  /**
   * カラムを削除
   * @param columnName カラム名
   * @return 取り除かれたカラム
   */
  public Column removeColumn(String columnName) {
    int index = getIndex(columnName);
    if (index == -1) {
      return null;
    }
    return removeColumn(index);
  }
  
  /**
   * カラムを置き換える
   * @param index
   * @param column
   * @return 置き換え前のカラム
   */
  public Column setColumn(int index, Column column) {
    Column oldCol = _columns.get(index);
    _columns.set(index, column);
    return oldCol;
  }

  /**
   * カラムリストが空かどうか
   * @return カラムリストが空なら true
   */
  public boolean isEmpty() {
    if (_columns == null || _columns.isEmpty()) {
      return true;

    } else {
      return false;
    }
  }

  /**
   * カラムの数を取得
   * @return カラムの数
   */
  public int size() {
    return _columns.size();
  }

  /**
   * カラムのプロパティを格納
   * 全てのカラムに対して有効になる
   * 個別に設定されているものは上書きされる
   * @param propName プロパティ名
   * @param propValue プロパティの値
   */
  public void setColumnsProp(String propName, Object propValue) {
    // A value set here replaces any per-column value with the same name.
    for (Column column : _columns) {
      column.setProperty(propName, propValue);
    }
  }

  /**
   * 個別カラムのプロパティを格納
   * @param index カラムの位置インデックス
   * @param propName プロパティ名
   * @param propValue プロパティの値
   */
  public void setColumnProp(int index, String propName, String propValue) {
    _columns.get(index).setProperty(propName, propValue);
  }

  /**
   * 個別カラムのプロパティを格納
   * @param columnName カラム名
   * @param propName プロパティ名
   * @param propValue プロパティの値
   */
  public void setColumnProp(String columnName, String propName, String propValue) {
    Column column = getColumn(columnName);
    column.setProperty(propName, propValue);
  }

  /**
   * 個別カラムのプロパティを取得
   * @param index カラムの位置インデックス
   * @param propName プロパティ名
   * @return プロパティの値
   */
  public Object getColumnProp(int index, String propName) {
    return getColumn(index).getProperty(propName);
  }

  /**
   * 個別カラムのプロパティを取得
   * @param columnName カラム名
   * @param propName プロパティ名
   * @return プロパティの値
   */
  public Object getColumnProp(String columnName, String propName) {
    // An unknown column name gives a null column and throws NullPointerException.
    return getColumn(columnName).getProperty(propName);
  }

  /**
   * 格納データをクリア
   */
  public void clear() {
    if (_columns != null) {
      _columns.clear();
    }
  }

  /**
   * 指定した Columns のカラムを全て末尾に追加する
   * @param columns 追加元のオブジェクト
   */
  public void attatchAll(Columns columns) {
    // The Column objects are shared with the source, not copied.
    _columns.addAll(columns._columns);
  }

  /** {@inheritDoc} */
  @Override
  public void load(XMLArchive ar) throws Exception {
    // Any existing columns are discarded first, so loading replaces the list instead of appending
    // to it.
    _columns.clear();

    String tagPath = "";
    ArchiveElement arElem = ar.getLastReturnedElement();
    while ((arElem = ar.readElement()) != null) {
      tagPath = arElem.getTagPath();
      // Each column tag is handed to Column.load, which reads up to that column's own closing tag.
      // The loop ends at the closing columns tag.
      if (tagPath.endsWith("/columns/column")) {
        Column column = new Column();
        column.load(ar);
        addColumn(column);

      } else if (arElem.isReadFinished() && tagPath.endsWith("/columns")) {
        break;
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void save(XMLArchive ar, String indent) throws Exception {
    // カラムリスト書き込み
    ar.write(indent + "<columns>\n");
    for (Column column : _columns) {
      column.save(ar, indent + "\t");
    }
    ar.write(indent + "</columns>\n");
  }

  /**
   * デバッグ用メソッド
   * カラムリストをコンソールに出力
   */
  public void debugOut() {
    String colName;
    ValueType colType;

    System.out.println("Column List ----------------");
    for (int index = 0; index < size(); index++) {
      colName = getColumnName(index);
      colType = getColumnType(index);
        
      System.out.println(
          "    " + (index + 1) +
          ": [" + colName + "]" +
          "    [" + colType.getDescription() + "]");
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || (o instanceof Columns) == false) {
      return false;
    }

    Columns another = (Columns)o;
    if (size() != another.size()) {
      return false;
    }

    for (int i = 0; i < size(); i++) {
      Column my = getColumn(i);
      Column you = another.getColumn(i);

      // Types must match exactly (Integer differs from Real), while names are compared ignoring
      // case.
      if (ValueType.isSameTypeExact(my.getValueType(), you.getValueType()) ==
                                      false || my.getName().equalsIgnoreCase(you.getName()) == false) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Built from the names as equals compares them, ignoring case, so equal lists hash alike.
    int hash = size();
    for (int i = 0; i < size(); i++) {
      String name = String.valueOf(getColumn(i).getName());
      hash = 31 * hash + name.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode();
    }
    return hash;
  }

  /**
   * Only version "1.0" is accepted, and any other version throws. If there is no columns element,
   * an empty list is returned.
   */
  public static Columns fromFile(String pmdFile) throws Exception {
    XMLArchive ar = new XMLArchive(pmdFile, true);

    String tagPath, versionStr;
    versionStr = "";

    ArchiveElement arElem = null;
    Columns columns = new Columns();
    try {
      while ((arElem = ar.readElement()) != null) {
        tagPath = arElem.getTagPath();

        // The closing tabularData tag ends the scan. The opening tag is where the version is
        // checked.
        if (tagPath.endsWith("/tabularData")) {
          if (arElem.isReadFinished()) {
            break;
          }

          versionStr = UsefulTool.NVLEX(arElem.getAttribute("version"), arElem.getLine());
          if (versionStr.equals("1.0") == false) {
            throw new IllegalStateException("Invalid Version.");
          }

        } else if (tagPath.endsWith("/tabularData/columns")) {
          columns = new Columns();
          columns.load(ar);
        }
      }
    } finally {
      ar.close();
    }
    return columns;
  }
}
