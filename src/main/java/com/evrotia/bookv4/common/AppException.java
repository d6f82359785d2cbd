package com.evrotia.bookv4.common;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import unnamed.DateUtils;
import unnamed.DisplayHelper;
import unnamed.FileUtils;

/**
 * 应用异常：网络请求失败时抛出；同时作为未捕获异常处理器，把崩溃日志写入 filepath + filename
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

	public static String filepath = DisplayHelper.basePath + "log/";
	public static String filename = "crash.log";

	private Thread.UncaughtExceptionHandler defaultHandler;

	public AppException(String message) {
		super(message);
	}

	public AppException(Throwable cause) {
		super(cause);
	}

	private AppException() {
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * 获取并注册为默认的未捕获异常处理器
	 */
	public static AppException getAppExceptionHandler(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof AppException) {
			return (AppException) current;
		}
		AppException handler = new AppException();
		Thread.setDefaultUncaughtExceptionHandler(handler);
		return handler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("AppException", "uncaughtException", ex);
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		FileUtils.writeFile(filepath, filename,
				DateUtils.formatDate(new Date()) + " " + thread.getName() + "\n" + trace + "\n", true);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
