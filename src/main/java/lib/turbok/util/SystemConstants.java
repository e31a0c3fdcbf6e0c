package lib.turbok.util;

/**
 * Facts about the system the JVM runs on.
 */
public class SystemConstants
{
	//! Windows 위에서 실행 중이면 true
	public static final boolean WINDOWS = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
}
