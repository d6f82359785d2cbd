/*
 * Keeps a crash log as a text file named logDirName inside LOG_DIR and uploads log files through
 * MultipartUploader. dumpException and dumpLog create the LogFileManager lazily; it writes a
 * header line when it creates the file, then appends one line per record. sendFile uploads that
 * one file, while sendFiles uploads every entry FilesManager listed, so initFilesManager must run
 * first, and updateFilesInfo drops entries that are gone. The extra map from the last dump or
 * sendFiles call stays in mExtraParams and is sent as form parameters by both upload methods.
 * getSendInterval measures seconds since a send time kept in the default SharedPreferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class ErrorLogUtil {

	//File & Dir
	public static final String LOG_DIR = Environment.getExternalStorageDirectory().toString() + "/CrashCatcher/";
	/**
	 * Used as the log file's name, not a directory: LOG_DIR + logDirName is the full path, and a
	 * change only affects a LogFileManager created afterwards.
	 */
	public static String defaultLogDirName = "ErrorLog";
	public static String logDirName = defaultLogDirName;
	//Upload url
	private String uploadUrl = "http://beta.example/upload/do";
	private final String TAG = "errorLogUtil";
	Context context;
	/**
	 * Created on the first dump or sendFile and reused after that, so it keeps pointing at the
	 * file chosen at that moment.
	 */
	private LogFileManager mFileManager = null;
	private HashMap<String, String> mExtraParams = null;
	private FilesManager mFilesManager = null;
	
	public static final String SEND_TIME_KEY = "SEND_TIME";
	
	public ErrorLogUtil(Context context) {
		this.context = context;
	}

	/**
	 * Each record is one text line of fields, each a key glued directly to its value and closed by
	 * fieldSeparator; the first line is the header written at creation.
	 */
	class LogFileManager{
		public static final String LOG_CREATE_TIME_KEY = "LOG_CREATE_TIME";
		public static final String LOG_CREATE_SECONDS_KEY = "LOG_CREATE_SECONDS";
		public static final String FILE_CREATE_TIME_KEY = "FILE_CREATE_TIME";
		public static final String FILE_CREATE_SECONDS_KEY = "FILE_CREATE_SECONDS";
		private final String fieldSeparator = "*^*";
		private final String recordSeparator = "@_@";
		private File mFile = null;
		private final String TAG = "FileManager";
		/**
		 * path and name are joined by plain concatenation, so path must end with a separator as
		 * LOG_DIR does; the header is written only when the file did not exist yet.
		 */
		public LogFileManager(String path, String name) {
			Logger.warn(TAG, "FileManager, enter FileManager.");
			Logger.warn(TAG, "FileManager, path is : " + path);
			Logger.warn(TAG, "FileManager, name is : " + name);
			File file_dir = null;
			if (path != null) {
				file_dir = new File(path);
			}
			if(file_dir != null && !file_dir.exists()){
				file_dir.mkdirs();
			}
			this.mFile = new File(path + name);
			if(!mFile.exists()){
				try {
					mFile.createNewFile();
					Logger.warn(TAG, "FileManager, createNewFile success.");
					writeHeader();					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		public File getFile(){
			return mFile;
		}
		
		public String getFileName(){
			if(mFile != null){
				return mFile.getName();
			}
			return null;
		}
		
		private void writeHeader(){
			if (mFile != null && mFile.isFile() && mFile.exists()) {
				StringBuilder str = new StringBuilder();
				long now = System.currentTimeMillis();
				Date date_now = new Date(now);
				SimpleDateFormat sdf_now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
				String now_time = sdf_now.format(date_now);
				if (now_time != null) {
					str.append(FILE_CREATE_TIME_KEY);
					str.append(now_time);
					str.append(fieldSeparator);
				}
				// FILE_CREATE_SECONDS receives the raw currentTimeMillis value, a millisecond
				// count.
				String now_time_seconds = Long.toString(now);
				if (now_time_seconds != null) {
					str.append(FILE_CREATE_SECONDS_KEY);
					str.append(now_time_seconds);
					str.append(fieldSeparator);
				}
				str.append("\n");
				try {
					// Opened without append, so this overwrites the file; it is only called right
					// after createNewFile.
					OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(mFile), "UTF-8");
					osw.write(str.toString());
					osw.close();
					Logger.warn(TAG, "createHeader success.");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Logger.warn(TAG, "createHeader, mFile is null or can't write!");
			}
		}
		
		//message line breaks are replaced so each record stays on one line
		public boolean dumpSingleLine(String message, HashMap<String, String> extra){
			if (message != null && mFile != null && mFile.isFile() && mFile.exists()) {
				StringBuilder str = new StringBuilder();
				long now = System.currentTimeMillis();
				Date date_now = new Date(now);
				SimpleDateFormat sdf_now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
				String now_time = sdf_now.format(date_now);
				if (now_time != null) {
					str.append(LOG_CREATE_TIME_KEY);
					str.append(now_time);
					str.append(fieldSeparator);
				}
				String now_time_seconds = Long.toString(now);
				if (now_time_seconds != null) {
					str.append(LOG_CREATE_SECONDS_KEY);
					str.append(now_time_seconds);
					str.append(fieldSeparator);
				}
				if (extra != null){
					// Keys come out in HashMap order, so field order within a line is not fixed;
					// the key "seckey=" is left out of the written line.
					Iterator<String> keys = extra.keySet().iterator();
					while (keys.hasNext()) {
						String key = keys.next();
						if (key.toString().equals("seckey=")){
							continue;
						}
						str.append(key);
						str.append(extra.get(key));
						str.append(fieldSeparator);
					}
				}
				// Example: message "a\nb" with extra {uid=: 7} gives
				// LOG_CREATE_TIME<time>*^*LOG_CREATE_SECONDS<millis>*^*uid=7*^*a@_@b*^* and a
				// newline.
				str.append(message.replace("\n", recordSeparator)).append(fieldSeparator).append("\n");
				OutputStreamWriter osw;
				try {
					// Append mode keeps the header and earlier records; a write error is printed
					// and control falls through to return false.
					osw = new OutputStreamWriter(new FileOutputStream(mFile, true), "UTF-8");
					osw.write(str.toString());
					osw.close();
					Logger.warn(TAG, "dumpSingleLine success.");
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Logger.warn(TAG, "dumpSingleLine, mFile is null or can't write!");
				return false;
			}
			return false;
		}
		
		public String readHeader(){
			if(mFile != null && mFile.isFile() && mFile.exists()){
				InputStreamReader isr;
				try {
					isr = new InputStreamReader(new FileInputStream(mFile), "UTF-8");
					BufferedReader br = new BufferedReader(isr);
					String str = null;
					try {
						str = br.readLine();
						br.close();					
						isr.close();
						Logger.warn(TAG, "readHeader success.");
						return str;
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {					
					e.printStackTrace();
				}
			}else{
				System.out.println("readHeader, mFile can't read.");
			}			
			return null;
		}
		
		/**
		 * Reads the whole file and keeps the last line seen; returns null for an empty file or on
		 * a read error.
		 */
		public String readLastLine(){
			if(mFile != null && mFile.isFile() && mFile.exists()){
				InputStreamReader isr;
				try {
					isr = new InputStreamReader(new FileInputStream(mFile), "UTF-8");
					BufferedReader br = new BufferedReader(isr);
					String str1 = null;
					String str2 = null;
					try{
						while ((str1 = br.readLine()) != null) {
							str2 = str1;
						}
						br.close();					
						isr.close();
						Logger.warn(TAG, "readLastLine success.");
						return str2;
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {					
					e.printStackTrace();
				}
			}else{
				System.out.println("readHeader, mFile can't read.");
			}			
			return null;
		}
		
		public String readErrorLog(){
			if(mFile != null && mFile.isFile() && mFile.exists()){
				InputStreamReader isr;
				try {
					isr = new InputStreamReader(new FileInputStream(mFile), "UTF-8");
					BufferedReader br = new BufferedReader(isr);
					String str1 = null;
					StringBuilder str2 = new StringBuilder();
					try{
						while ((str1 = br.readLine()) != null) {
							// Header lines are skipped and the rest are joined with no newline
							// between them, so each record's trailing fieldSeparator is what marks
							// where it ends.
							if (str1.contains(FILE_CREATE_TIME_KEY)){
								continue;
							}
							str2.append(str1);
						}
						br.close();					
						isr.close();
						Logger.warn(TAG, "readErrorLog success.");
						return str2.toString();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {					
					e.printStackTrace();
				}
			}else{
				System.out.println("readHeader, mFile can't read.");
			}			
			return null;
		}
		
		/**
		 * true only means the file existed when delete was called.
		 */
		public boolean deleteFile(){
			if(mFile != null && mFile.isFile() && mFile.exists()){
				mFile.delete();
				Logger.warn(TAG, "deleteFile, success.");
				return true;
			}else{
				Logger.warn(TAG, "deleteFile, failed!");
				return false;
			}
		}
		
	}
	
	/**
	 * read log dir get files info.
	 */
	class FilesManager{
		private File[] mFiles = null;
		private String[] mFileNames = null;
		/**
		 * When the directory is missing the constructor returns early and both arrays stay null.
		 */
		public FilesManager(String path) {
			Logger.warn(TAG, "FilesManager, enter FileManager.");
			Logger.warn(TAG, "FileManager, path is : " + path);
			File file_dir = null;
			if (path != null) {
				file_dir = new File(path);
			}
			if (!file_dir.exists()) {
				Logger.warn(TAG, "FilesManager, dir not exits.");
				return;
			} else{
				mFiles = file_dir.listFiles();
			}
			// mFileNames[i] is the name of mFiles[i]; sendFiles relies on that index pairing.
			mFileNames = new String[mFiles.length];
			for (int i = 0; i < mFileNames.length; ++i){
				mFileNames[i] = new String(mFiles[i].getName());
			}
		}
		public File[] getFiles(){
			return this.mFiles;
		}
		public String[] getFileNames() {
			return this.mFileNames;
		}
		/**
		 * Deletes every existing regular entry but reports false if any entry was null or not a
		 * file, so after updateFilesInfo has cleared entries it returns false even when every
		 * remaining file was deleted.
		 */
		public boolean deleteFiles() {
			boolean flag = true;
			if (mFiles != null){
				for (int i = 0; i < mFiles.length; ++i){
					if (mFiles[i] != null && mFiles[i].isFile() && mFiles[i].exists()){
						Logger.warn(TAG, "deleteFiles, file name : " + mFiles[i].getName());
						mFiles[i].delete();
					} else{
						flag = false;
					}
				}
				if (flag) {
					Logger.warn(TAG, "deleteFiles, success.");
					return true;
				} else {
				    Logger.warn(TAG, "deleteFiles, failed, not all delete.");
				    return false;
				}
			} else {
				Logger.warn(TAG, "deleteFiles, mFiles == null.");
				return false;
			}
			
		}
		
		/**
		 * Entries are set to null rather than removed so indices stay aligned with mFileNames;
		 * subdirectories and files deleted since listing become null.
		 */
		public void updateFilesInfo() {
			for(int i = 0; i < mFiles.length; ++i){
				if(mFiles[i] == null){
					Logger.warn(TAG, "updateFilesInfo, file: " + i + " null.");
				} else if(!mFiles[i].isFile()){
					Logger.warn(TAG, "updateFilesInfo, file: " + i + " not file.");
					mFiles[i] = null;
				} else if(!mFiles[i].exists()){
					Logger.warn(TAG, "updateFilesInfo, file: "+ i + " not exits.");
					mFiles[i] = null;
				}
			}
		}
	}
	
	/**
	 * Init LogFileManager to for the other methods
	 */
	private void initLogFileManager(){
		if (mFileManager == null) {
			this.mFileManager = new LogFileManager(LOG_DIR, logDirName);
		}
	}
	
	public void initFilesManager(){
		if (mFilesManager == null) {
			this.mFilesManager = new FilesManager(LOG_DIR);
		}
	}
	public void updateFilesInfo(){
		if (mFilesManager != null){
			mFilesManager.updateFilesInfo();
		}
	}
	
	/**
	 * Stored even when null; both upload methods send whatever the last call left here.
	 */
	private void setExtraParams(HashMap<String, String> extra){
		this.mExtraParams = extra;
	}
	
	public boolean dumpException(Throwable ex, HashMap<String, String> extra){
		if(ex != null){
			initLogFileManager();
			setExtraParams(extra);
			StringBuffer mDumpInfo = new StringBuffer();
			Writer writer = new StringWriter();
			PrintWriter pw = new PrintWriter(writer);
			// The full trace of ex is written first, then the trace of each cause in turn, all
			// into one string that becomes a single record.
			ex.printStackTrace(pw);
			Throwable cause = ex.getCause();
			while (cause != null) {
				cause.printStackTrace(pw);
				cause = cause.getCause();
			}
			pw.close();
			String result = writer.toString();
			mDumpInfo.append(result);
			if(!mFileManager.dumpSingleLine(mDumpInfo.toString(), extra) ){	
				Logger.warn(TAG, "dumpLog, dumpSingleLine failed!");
				return false;
			}
		}else{
			Logger.warn(TAG, "dumpLog, ex is null!");
			return false;
		}
		return true;
	}
	/**
	 * Appends a message with the extra parameters as one line to the log file.
	 */
	public boolean dumpLog(String message, HashMap<String, String> extra){
		if(message != null){
			initLogFileManager();
			setExtraParams(extra);
			if(!mFileManager.dumpSingleLine(message, extra) ){	
				Logger.warn(TAG, "dumpLog, dumpSingleLine failed!");
				return false;
			}
		}else{
			Logger.warn(TAG, "dumpLog, ex is null!");
			return false;
		}
		return true;
	}
	
	/**
	 * The first call stores the current time in seconds under SEND_TIME_KEY and returns 0. Later
	 * calls return seconds since that value, e.g. stored 1000 and now 1600 gives 600. Nothing here
	 * updates the stored time after the first call.
	 */
	public int getSendInterval(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String sendTime=sp.getString(SEND_TIME_KEY, "0");
        if(sendTime.equals("0")){
            long now = System.currentTimeMillis()/1000;
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SEND_TIME_KEY, Long.toString(now)); 
            editor.commit();
            return 0;
        }
        long now,last;
        int time_interval;
        now = System.currentTimeMillis()/1000;
        last = Long.parseLong(sendTime);
        time_interval =(int)(now-last);
        return time_interval;
	}

	public boolean sendFiles(HashMap<String, String> extra){
		boolean ifSendSuccess = false;
		setExtraParams(extra);
		try {
			// Requires initFilesManager to have run; otherwise getFiles below throws and the catch
			// makes the method return false.
			updateFilesInfo();
			MultipartUploader uploader = new MultipartUploader();
			int num = 0; //files num
			// The first pass counts non-null entries to size the upload array.
			for(int i = 0; i < mFilesManager.getFiles().length; ++i){
				if(mFilesManager.getFiles()[i] != null){
					++num;
				}
			}
			Logger.warn(TAG, "sendFiles, files num are : " + num);
			FormFile[] send_files = new FormFile[num];
			int file_num = 0;
			for (int i = 0; i < send_files.length; ++i){
				long dateTaken = System.currentTimeMillis();
				Logger.warn(TAG, "sendFiles, dateTaken is : " + dateTaken);
				// file_num skips null entries, so send_files[i] takes the i-th remaining file; the
				// count from the first pass keeps this within the array.
				while (mFilesManager.getFiles()[file_num] == null) {
					++file_num;
				}
				Logger.warn(TAG, "sendFiles, file_num is : " + file_num);
				// The upload name is file name + current millis + index, e.g. ErrorLog with time
				// 500 and index 2 gives ErrorLog5002; default remote path and charset apply.
				send_files[i] = new FormFile(mFilesManager.getFileNames()[file_num] + dateTaken + i, mFilesManager.getFiles()[file_num], null, null);
				++file_num;
			}
			// With no network nothing is sent and false is returned; files are not deleted here
			// either way.
			if (uploader.isNetworkConnected(context)) {
				ifSendSuccess = uploader.upload(uploadUrl, mExtraParams, send_files);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (ifSendSuccess) {
			Logger.warn(TAG, "sendFiles success.");
		} else {
			Logger.warn(TAG, "sendFiles failed.");
		}
		return ifSendSuccess;
	}
	
	/**
	 * Uploads only the current log file, named its file name plus current millis, with the extra
	 * params left by the last call. Returns false when offline or on any exception.
	 */
	public boolean sendFile(){
		boolean ifSendSuccess = false;
		initLogFileManager();
		try {
			long now = System.currentTimeMillis();
			MultipartUploader uploader = new MultipartUploader();
			FormFile upload_file = new FormFile(mFileManager.getFileName() + now, mFileManager.getFile(), null, null);
			if (uploader.isNetworkConnected(context)) {
				ifSendSuccess = uploader.upload(uploadUrl, mExtraParams, upload_file);
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}		
		if (ifSendSuccess) {
			Logger.warn(TAG, "sendFile success.");
		} else {
			Logger.warn(TAG, "sendFile failed.");
		}
		return ifSendSuccess;
	}
	
	/**
	 * Needs mFileManager, which exists only after a dump or sendFile call; it only logs the header
	 * and the joined records.
	 */
	public void readFile(){
		Logger.warn(TAG, "readFile, head is : " + mFileManager.readHeader());
		Logger.warn(TAG, "readFile, errorlog is : " + mFileManager.readErrorLog());
	}
	
	/**
	 * Returns false when no LogFileManager was created yet or its file no longer exists.
	 */
	public boolean deleteLogFile(){
		if(mFileManager != null){
			if(mFileManager.deleteFile()){
				return true;
			} else{
				return false;
			}
		} else{
			Logger.warn(TAG, "deleteFile, mFileManager == null, failed.");
			return false;
		}
	}
	public boolean deleteFiles(){
		if(mFilesManager != null){
			if(mFilesManager.deleteFiles()){
				return true;
			} else{
				return false;
			}
		} else{
			Logger.warn(TAG, "deleteFile, mFileManager == null, failed.");
			return false;
		}
	}
	/**
	 * filepath and filename are concatenated directly, so filepath must end with a separator; the
	 * directory check first only serves to log which part is missing.
	 */
	public boolean ifLogFileExist(String filepath, String filename){
		File dir = new File(filepath);  
		if(!dir.exists()){  
			Logger.warn(TAG, "ifLogFileExist, dir not exist.");
			return false;  
		}  
		File file = new File(filepath + filename); 
		if(!file.exists()){
			Logger.warn(TAG, "ifLogFileExist, file not exist.");
			return false;
		} 
		Logger.warn(TAG, "ifLogFileExist, file exist.");
		return true;
	}
	
}
