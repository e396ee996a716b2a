/*
 * Central file access: reads, listings and writes all go through a swappable IFileProvider, and
 * text is read and written as UTF-8.
 */
package editor.util;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.files.FileHandle;

public class FileUtil{
	public static interface IFileProvider{
		public FileHandle getFile(String path);
		public FileHandle getWriteFile(String path);
		public FileHandle[] getListFile(FileHandle folder);
	}
	static String charset = "UTF-8";
	/**
	 * The default provider reads from internal storage and writes to external storage.
	 * setFileProvider replaces it for every later call, including the path-based overloads below.
	 */
	private static IFileProvider fileProvider = new IFileProvider(){

		@Override
		public FileHandle getFile(String path){
			return Gdx.files.internal(path);
		}
		@Override
		public FileHandle getWriteFile(String path){
			return Gdx.files.external(path);
		}
		@Override
		public FileHandle[] getListFile(FileHandle folder){
			return folder.list();
		}
	};

	public static FileHandle getFile(String path){
		return fileProvider.getFile(path);
	}
	public static FileHandle[] getListFile(FileHandle folder){
		return fileProvider.getListFile(folder);
	}
	public static String readString(FileHandle file){
		return file.readString(charset);
	}
	/**
	 * Resolves the path with the installed provider's getFile, so reads follow whatever provider
	 * is current.
	 */
	public static String readString(String path){
		return readString(fileProvider.getFile(path));
	}
	public static void setFileProvider(IFileProvider fileProvider){
		FileUtil.fileProvider = fileProvider;
	}
	/**
	 * Any Throwable is printed and passed on, so a caller learns that the write failed.
	 */
	public static void writeFile(FileHandle file, String data, boolean append){
		try{
			file.writeString(data, append, charset);
		}catch(Throwable e){
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Uses getWriteFile rather than getFile, so with the default provider path-based writes go to
	 * external storage while path-based reads come from internal storage.
	 */
	public static void writeFile(String path, String data, boolean append){
		writeFile(fileProvider.getWriteFile(path), data, append);
	}
}
