/*
 * Turns an uncaught exception into an e-mail report: the stack trace and build fields are gathered
 * into one text, offered to a mail app through a chooser, and then the process is ended.
 */
package com.seltaren.ijinglelibrary.crashreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash reporter used when UserUtils.reportOnEmail is on: an uncaught exception opens an e-mail
 * with the stack trace and device details, then the process ends.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Activity mActivity;

	public ExceptionHandler(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));

		StringBuilder report = new StringBuilder();
		report.append("CAUSE OF ERROR\n\n").append(stackTrace.toString());
		report.append("\nDEVICE INFORMATION\n");
		report.append("Brand: ").append(Build.BRAND).append('\n');
		report.append("Device: ").append(Build.DEVICE).append('\n');
		report.append("Model: ").append(Build.MODEL).append('\n');
		report.append("SDK: ").append(Build.VERSION.SDK_INT).append('\n');
		report.append("Release: ").append(Build.VERSION.RELEASE).append('\n');

		Intent mail = new Intent(Intent.ACTION_SEND);
		mail.setType("message/rfc822");
		mail.putExtra(Intent.EXTRA_SUBJECT, mActivity.getPackageName() + " crash report");
		mail.putExtra(Intent.EXTRA_TEXT, report.toString());
		mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser intent gets FLAG_ACTIVITY_NEW_TASK of its own, because createChooser wraps
		// the mail intent in a new intent whose flags are set separately.
		mActivity.startActivity(Intent.createChooser(mail, "Send crash report").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

		// The process ends right after the chooser is started; System.exit runs only if
		// killProcess returns.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
}
