package editor.util;

import platform.GuideState;

import storage.FileEntry;

public class FileUtil{
	/**
	 * Replacing the provider changes every static read, write and listing in this class.
	 */
	public static interface IFileProvider{
		public FileEntry getFile(String path);
		public FileEntry getWriteFile(String path);
		public FileEntry[] getListFile(FileEntry folder);
	}
	static String charset = "UTF-8";
	/**
	 * By default, reads go to internal files and writes go to external files.
	 */
	private static IFileProvider fileProvider = new IFileProvider(){

		@Override
		public FileEntry getFile(String path){
			FileEntry fileEntry = GuideState.files.internal(path);
			return fileEntry;
		}
		@Override
		public FileEntry getWriteFile(String path){
			return GuideState.files.external(path);
		}
		@Override
		public FileEntry[] getListFile(FileEntry folder){
			return folder.list();
		}
	};

	public static FileEntry getFile(String path){
		return fileProvider.getFile(path);
	}
	public static FileEntry[] getListFile(FileEntry folder){
		return fileProvider.getListFile(folder);
	}
	public static String readString(FileEntry file){
		return file.readString(charset);
	}
	public static String readString(String path){
		FileEntry file = fileProvider.getFile(path);
		return readString(file);
	}
	public static void setFileProvider(IFileProvider fileProvider){
		FileUtil.fileProvider = fileProvider;
	}
	/**
	 * Any Throwable is printed and swallowed, so a caller cannot tell that the write failed.
	 */
	public static void writeFile(FileEntry file, String data, boolean append){
		try{
			file.writeString(data, append, charset);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	public static void writeFile(String path, String data, boolean append){
		FileEntry file = fileProvider.getWriteFile(path);
		writeFile(file, data, append);
	}
}
