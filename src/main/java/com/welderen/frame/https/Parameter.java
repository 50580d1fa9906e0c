/*
 * Holds request parameters in a LinkedHashMap, so NetWork sends them in the order they were first
 * set; setting a key again replaces its value. hasFile tells NetWork whether to use multipart.
 */
package com.welderen.frame.https;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，值为字符串或文件
 */
public class Parameter {

	/** 参数名和值，按加入的顺序 */
	Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void setParam(String key, String value) {
		params.put(key, value);
	}

	public void setParam(String key, File file) {
		params.put(key, file);
	}

	/** 有文件参数时需要用multipart上传 */
	boolean hasFile() {
		for (Object value : params.values()) {
			if (value instanceof File)
				return true;
		}
		return false;
	}
}
