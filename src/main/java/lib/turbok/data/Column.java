package lib.turbok.data;

import java.util.HashMap;
import java.util.Map;

import lib.turbok.archive.ArchiveElement;
import lib.turbok.archive.IXMLSerializable;
import lib.turbok.archive.XMLArchive;
import lib.turbok.common.ValueType;
import lib.turbok.util.UsefulTool;

/**
 * カラム
 */
public class Column implements IXMLSerializable, Cloneable {
  private ValueType _type;
  private String _name;

  // カラムのプロパティ
  private Map<String, Object> _properties = null;

  /**
   * コンストラクタ
   */
  public Column() {
    this("", ValueType.Unknown);
  }

  /**
   * コンストラクタ
   * @param name カラム名
   */
  public Column(String name) {
    this(name, ValueType.Unknown);
  }

  /**
   * コンストラクタ
   * @param cp 複製元
   */
  public Column(Column cp) {
    // Only the name and type are copied. The property map is not, so the copy starts with no
    // properties.
    _name = cp._name;
    _type = cp._type;
  }

  /**
   * コンストラクタ
   * @param name カラム名
   * @param type カラムの型を表す int を指定
   */
  public Column(String name, int type) {
    _name = name;
    _type = ValueType.fromInteger(type);
  }

  /**
   * コンストラクタ
   * @param name カラム名
   * @param type カラムの型
   */
  public Column(String name, ValueType type) {
    _name = name;
    _type = type;
  }

  /**
   * The clone also drops all properties, including the "$desc$" description.
   */
  @Override
  public Column clone() {
    return new Column(_name, _type);
  }

  /**
   * カラムの型を取得
   * @return カラムの型
   */
  public ValueType getValueType() {
    return _type;
  }

  /**
   * カラム名
   * @return カラム名
   */
  public String getName() {
    return _name;
  }

  /**
   * カラム名を設定
   * @param name カラム名
   */
  public void setName(String name) {
    _name = name;
  }

  /**
   * カラムの型を設定
   * @param type カラムの型
   */
  public void setValueType(ValueType type) {
    _type = type;
  }

  /**
   * データの説明を格納
   * @param desc
   */
  public void setDescription(String desc) {
    // The description is stored as the reserved property "$desc$", so setting that property by
    // name overwrites it.
    setProperty("$desc$", desc);
  }

  /**
   * データの説明を表すプロパティを取得
   * @return 説明
   */
  public String getDescription() {
    return (String)getProperty("$desc$");
  }
  
  /**
   * 任意のプロパティを追加
   * @param propName プロパティの名前
   * @param propValue プロパティの値
   */
  public void setProperty(String propName, Object propValue) {
    // The map is created lazily, and every getter treats a null map as "no properties".
    if (_properties == null) {
      _properties = new HashMap<String, Object>();
    }
    _properties.put(propName, propValue);
  }
  
  /**
   * プロパティを持っているかどうかを調べる
   * @param propName プロパティの名前
   * @return 持っていたら true を返す
   */
  public boolean hasProperty(String propName) {
    if (_properties != null && _properties.containsKey(propName)) {
      return true;

    } else {
      return false;
    }
  }
  
  /**
   * プロパティを取得
   * @param propName
   * @return プロパティの値
   */
  public Object getProperty(String propName) {
    // Null is returned both for a missing property and for one stored as null. Use hasProperty to
    // tell them apart.
    return (_properties == null) ? null : _properties.get(propName);
  }

  /** {@inheritDoc} */
  @Override
  public void load(XMLArchive ar) throws Exception {
    ArchiveElement arElem = null;
    // Elements are read until this column's own closing tag. Attributes are read only then, and a
    // missing attribute goes to NVLEX along with the line number.
    while ((arElem = ar.readElement()) != null) {
      if (arElem.isReadFinished() && arElem.getTagPath().endsWith("/column")) {
        _name = UsefulTool.NVLEX(arElem.getAttribute("name"), arElem.getLine());
        _type = ValueType.getTypeFromString(UsefulTool.NVLEX(arElem.getAttribute("type"), arElem.getLine()));
        break;
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void save(XMLArchive ar, String indent) throws Exception {
    // パスによる直接的な書き込み
    ar.write(indent + "<column name=\"" + String.valueOf(_name).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\" type=\"" + _type.getDescription() + "\" />\n");
  }

  @Override
  public String toString() {
    return _name;
  }
}
