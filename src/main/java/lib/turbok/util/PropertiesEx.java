package lib.turbok.util;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Set;

/**
 * 
 * <p>
 * Java's Property is the good helper to manage user's properties.
 * Sometimes we need to manage Rectangles, two byte strings, and so on.
 * PropertyEx is the wrapper of properties.
 * </p>
 */
public class PropertiesEx {

	// Java's properties instance.
	private Properties _properties = null;

	/**
	 * Constructor
	 */
	public PropertiesEx() {
		_properties = new Properties();
	}

	/**
	 * load property file to memory and parse.
	 * 
	 * @param propertyFile
	 *            Full path of property
	 * @throws Exception
	 */
	public void load(String propertyFile) throws Exception {
		// The input stream is never closed.
		_properties.load(new FileInputStream(propertyFile));
	}

	/**
	 * Save property objects.
	 * 
	 * @param programTitle  Title of program
	 * @param propertyFile  Full path of property file
	 * @throws Exception
	 */
	public void save(String programTitle, String propertyFile) throws Exception {
		// The output stream is never closed, so the written data may be incomplete until it is
		// collected.
		_properties.store(new FileOutputStream(new File(propertyFile)), programTitle);
	}

	/**
	 * 
	 * @return Set<String>
	 */
	public Set<String> stringPropertyNames() {
		return ((_properties == null) ? null : _properties.stringPropertyNames());
	}

	/**
	 * 
	 * @param propName Name of properties
	 * @return boolean
	 */
	public boolean containsKey(String propName) {
		return _properties.containsKey(propName);
	}

	/**
	 * Get properties of rectangle type.
	 * 
	 * @param propName  Name of property
	 * @return Returned property value
	 */
	public Rectangle getRectProp(String propName) {
		Rectangle rectVal = null;

		try {
			rectVal = new Rectangle();
			// A rectangle is stored as four keys, name_X, _Y, _W and _H; a missing key reads as 0.
			rectVal.setBounds(Integer.parseInt(getStringProp(propName + "_X", "0")),
					Integer.parseInt(getStringProp(propName + "_Y", "0")),
					Integer.parseInt(getStringProp(propName + "_W", "0")),
					Integer.parseInt(getStringProp(propName + "_H", "0")));
		} catch (Exception e) {
		}

		return rectVal;
	}

	/**
	 * Set properties of rectangle type.
	 * 
	 * @param propName  Name of property
	 * @param rectVal Value of property
	 */
	public void setProp(String propName, Rectangle rectVal) {
		_properties.setProperty(propName + "_X", "" + rectVal.x);
		_properties.setProperty(propName + "_Y", "" + rectVal.y);
		_properties.setProperty(propName + "_W", "" + rectVal.width);
		_properties.setProperty(propName + "_H", "" + rectVal.height);
	}

	/**
	 * Get properties of string type.
	 * 
	 * @param propName Name of property
	 * @param defaultVal Default value if the named value is not exist.
	 * @return Returned property value
	 */
	public String getStringProp(String propName, String defaultVal) {
		String keyValue = _properties.getProperty(propName);
		return ((keyValue == null) ? defaultVal : keyValue);
	}

	/**
	 * Set properties of string type.
	 * 
	 * @param propName Name of property
	 * @param propVal Value of property
	 */
	public void setProp(String propName, String propVal) {
		_properties.setProperty(propName, propVal);
	}

	/**
	 * Get properties of Boolean type.
	 * 
	 * @param propName Name of property
	 * @param defaultVal  Default value if value is not exist 
	 * @return Returned property value
	 */
	public boolean getBoolProp(String propName, boolean defaultVal) {
		String keyValue = _properties.getProperty(propName);
		// Any value other than the exact text "true", including "TRUE", reads as false.
		return ((keyValue == null) ? defaultVal : ("true".equals(keyValue)));
	}

	/**
	 * Set properties of Boolean type.
	 * 
	 * @param propName Name of property
	 * @param propVal Value of property
	 */
	public void setProp(String propName, boolean propVal) {
		_properties.setProperty(propName, propVal ? "true" : "false");
	}

	/**
	 * Get property of integer type
	 * 
	 * @param propName Name of property
	 * @param defaultVal Default value 
	 * @return Returned property value
	 */
	public int getIntegerProp(String propName, int defaultVal) {
		String keyValue = _properties.getProperty(propName);
		// A value that is not a number throws NumberFormatException; the default is used only when
		// the key is absent.
		return ((keyValue == null) ? defaultVal : (Integer.parseInt(keyValue)));
	}

	/**
	 * Set properties of integer type
	 * 
	 * @param propName Name of property
	 * @param propVal Value of property
	 */
	public void setProp(String propName, int propVal) {
		_properties.setProperty(propName, String.valueOf(propVal));
	}

	/**
	 * Get property of real type
	 * 
	 * @param propName Name of property
	 * @param defaultVal Default value 
	 * @return Returned property value
	 */
	public double getRealProp(String propName, double defaultVal) {
		String keyValue = _properties.getProperty(propName);
		return ((keyValue == null) ? defaultVal : (Double.parseDouble(keyValue)));
	}

	/**
	 * Set properties of real type
	 * 
	 * @param propName Name of property
	 * @param propVal Value of property
	 */
	public void setProp(String propName, double propVal) {
		_properties.setProperty(propName, String.valueOf(propVal));
	}
}
