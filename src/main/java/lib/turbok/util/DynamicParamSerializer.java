package lib.turbok.util;

import java.util.Map;

import lib.turbok.archive.ArchiveElement;
import lib.turbok.archive.IXMLSerializable;
import lib.turbok.archive.XMLArchive;

//! 사용자 정의 파라미터를 XML로 저장하고 읽는 구조를 가집니다.
public class DynamicParamSerializer implements IXMLSerializable
{
	/**
	 * Writes entries as elements under one group element and reads them back as String values
	 * only.
	 */
	private String _groupTag = "params";
	private String _elementTag = "param";
	private String _attributeName = "name";
	private String _groupTagAtt = "";
	private DynamicParam _params = null;

	public DynamicParamSerializer( DynamicParam params )
	{
		this( params, "params", "param", "name" );
	}

	public DynamicParamSerializer( DynamicParam params, String groupTag, String elementTag )
	{
		this( params, groupTag, elementTag, "name" );
	}

	public DynamicParamSerializer( DynamicParam params, String groupTag, String elementTag, String attributeName )
	{
		this( params, groupTag, elementTag, attributeName, "" );
	}

	public DynamicParamSerializer( DynamicParam params, String groupTag, String elementTag, String attributeName,
			String groupAttribute )
	{
		_params = params;
		_groupTag = groupTag;
		_elementTag = elementTag;
		_attributeName = attributeName;
		_groupTagAtt = groupAttribute;
	}

	public DynamicParam getParams()
	{
		return _params;
	}

	@Override
	public void load( XMLArchive ar ) throws Exception
	{
		// Existing entries are cleared before reading, so loading replaces the whole content.
		_params.clear();

		ArchiveElement arElem = null;
		while ((arElem = ar.readElement()) != null)
		{
			// Only fully read elements are handled; reaching the group tag ends loading.
			if (!arElem.isReadFinished())
				continue;

			String tagName = arElem.getTagName();
			if (tagName.equals( _groupTag ))
				break;

			if (tagName.equals( _elementTag ))
			{
				String key = arElem.getAttribute( _attributeName );
				String value = arElem.getTextValue();

				// Values are always loaded as text, so the saved type attribute is not restored.
				_params.putValue( key, value );
			}
		}
	}

	@Override
	public void save( XMLArchive ar, String indent ) throws Exception
	{
		if (indent == null)
			indent = "";

		if (_groupTagAtt != null && !_groupTagAtt.isEmpty())
			ar.write( indent + "<" + _groupTag + " " + _groupTagAtt + ">\n" );
		else
			ar.write( indent + "<" + _groupTag + ">\n" );

		for (Map.Entry<String, Object> elem : _params.entrySet())
		{
			Object valueObj = elem.getValue();
			// A null value has no text to write and is left out, so it reads back as null;
			// non-String values get a type attribute holding their class name.
			if (valueObj == null)
				continue;
			if (valueObj.getClass() == String.class)
			{
				ar.write( indent + "\t<" + _elementTag + " " + _attributeName + "=\"" + elem.getKey() + "\">"
						+ "<![CDATA[" + valueObj.toString() + "]]></" + _elementTag + ">\n" );
			}
			else
			{
				ar.write( indent + "\t<" + _elementTag + " " + _attributeName + "=\"" + elem.getKey() + "\" " + "type=\""
						+ valueObj.getClass().getName() + "\">" + "<![CDATA[" + valueObj.toString() + "]]></"
						+ _elementTag
						+ ">\n" );
			}
		}

		ar.write( indent + "</" + _groupTag + ">\n" );
	}

	//! 문자열 타입인 값들만 json 구조로 전환합니다.
	public void toJson( String prefix, StringBuilder sb )
	{
		for (Map.Entry<String, Object> elem : _params.entrySet())
		{
			Object valueObj = elem.getValue();
			// Each entry is written with a leading comma, e.g. ,"p/k":"v", so the caller must open
			// the object and handle the first comma.
			if (valueObj instanceof String)
			{
				sb.append( ",\"" + TabularDataTool.jsonText( prefix + "/" + elem.getKey() ) + "\":" )
						.append( "\"" )
						.append( TabularDataTool.jsonText( valueObj.toString() ) )
						.append( "\"" );
			}
		}
	}

}
