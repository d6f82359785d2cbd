/*
 * Holds one upload part: a send name, a remote path defaulting to sample/error_param, a charset
 * defaulting to UTF-8, and content that is either a File or an in-memory byte array. getData
 * returns the bytes from whichever source is set.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FormFile {
	private final String TAG = "FormFile";
	private File file = null;
	private InputStream stream = null;
	private String remotePath = "sample/error_param";
	private String sendName;
	private String charset = "UTF-8";

	//in-memory content
	private byte[] data;

	public FormFile(String sendName, File file, String remotePath, String charset) {		
		this.sendName = sendName;
		Logger.warn(TAG, "FormFile, file_send_name is : " + sendName);
		this.file = file;
		try {
			// Opened eagerly; if the file cannot be opened the stream stays null and getData opens
			// it later.
			this.stream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A null remotePath or charset keeps the default.
		if (remotePath != null) {
			this.remotePath = remotePath;
		}
		if (charset != null) {
			this.charset = charset;
		}
	}

	public FormFile(String sendName, byte[] data, String remotePath, String charset) {
		this.sendName = sendName;
		Logger.warn(TAG, "FormFile, file_send_name is : " + sendName);
		this.data = data;
		if (remotePath != null) {
			this.remotePath = remotePath;
		}
		if (charset != null) {
			this.charset = charset;
		}
	}

	public File getFile() {
		return file;
	}

	public InputStream getInputStream() {
		return stream;
	}

	public byte[] getData() throws Exception{
		if(data != null){
			return data;
		}
		if (file != null) {
			if(stream == null){
				stream = new FileInputStream(file); 
			}
			// The buffer is sized from file.length cast to int. Each read fills from the current
			// offset into the remaining space until the buffer is full or the stream ends.
			byte[] data = new byte[(int) file.length()]; 
			int offset_file = 0;
			int offset_buffer = data.length;
			do {  
				int readedBytes = stream.read(data, offset_file, offset_buffer);	
				if (readedBytes < 0) {
					// end of stream reached early
					break ;
				}
				offset_file += readedBytes;  
				offset_buffer -= readedBytes;  
			} while (offset_file < data.length);  
			// The stream is closed and cleared, so getInputStream then returns null and a second
			// getData opens the file again.
			stream.close();
			stream = null;
			// A short read yields null: a length of 10 with 6 bytes read before end of stream
			// leaves offset_file at 6, not 10.
			if (offset_file == (int) file.length()) {			
				return data;
			} else {
				Logger.warn(TAG, "getData, offset_file != (int) file.length()!");
				return null;
			}
		}
		Logger.warn(TAG, "getData, file is null!");
		return null;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}
}
