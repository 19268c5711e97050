/*
 * Turns an ACRA crash report into a labelled multi-line text, writes it to the error log between
 * separator lines, and hands the same text to the tracker of the activity returned by
 * DM_AbstractActivity.getInstance as a crash action, then flushes that tracker.
 */
package it.velreria.app.engine.acra;

import android.os.Build;
import android.util.Log;

import it.velreria.app.engine.helpers.DM_Tracker;
import it.velreria.app.ui.activities.DM_AbstractActivity;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * Report Sender
 */
public class CrashReportSender implements ReportSender {

	/* (non-Javadoc)
	 * @see org.acra.sender.ReportSender#send(org.acra.collector.CrashReportData)
	 */
	@Override
	public void send(CrashReportData report) throws ReportSenderException {
		String msg = createCrashLog(report);
		Log.e("CRASH", "=============================================");
		Log.e("CRASH", msg);
		Log.e("CRASH", "=============================================");
		
		// The action type is the name of the crash enum constant, so the tracker receives the
		// plain string crash together with the full log text.
		DM_AbstractActivity.getInstance().tracker.traceApp(DM_Tracker.ACTION_TYPE.crash.name(), msg);
		DM_AbstractActivity.getInstance().tracker.flushData();
	}

	/**
	 * Builds the text describing the crash
	 * 
	 * @param report
	 *            composer by ACRA
	 * @return crash log
	 */
	private String createCrashLog(CrashReportData report) {
		String carriageReturn = "\n";
		// Each field is appended with its label and a newline; a field the report returns as null
		// shows up as the text null.
		String body = "";
		body += "Package: " + report.get(ReportField.PACKAGE_NAME)
				+ carriageReturn;
		body += "DM_App Version code: "
				+ report.get(ReportField.APP_VERSION_CODE) + carriageReturn;
		body += "DM_App Version name: "
				+ report.get(ReportField.APP_VERSION_NAME) + carriageReturn;
		body += "CUSTOM DATA: " + report.get(ReportField.CUSTOM_DATA)
				+ carriageReturn;
		body += "Android: " + report.get(ReportField.ANDROID_VERSION)
				+ carriageReturn;
		// Manufacturer comes from Build on the running device, not from the report fields.
		body += "Manufacturer: " + Build.MANUFACTURER + carriageReturn;
		body += "Model: " + report.get(ReportField.PHONE_MODEL) + carriageReturn;
		body += "Crash Date: " + report.get(ReportField.USER_CRASH_DATE)
				+ carriageReturn;

		// The stack trace goes last and unlabelled, after all the header lines.
		body += report.get(ReportField.STACK_TRACE) + carriageReturn;
		return body;
	}
}
