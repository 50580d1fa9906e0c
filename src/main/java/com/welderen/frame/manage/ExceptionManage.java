/*
 * Installs itself as the process's default uncaught-exception handler and remembers the handler
 * that was there before. On a crash it writes the thread name and stack trace to
 * crash/crash_<time>.txt under the app's files directory, then passes the exception on to the
 * remembered handler, so the usual crash handling still follows.
 */
package com.welderen.frame.manage;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获：把崩溃信息写入文件，再交给原来的处理器
 */
public class ExceptionManage implements Thread.UncaughtExceptionHandler {

	private final File mLogDir;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	private ExceptionManage(Application application) {
		mLogDir = new File(application.getFilesDir(), "crash");
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static void startCatchExcepteion(Application application) {
		// The instanceof check keeps a second call from wrapping an ExceptionManage that is
		// already installed.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionManage)) {
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionManage(application));
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		mLogDir.mkdirs();
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(new File(mLogDir, "crash_" + time + ".txt")));
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// When no earlier handler was present, the crash ends here once it has been logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
