package com.welderen.frame.constant;

import android.os.Environment;

import java.io.File;

/**
 * 框架常量
 */
public class FrameConstant {

	/** 服务器地址，取设置ycm.server，默认本机 */
	public static final String SERVER_URL = System.getProperty("ycm.server",
			"http://localhost:5008/");

	/** 上传文件临时存放目录，以分隔符结尾 */
	public static final String UPLOAD_FILE_DIR_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "ycm" + File.separator + "upload" + File.separator;
}
