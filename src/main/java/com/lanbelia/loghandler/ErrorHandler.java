/*
 * Handles crashes from uncaught exceptions for the whole process. registerNewErrorHandler installs
 * an instance as the default handler. The first instance created also stores the previous default
 * in a static field. On a crash with a non-null context, the stack trace is logged as text. If a
 * particular package is installed, a new thread sends that text, together with the static mail
 * address and subject, in a VIEW intent typed with DEFINED_TYPE. In both cases the process is then
 * killed. Call enableEmailReports before a crash so the intent carries those values.
 */
package com.lanbelia.loghandler;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * @Description: 统一捕捉处理错误的处理程序
 */
@SuppressWarnings("unused")
public class ErrorHandler implements Thread.UncaughtExceptionHandler {

	private final Application mContext;

	LinearLayout linear ;
	ScrollView scroView;
	LinearLayout linearInScro;
	TextView myTextView ;
	Button sendButton ;
	
	private static final String LOG_TAG = "ErrorHandler";	
	private static Thread.UncaughtExceptionHandler defaultHandler;
	private static final String TITLE_MAIL = "title mail";
	private static final String DEV_MAIL = "dev mail";
	private static String myDeveloperMailAdress ;
	private static String myMailSubject = "Error in Acme App" ;
	public static final String DEFINED_TYPE = "errors/lanbelia_unhandle_exception_catcher";

	private static final String PASSED_ERROR_TEXT_ID = "Error Text";

	public ErrorHandler(Application context) {
		mContext = context;

		// Only the first instance keeps the earlier default, so registering twice does not chain
		// one ErrorHandler to another.
		if (defaultHandler == null) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler() ; 
		}
	}

	/**
	 * Prints the full stack trace, including its causes, into an in-memory writer and returns the
	 * result as one string.
	 */
	public static String throwableToString(Throwable t){
		StringWriter sw = new StringWriter();
		PrintWriter p = new PrintWriter(sw);
		t.printStackTrace(p);
		String s = sw.toString();
		p.close();
		return s;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		MyLog.e(LOG_TAG,"A wild 'Uncaught exeption' appeares!");
		ex.printStackTrace();

		// With a null context, the crash goes to the handler that was the default before this one.
		if(mContext != null){
			MyLog.e(LOG_TAG, "exeption : " + throwableToString(ex) + "");
			handleException(throwableToString(ex));
		}else {
			MyLog.e(LOG_TAG,"No current activity set -> error activity couldn't be started");
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Writes static fields shared by every instance; handleException reads them only when it
	 * builds the intent.
	 */
	public static void enableEmailReports(String developerEmailAdress, String emailTitle){
		myDeveloperMailAdress = developerEmailAdress;
		myMailSubject = emailTitle;
	}
	
	public static void registerNewErrorHandler(Application context){
		ErrorHandler catcher = new ErrorHandler(context);
		Thread.setDefaultUncaughtExceptionHandler(catcher);
	}

	/**
	 * 若已安装测试工具，则把错误信息交给其展示，然后结束进程
	 */
	private void handleException(final String error) {
		MyLog.e(LOG_TAG, "isInstall()="+isInstall());
		// When the package is installed, the intent is built and started on a separate thread,
		// which then exits the process. Otherwise the process exits at once.
		if(isInstall()){
			new Thread() {
				@Override
				public void run() {
					Intent i = new Intent(Intent.ACTION_VIEW);
					// Needed because the activity is started from an Application context rather
					// than from an Activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra(PASSED_ERROR_TEXT_ID, error);
					i.putExtra(DEV_MAIL, myDeveloperMailAdress);
					i.putExtra(TITLE_MAIL, myMailSubject);
					i.setType(DEFINED_TYPE);
					
					MyLog.e(LOG_TAG, "mContext.startActivity");
					mContext.startActivity(i);
					exit();
				}
			}.start();
		}else{
			exit();
		}
	}

	private boolean isInstall()
	{
		boolean install = false ;
		PackageInfo packageInfo = null;
		String packageName = "com.lanbelia.testtools" ;
		if (packageName != null && !"".equals(packageName)) {
			try {
				// Looks the package up by name with no flags; if it is missing,
				// NameNotFoundException leaves packageInfo null, so the method returns false.
				packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				packageInfo = null;
				e.printStackTrace();
			}
		}

		if (packageInfo != null) {
			install = true;
		}
		return install ;
	}
	
	private void exit(){
		// Kills the current process by its own pid, then calls System.exit with status 1.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}
	
}
