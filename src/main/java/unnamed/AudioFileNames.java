package unnamed;

import java.io.File;

/**
 * 语音录音的文件名：录音目录下按时间取名的 .amr 文件
 */
public class AudioFileNames {

    public static String newFileName() {
        File dir = new File(DisplayHelper.rootPath + "voice");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".amr").getPath();
    }
}
