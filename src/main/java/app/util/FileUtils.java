package app.util;

import java.io.File;

/**
 * 파일 관련 기능을 모아놓은 클래스
 */
public class FileUtils {
	
	/**
	 * 파일을 삭제하는 코드
	 */
	public static void deleteFile(String szFilePath) {
		
		try {
			File file = new File(szFilePath);
			// Only regular files are deleted; directories and missing paths are left alone, and
			// failures are ignored.
			if (file.isFile()) {
				file.delete();
			}
		}
		catch (Exception ignored) {
		}
	}
	
	/**
	 * 파일이 존재하는지 여부 확인
	 */
	public static boolean fileExists(String szFilePath) {
		
		try {
			File file = new File(szFilePath);
			if (file.isFile()) {
				return true;
			}
		}
		
		catch (Exception ignored) {
		}
		return false;
	}
	
	/**
	 * 폴더를 만드는 코드 
	 */
	public static void createDirectory(String szPath) {
		
		try {
			File folder = new File(szPath);
			
			/** 폴더가 없다면 */
			if (folder.isDirectory() == false) {
				// mkdirs also creates missing parents; its result is not checked.
				folder.mkdirs();
			}
		}
		catch (Exception ignored) {
		}
	}
	
	/**
	 * 파일을 이동하는 코드
	 * 
	 * @return 이동 성공 여부
	 */
	public static boolean moveFile(String szSrc, String szDstFolder, String szDst) {
		
		try {
			/** 파일이 존재하는지 여부를 체크한다. */
			File src = new File(szSrc);
			// A missing or non-regular source returns false before any folder is created.
			if (!src.isFile()) {
				return false;
			}
			
			File dstFolder = new File(szDstFolder);
			if (!dstFolder.isDirectory()) {
				dstFolder.mkdirs();
			}
			
			File dst = new File(szDst);
			// An existing destination file is removed first so the rename can take its place.
			if (dst.isFile()) {
				dst.delete();
			}
			
			/** 파일을 이동한다. */
			return src.renameTo(dst);
		}
		catch (Exception e) {
			return false;
		}
	}
}
