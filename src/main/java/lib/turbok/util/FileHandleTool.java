package lib.turbok.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lib.turbok.common.DiosLogs;

/**
 *
 * 파일을 제어(이동, 복사, 제거, 크기 등) 도구
 *
 */
public enum FileHandleTool {

	/**
	 * Single enum constant, so the whole program shares one instance and one not-deleted list.
	 */
	FileHandleTool;

	// 삭제가 제대로 되지 않은 파일 목록
	private Set<String> _notDeletedFiles = null;

	/**
	 * 삭제가 제대로 되지 않은 파일 목록을 관리
	 *
	 */
	FileHandleTool() {
		_notDeletedFiles = new HashSet<String>();
	}

	/**
	 * 
	 * 조건에 맞는 파일을 삭제한다.
	 * 
	 * @param folderPath
	 *            : 검색 디렉토리 경로
	 * @param regPattern
	 *            : 검색 패턴 (regular expression)
	 * @param subFolder
	 *            : 하위 디렉토리 포함 여부
	 */
	public void DeleteFiles(String folderPath, String regPattern, boolean subFolder) {
		File folder = new File(folderPath);
		File[] files = folder.listFiles();
		// A missing or unreadable folder has nothing to delete.
		if (files == null)
			return;

		// get folder list
		for (File file : files) {
			if (file.isDirectory()) {
				if (subFolder) {
					// Recurses before deleting the folder itself; File.delete only removes empty
					// directories, so a folder keeps any file that did not match the pattern.
					DeleteFiles(folderPath + File.separator + file.getName(), regPattern, subFolder);
					file.delete();
				}
			} else if (file.getName().matches(regPattern)) {
				// if file is not deleted, add the file to not deleted list
				// and delete it later.
				if (!file.delete()) {
					// Added without the lock that DeleteFile and DeleteNotDeleted take on this
					// set.
					_notDeletedFiles.add(file.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * 
	 * 조건에 맞는 파일을 삭제한다.
	 * 
	 * @param folderPath
	 *            : 검색 디렉토리 경로
	 * @param regPattern
	 *            : 검색 패턴 (regular expression)
	 * @param subFolder
	 *            : 하위 디렉토리 포함 여부
	 * @param hourGap
	 *            : 삭제 파일의 수정 시간을 기준으로 현재 시간과의 시간 차이
	 */
	public void DeleteFiles(String folderPath, String regPattern, boolean subFolder, int hourGap) {
		File folder = new File(folderPath);
		Calendar current = Calendar.getInstance();
		Calendar modifiedTime = Calendar.getInstance();
		File[] files = folder.listFiles();
		// A missing or unreadable folder has nothing to delete.
		if (files == null)
			return;

		// get folder list
		for (File file : files) {
			if (file.isDirectory()) {
				if (subFolder) {
					DeleteFiles(folderPath + File.separator + file.getName(), regPattern, subFolder, hourGap);
				}
			} else if (file.getName().matches(regPattern)) {
				// date difference
				modifiedTime.setTimeInMillis(file.lastModified());
				// A file modified in the future gives a negative difference; its sign is dropped
				// below so that age counts the same way.
				long diffLong = (current.getTimeInMillis() - modifiedTime.getTimeInMillis());
				// Whole hours, truncated: a difference of 5,400,000 ms is 1 hour.
				int diffHour = (int) (diffLong / (60 * 60 * 1000));
				if (diffHour < 0) {
					diffHour = diffHour * -1;
				}

				// A negative hourGap deletes every matching file; otherwise the file must be
				// strictly older, so with hourGap 2 a file 2.9 hours old (diffHour 2) is kept.
				if (hourGap < 0 || (hourGap >= 0 && hourGap < diffHour)) {
					file.delete();
				}
			}
		}
	}

	/**
	 * 해당 경로에 위치한 파일을 제거한다. 만약 "not deleted list"를 관리하고 있는 경우 삭제가 성공하지 않으면 제거
	 * 파일을 추가하고, 해당 파일은 추후 다시 삭제를 시도한다.
	 * 
	 * @param deleteFile
	 *            제거할 파일의 경로
	 */
	public void DeleteFile(String deleteFile) {
		if (deleteFile == null || deleteFile.isEmpty()) {
			return;
		}

		File delFile = new File(deleteFile);

		// if file is not deleted, add the file to not deleted list
		// and delete it later.
		if (!delFile.delete()) {
			// Locked because callers on several threads may share this list through the single
			// enum instance.
			synchronized (_notDeletedFiles) {
				_notDeletedFiles.add(deleteFile);
			}
		}
	}

	/**
	 * 삭제 연기한 파일을 삭제한다.
	 *
	 */
	public void DeleteNotDeleted() {
		// Empty list, do not delete anything.
		if (_notDeletedFiles.isEmpty()) {
			// Read without the lock; an entry added just after this check waits for the next call.
			return;
		}

		// create new file list
		Set<String> newList = new HashSet<String>();

		// exclusive
		synchronized (_notDeletedFiles) {
			// enumerate all member of file list.
			for (String deleteFile : _notDeletedFiles) {

				File delFile = new File(deleteFile);

				// If file exist, delete it.
				if (delFile.exists()) {
					// if file is not deleted, add the file to not deleted list
					// and delete it later.
					if (!delFile.delete()) {
						// Files that no longer exist are dropped from the list; only files that
						// still fail to delete are kept.
						newList.add(deleteFile);
					}
				}
			}

			_notDeletedFiles.clear();
		}

		// Replaces the reference outside the lock, so a thread blocked on the old set afterwards
		// adds into the cleared set and that entry is lost.
		_notDeletedFiles = newList;
	}

	/**
	 * 삭제가 제대로 되지 않은 파일 목록을 반환한다.
	 * 
	 * @return 삭제되지 않는 파일 목록
	 */
	public Set<String> getDeleteFileList() {
		// Returns the live set, not a copy; DeleteNotDeleted swaps it for a new set.
		return _notDeletedFiles;
	}

	/**
	 * Check if file with the given path is valid file
	 * 
	 * @param foundFile
	 *            찾는 파일
	 * @return 존재 여부
	 */
	public boolean isExistFile(String foundFile) {
		File checkFile = new File(foundFile);
		boolean isOk = false;
		try {
			isOk = checkFile.isFile();
		} catch (Exception e) {
			DiosLogs.trace(e);
		}
		return isOk;
	}

	/**
	 * Whether the file is moved or is failed to move
	 * 
	 * @param sourceFile
	 *            이동시키려는 파일
	 * @param destFile
	 *            목적지 파일
	 * @return 성공 실패 여부
	 */
	public boolean MoveFile(String sourceFile, String destFile) {
		return MoveFile(new File(sourceFile), new File(destFile));
	}

	/**
	 * Whether the file is moved or is failed to move
	 * 
	 * @param srcFile
	 *            : 이동시키려는 파일
	 * @param destFile
	 *            : 목적지 파일
	 * @return 이동 성공 여부
	 */
	public boolean MoveFile(File srcFile, File destFile) {
		try {
			// First try the normal rename.
			if (!srcFile.renameTo(destFile)) {
				// if rename method didn't work
				byte[] buf = new byte[4096];
				int read = 0;
				// Both files are closed when the copy fails too.
				try (FileInputStream in = new FileInputStream(srcFile);
						FileOutputStream out = new FileOutputStream(destFile)) {
					while ((read = in.read(buf, 0, buf.length)) != -1) {
						out.write(buf, 0, read);
					}
				}

				// The result of delete is ignored, so true is returned even if the source is left
				// behind.
				srcFile.delete();

				return true;
			} else {
				return true;
			}
		} catch (Exception e) {
			DiosLogs.trace(e);
			return false;
		}
	}

	/**
	 * 원본 경로에 위치한 파일을 대상 경로로 복사한다.
	 * @param sourceFile 원본 경로
	 * @param targetFile  대상 경로
	 * @throws IOException
	 */
	public void copyFile(String sourceFile, String targetFile) throws IOException {
		File target = new File(targetFile);

		// 해당 경로에 파일이 존재한다면 삭제한다.
		if (target.exists()) {
			// The old target is removed first, so a longer old file leaves no trailing bytes after
			// the shorter copy.
			target.delete();
		}

		// 원본 파일을 열기위한 스트림 생성
		// 대상 파일을 열기위한 스트림 생성
		// Both files, and with them their channels, are closed when the copy fails too.
		try (RandomAccessFile inFile = new RandomAccessFile(sourceFile, "r");
				RandomAccessFile outFile = new RandomAccessFile(targetFile, "rw")) {
			// 원본 파일의 채널 생성
			FileChannel in = inFile.getChannel();
			// 대상 파일의 채널 생성
			FileChannel out = outFile.getChannel();
			// 원본 채널의 내용을 대상채널로 복사
			in.transferTo(0, inFile.length(), out);
		}
	}

	/**
	 * Get size of the file(byte)
	 * @param filePath: 파일 경로
	 * @return 파일 사이즈(바이트)
	 */
	public long getFileSize(String filePath) {
		File fileObj = new File(filePath);
		// fileObj is never null here; -1 marks a missing path, which keeps it apart from an empty
		// file of length 0.
		if (fileObj == null || !fileObj.exists()) {
			return -1;
		}

		return fileObj.length();
	}

	/**
	 * 경로의 디렉토리 안의 파일 이름 가져오기
	 * @param folderPath: 디렉토리 경로
	 * @param wildCardFile: *.csv 같이 검색 조건이 붙을 수 있음
	 * @return 디렉토리 경로를 붙인 파일 경로 목록, 파일이 없으면 null
	 * @throws Exception
	 */
	public static List<String> listFile(String folderPath, String wildCardFile) throws Exception {
		String pattern = wildCardFile;

		// Turns the wildcard into a regex: "*.csv" becomes ".*\.csv". Other regex characters pass
		// through unescaped.
		pattern = pattern.replace(".", "\\.").replace("?", ".").replace("*", ".*");

		File folderObj = new File(folderPath);
		File[] files = folderObj.listFiles();
		if (files == null || files.length == 0) {
			// An empty or unreadable folder returns null, not an empty list. A folder with no
			// matching files returns an empty list.
			return null;
		}

		List<String> fileList = new ArrayList<String>();

		for (File file : files) {
			String filePathName = file.getName();

			if ((file.isDirectory()) || !filePathName.matches(pattern)) {
				continue;
			}

			fileList.add(folderPath + File.separator + filePathName);
		}

		return fileList;
	}

	/**
	 * Copy files in the source directory to the target directory recursively
	 * @param srcDirStr: 원본 폴더 경로
	 * @param destDirStr: 타겟 폴더 경로
	 * @return 성공 여부
	 * @throws Exception
	 */
	public boolean copyDir(String srcDirStr, String destDirStr) throws Exception {
		File folderObj = new File(srcDirStr);
		File[] files = folderObj.listFiles();

		if (files == null || files.length == 0) {
			// An empty source folder returns false and does not create the target, so empty
			// subfolders are not copied.
			return false;
		}

		File destDir = new File(destDirStr);
		if (!destDir.exists() && !destDir.mkdirs()) {
			throw new Exception("mkdirs return false. Dir: " + destDir.getAbsolutePath());
		}

		for (File file : files) {
			String filePathName = file.getName();

			if (file.isDirectory()) {
				// The return value of the recursive call is ignored.
				copyDir(srcDirStr + File.separator + filePathName, destDirStr + File.separator + filePathName);

			} else {
				copyFile(srcDirStr + File.separator + filePathName, destDirStr + File.separator + filePathName);
			}
		}

		return true;
	}
}
