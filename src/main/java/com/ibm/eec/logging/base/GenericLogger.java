package com.ibm.eec.logging.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Implementation of the generic logging package.  GenericLogger is a simple
 * file based implementation of the ILogger Interface.
 */
public abstract class GenericLogger implements ILogger {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM 5724-S91 (C) Copyright IBM Corporation 2007  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	public static final String CLASS = "com.ibm.eec.logging.base.GenericLogger";

	/*************************************************************************
	 * 
	 * log file facilities
	 * 
	 ************************************************************************/
	private static final Integer SYNC_FOR_LOG = new Integer( 0 );
	/**
	 * The lock, the roll-over limit and the flags below are static, so a setter called on any
	 * instance changes every GenericLogger. The limit is compared with the file length in bytes;
	 * 1024000 is 1000 x 1024.
	 */
	private static long svMaxLogLength = 1024000L;
	private static int MAX_NUM_LOGS = 30;

	private String ivDocRoot = "";
	private FileOutputStream ivFosLog = null;
	private PrintStream ivPsLog = null;
	private File ivFileLog = null;
	
	private static boolean svForkedOutput = false;		// turn off forking to standard out
	private static boolean svForkedException = false;	// turn off forking exceptions output to stderr	

	private static boolean svWarningEnabled = true;		// turn on warning level logging
	private static boolean svSevereEnabled = true;		// turn on severe level logging
	private static boolean svTraceEnabled = false;		// turn off trace level logging
	private static boolean svDebugEnabled = false;		// turn off debug level logging

	private static int svLogLevel = FINE;
	
	private String ivLogBaseName = "Simple";
	
	public abstract void addVersionToLog();
	
	public GenericLogger() {
	}
	
	public void setLogBasename(String basename) {
		ivLogBaseName = basename;
	}
	
	/**
	 * Base name and directory are read only when the stream is created: on the first write, at
	 * roll-over or after destroy.
	 */
	public void setLogDir(String docRoot) {
		ivDocRoot = docRoot;
	}
	
	public void setRollOver(long maxlength) {
		svMaxLogLength = maxlength;
	}
	
	public void setForkOutput( boolean f )
	{
		svForkedOutput = f;
	}
	
	public void setForkException( boolean f )
	{
		svForkedException = f;
	}
	
	/*************************************************************************
	 * 
	 * Logging methods.
	 * 
	 ************************************************************************/
	
	public void message(String clas, String method, String msg) {
		log(ILogger.INFO, 0, clas, method, msg );
	}
	
	public void message(String clas, String method, String msg, Object[] parms) {
		log(ILogger.INFO, 0, clas, method, msg+": "+Arrays.toString(parms) );
	}
	
	public void log( int level, int priority, String clas, String method, String message ) {
		log( level, priority, clas, method, message, null );
	}

	/**
	 * Example: ("p.C", "p.C.run", "hi") gives "p.C.run: hi", because only the text after the
	 * method's last dot is kept. ("p.C", null, "hi") gives "p.C: hi". A method such as "void run"
	 * is cut to "run".
	 */
	protected static String buildMessage(String clas, String method, String message) {
		StringBuffer msgBuf = new StringBuffer();
	
		if (clas != null)
			if (method != null)
				msgBuf.append(clas+".");
			else
				msgBuf.append(clas+": ");
		
		if (method != null) {
			if ((method.indexOf(".") != -1) && (clas != null))
				method = method.substring(method.lastIndexOf(".")+1);
			if (method.indexOf(" ") != -1)
				method = method.substring(method.lastIndexOf(" ")+1);
			msgBuf.append(method+": ");
		}
		
		if( message != null ) 
			msgBuf.append(message);
		
		return msgBuf.toString();
	}

	/**
	 * @return the svLogLevel
	 */
	public int getLogLevel() {
		return svLogLevel;
	}
	/**
	 * @param newLogLevel to set
	 */
	public void setLogLevel(int newLogLevel) {
		// Only turns flags on: each category at or above the level is enabled, and none is ever
		// disabled. A value of FINE or less enables debug; OFF enables none.
		svLogLevel = newLogLevel;
		
		if (newLogLevel <= SEVERE) svSevereEnabled = true;
		if (newLogLevel <= WARNING) svWarningEnabled = true;
		if (newLogLevel <= INFO) svTraceEnabled = true;
		if (newLogLevel <= FINE) svDebugEnabled = true;
	}
	
	private void createLogPrintStream() {
		try {
			synchronized(SYNC_FOR_LOG) {
				if (ivPsLog != null) {
					ivPsLog.flush();
					ivPsLog.close();
					ivPsLog = null;
				}
	
				if (ivFosLog != null) {
					try {
						ivFosLog.flush();
						ivFosLog.close();
					}
					catch (Throwable t) {
						t.printStackTrace();
					}
					ivFosLog = null;
				}
				
				// With the initial empty directory the path is just the separator, so setLogDir
				// belongs before the first write.
				String sLogDir = ivDocRoot + File.separator;
				File fileLogs = new File(sLogDir);
				fileLogs.mkdirs();
				
				String baseLogFileName = sLogDir + ivLogBaseName + ".log";
				
				ivFileLog = new File(baseLogFileName);
				boolean newFile = !ivFileLog.exists();
				if (ivFileLog != null && ivFileLog.exists() && ivFileLog.length() > svMaxLogLength) {
					// Need to rename the old file.
					SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy.MM.dd'-'HH.mm.ss");
					Date date = new Date();
					String newFileName = ivLogBaseName+"_"+dateFormatter.format(date) + ".log";
					File destFile = new File(sLogDir + newFileName);
					if (!ivFileLog.renameTo(destFile)) {// May fail on a name collision.
						// The second try adds the millisecond clock, so two roll-overs within the
						// same second still get distinct names.
						newFileName = ivLogBaseName+"_"+System.currentTimeMillis()+"_"+dateFormatter.format(date) + ".log";
						destFile = new File(sLogDir + newFileName);
						if (!ivFileLog.renameTo(destFile)) {
							// Both renames failed; raise the limit so the current file keeps being used.
							svMaxLogLength *= 2;
						}
					}
					// After a roll-over the base file is reopened as new, so the version header is
					// written at its top.
					newFile = true;
					ivFileLog = new File(baseLogFileName); // re-create the base log file
				}
				
				ivFosLog = new FileOutputStream(ivFileLog, true);
				ivPsLog = new PrintStream(ivFosLog);
				
				if( newFile)
				{
					addVersionToLog();
				}
							
				
				// Now remove the oldest logs beyond the max number of logs.
				File[] faChildren = fileLogs.listFiles(new EMrLogFilter());
				// Sorted newest first, so indices from MAX_NUM_LOGS upward are the oldest.
				// Example: with 33 files, indices 32, 31 and 30 are deleted. Any .log file whose
				// name contains the base name counts toward the limit.
				if (faChildren != null && faChildren.length > MAX_NUM_LOGS) {
					Arrays.sort(faChildren, new EMrLogDateComparator());
					for( int length = faChildren.length - MAX_NUM_LOGS; length > 0; length-- ) {
						faChildren[MAX_NUM_LOGS + length - 1].delete();
					}
				}
			}
		}
		catch (Throwable t) {
			// Reported through the println logger. Logging through this instance would call back
			// into createLogPrintStream while the stream is still null.
			LogFactory.getPrintlnLogger().exception(CLASS, "ExpressLoggingSupport",LoggingBaseResources.get().getString("exceptionThrown", new String[] { t.getMessage() }), t);
		}			
	}

	/**
	 * Filter for Log files (contain the base name and end in .log).
	 */
	protected class EMrLogFilter implements FilenameFilter {

		public boolean accept(File dir, String name) {
			if ( name != null && name.indexOf(ivLogBaseName) >= 0 && name.endsWith(".log")) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Comparator to sort files by date, newest first.
	 */
	protected class EMrLogDateComparator implements Comparator {

		/**
		 * Newest first. The object sort is stable, so files with equal timestamps keep their
		 * listFiles order.
		 */
		public int compare(Object o1, Object o2) {

			File d1 = (File) o1;
			File d2 = (File) o2;
			if (d1.lastModified() > d2.lastModified()) {
				return -1;
			} else if (d1.lastModified() == d2.lastModified()) {
				return 0;
			} else {
				return 1;
			}
		}

	}

	/**
	 * Writes a message to the log file, rolling the file over when needed.
	 * @param message
	 */
	private void log(String message) {

		// The size check runs on every message, outside the lock. A null stream also forces
		// creation, which is how the first write and a write after destroy open the file.
		if( ivFosLog == null || (ivFileLog != null && ivFileLog.length() > svMaxLogLength) )
		{
			createLogPrintStream();
		}
		
		String sThreadName = Thread.currentThread().getName();
		// A new DateFormat per call, since DateFormat instances are not thread-safe and log may
		// run on several threads.
		DateFormat date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, Locale.ENGLISH);
		Date time = new Date();
		message = sThreadName + ":<" + date.format(time) + ">: " + message;
		
		synchronized(SYNC_FOR_LOG) {
			if (ivPsLog != null) {
				// Written and flushed under the shared lock so lines from different threads do not
				// interleave. Flushing each line also keeps File.length current for the roll-over
				// check. If the stream could not be opened, the message is dropped.
				ivPsLog.println(message);

				if( svForkedOutput )
				{
					System.out.println(message);
				}

				// flush after every message
				ivPsLog.flush();
			}
		}
	}
	
	/*************************************************************************
	 * 
	 * Optimization methods
	 * 
	 ************************************************************************/
	
	private boolean isTraceEnabled() { return svTraceEnabled; }
	
	/**
	 * After destroy the streams are null, so the next log call reopens the file.
	 */
	public void destroy() {
		synchronized(SYNC_FOR_LOG) {
			if (ivPsLog != null) {
				ivPsLog.flush();
				ivPsLog.close();
				ivPsLog = null;
			}

			if (ivFosLog != null) {
				try {
					ivFosLog.flush();
					ivFosLog.close();
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
				ivFosLog = null;
			}
		}
	}
	
	public void log( int level, int priority, String classname, String method, String message, Throwable cause ) {
		
		try {
			// Nothing at all is logged at OFF.
			if (level == ILogger.OFF) return;

			String traceLevel;
			switch (level) {
				case ILogger.SEVERE:  traceLevel = LoggingBaseResources.get().getString("commonLogError"); break;
				case ILogger.WARNING: traceLevel = LoggingBaseResources.get().getString("commonLogWarning"); break;
				default: traceLevel = LoggingBaseResources.get().getString("commonLogDebug");
			}
			// Example: level 300 with priority 2 gives "[" + debug label + "-300,2]:".
			traceLevel = "[" + traceLevel + "-" + level + "," + priority + "]:";
			
			// Line breaks and tabs become spaces so each entry stays on one line.
			if (message != null) {
				message = message.replace('\n', ' ');
				message = message.replace('\r', ' ');
				message = message.replace('\t', ' ');
			}

			boolean doTrace = false;
			
			switch (level) {

				// These finer levels all follow the debug flag.
				case ILogger.FINEST:
				case ILogger.FINER:
				case ILogger.FINE:
				case ILogger.CONFIG: 
					if (isDebugEnabled()) {
						doTrace = true; 
					}
					break;
					
				case ILogger.INFO: 	    
					if (isTraceEnabled()) { 
						doTrace = true; 
					}
					break;
					
				case ILogger.WARNING:
					if (isWarningEnabled()) { 
						doTrace = true; 
					}
					break;

				case ILogger.SEVERE:
					if (isSevereEnabled()) { 
						doTrace = true; 
					}
					break;
					
				// Each recursive call lands on an explicit case, so it ends after one step, and
				// doTrace stays false here so the message is not written twice. Levels below FINEST
				// are dropped.
				default:
					// other levels are logged at the nearest lower known level
					if (level >= ILogger.SEVERE) {
						log( ILogger.SEVERE, priority, classname, method, message, cause);
					} else if (level >= ILogger.WARNING) {
						log( ILogger.WARNING, priority, classname, method, message, cause);
					}else if (level >= ILogger.INFO) {
						log( ILogger.INFO, priority, classname, method, message, cause);
					} else if (level >= ILogger.FINEST)
						log( ILogger.FINEST, priority, classname, method, message, cause);
					break;
			}
			
			if (doTrace) {
				if (message != null) {
					log(traceLevel+buildMessage(classname, method, message));
				}
				
				if (cause != null)
				{
					log(traceLevel+buildMessage(classname, method, stackTraceToSingleLine(cause)));
					if( svForkedException )	{ cause.printStackTrace(); }
				}
			}
		} catch( Throwable t )
		{
			// Logging never throws to the caller; its own failures go only to standard error.
			t.printStackTrace();
		}
	}
	
	/**
	 * test for Severe enabled
	 * @return isSevereEnabled
	 */
	public boolean isSevereEnabled() { return svSevereEnabled; }

	/**
	 * test for Warnings enabled
	 * @return isWarnings
	 */
	public boolean isWarningEnabled() { return svWarningEnabled; }

	/**
	 * test for information enabled
	 * @return isInfoEnabled
	 */
	public boolean isInfoEnabled() { return isTraceEnabled(); }
	
	/**
	 * test for Debug enabled
	 * @return isDebugEnabled
	 */
	public boolean isDebugEnabled() { return svDebugEnabled; }
	
	/**
	 * set disable/enabled Warning Level messages
	 * Default is enabled.
	 * @param b
	 */
	public static final void setWarningLevelEnabled(boolean b) { svWarningEnabled = b; }
	
	/**
	 * set disable/enabled Debug Level messages
	 * Default is disabled.
	 * @param b
	 */
	public static final void setDebugLevelEnabled(boolean b) { svDebugEnabled = b; }
	
	/**
	 * set disable/enabled Trace Level messages
	 * Default is disabled.
	 * @param b
	 */
	public static final void setTraceLevelEnabled(boolean b) { svTraceEnabled = b; }
	
	/**
	 * set disable/enabled Severe Level messages
	 * Default is enabled.
	 * @param b
	 */
	public static final void setSevereLevelEnabled(boolean b) { svSevereEnabled = b; }

	/**
	 * convert stack trace to a single line
	 * @param t
	 * @return the stack trace as a single line message
	 * @throws Exception
	 */
	protected static String stackTraceToSingleLine(Throwable t) throws Exception {
		// Line breaks and tabs in the trace become spaces, and the text is then wrapped in the
		// exceptionThrown resource message.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
	
		t.printStackTrace(pw);
		pw.flush();
		
		String trace = sw.toString();
		trace = trace.replace('\n', ' ');
		trace = trace.replace('\r', ' ');
		trace = trace.replace('\t', ' ');
		
		trace = LoggingBaseResources.get().getString("exceptionThrown", new String[] { trace });
	
		return trace;
	}
}
