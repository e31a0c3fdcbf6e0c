package lib.turbok.util;

import java.io.Closeable;
import java.io.File;

//! 임시 파일의 위치를 모듈 단위에서 관리합니다.
public enum DataFileManager implements Closeable
{
	/**
	 * Single enum constant, so exactly one instance holds the temporary folder setting for the
	 * module.
	 */
	Me;

	private String _temporaryPath = null;

	private DataFileManager()
	{
		this.init();
	}

	private void init()
	{
	}

	//! 현재 모듈에서 사용하고 있는 임시 파일의 경로를 반환합니다.
	private String getTempFolder()
	{
		// An empty or null path falls back to a "temporary" folder under the module path, computed
		// lazily on first use.
		if (_temporaryPath == null || _temporaryPath.isEmpty())
			_temporaryPath = UsefulTool.GetModulePath() + File.separator + "temporary";

		return _temporaryPath;
	}

	public static DataFileManager instance()
	{
		return Me;
	}

	//! 데이터 저장을 위한 임시 폴더를 지정합니다.
	public static void setTemporaryPath( String path )
	{
		instance()._temporaryPath = path;
	}

	//! 현재 모듈에서 사용하고 있는 임시 파일의 경로를 반환합니다.
	public static String getTemporaryPath()
	{
		return instance().getTempFolder();
	}

	//! 현재 모듈이 사용중인 임시 파일을 삭제합니다.
	public static void deleteTempFiles( int hourGap )
	{
		String tempPath = getTemporaryPath();

		File fp = new File( tempPath );
		// A missing folder is created and the method returns, since there is nothing to delete
		// yet.
		if (!fp.exists())
		{
			fp.mkdir();
			return;
		}
		FileHandleTool.FileHandleTool.DeleteFiles( tempPath, ".*\\.dmap$", false, hourGap );
		FileHandleTool.FileHandleTool.DeleteFiles( tempPath, ".*\\.txt$", false, hourGap );
		FileHandleTool.FileHandleTool.DeleteFiles( tempPath, ".*\\.log$", false, hourGap );

		String imagePath = tempPath + File.separator + "image";
		fp = new File( imagePath );
		if (!fp.exists())
		{
			fp.mkdir();
			// A missing image subfolder is created and the image cleanup is skipped.
			return;
		}

		FileHandleTool.FileHandleTool.DeleteFiles( tempPath + File.separator + "image", ".*\\.jpg$", false, hourGap );
		FileHandleTool.FileHandleTool.DeleteFiles( tempPath + File.separator + "image", ".*\\.jpeg$", false, hourGap );
		FileHandleTool.FileHandleTool.DeleteFiles( tempPath + File.separator + "image", ".*\\.png$", false, hourGap );
	}

	//! 모듈 내에서 사용할 고유한 이름의 임시 파일을 제공합니다.
	public static String generateUniqueFile( String prefix, String suffix, boolean autoDelete )
	{
		return generateUniqueFile( instance().getTempFolder(), prefix, suffix, autoDelete );
	}

	public static String generateUniqueFile( String path, String prefix, String suffix, boolean autoDelete )
	{
		// The process id and a "_" lead the name so close() can later delete this process's files
		// by that prefix, and no other process's whose id only starts the same; autoDelete is not
		// used here.
		String filePath = path + File.separator + UsefulTool.getCurrentProcessId() + "_"
				+ UsefulTool.GenerateUniqueString( prefix, suffix );
		return filePath;
	}

	public static void closeAll()
	{
		DataFileManager.instance().close();
	}

	@Override
	public void close()
	{
		// Deletes every file in the temporary folder whose name starts with this process id,
		// matching names made by generateUniqueFile.
		String filePattern = "^" + UsefulTool.getCurrentProcessId() + "_.*";
		FileHandleTool.FileHandleTool.DeleteFiles( getTemporaryPath(), filePattern, false );
	}

}
