/*
 * Appends a line of text to log/<session>.txt under Const.dirName, creating the folder first. Each
 * session writes to its own file, and write errors are only logged.
 */
package util;

import cn.obvatra.shca.data.Const;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 检测日志，每个会话一个文件
 */
public class IFile {
	public void saveLog(String session, String text) {
		File dir = new File(Const.dirName, "log");
		dir.mkdirs();
		try {
			FileWriter writer = new FileWriter(new File(dir, session + ".txt"), true);
			writer.write(text + "\n");
			writer.close();
		} catch (IOException e) {
			LogUtils.log("saveLog:" + e.getMessage());
		}
	}
}
