package com.ibm.eec.logging;

import com.ibm.eec.logging.base.GenericLogger;
import com.ibm.eec.logging.base.LogFactory;
import com.ibm.eec.logging.base.LoggingBaseResources;
import com.ibm.eec.logging.version.VersionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The ExpressLogger is the generic logging facility for the IBM Express family of components.
 * This logger operates on a properties file.  There are methods to log entry, exit, message,
 * info, debug, exception, severe and stack traces.  Most methods are overloaded to allow
 * fewer parameter inputs.
 * <p>
 * The user may take advantage of the captureProperties and captureFile to provide a user with the
 * current logging properties or a file already written to disk with the logging recorded.
 * <p>
 * The log files will be produced in the directory specified on the LogDir property.
 * A new log file will be taken every 'n' times the file size (KB).
 */
public class ExpressLogger extends GenericLogger{
	// Class level copyright
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM 5724-S91 (C) Copyright IBM Corporation 2007  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static final String CLASS = "com.ibm.eec.logging.ExpressLogger";
	/**
	 * Shared lock so that timestamped capture file names are created one at a time across all
	 * logger instances.
	 */
	private static final Integer SYNC_FOR_LOG = new Integer(0);
		
	private static final String SEPARATOR              = "_";
	private static final String LOGS_DIR                 = "logs";
	private static final String PROPERTIES_OUTPUT_FILENAME = "Properties.txt";
	private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy.MM.dd'-'HH.mm.ss.SSS");

	/**
	 * Versioning information written to the log
	 */
	private VersionManager ivVersionManager = new VersionManager();
	
	/**
	 * Maximum size for a capture file.  It start off as the max value of a long (9223372036854775807).
	 */
	private long ivCaptureFileLimit = Long.MAX_VALUE;

	/**
	 * Creates a logger based off of the given properties file
	 * <P>protected constructor, only allowed within factory
	 * 
	 * @param propertiesFullFile fully defined name of properties file
	 */
	protected ExpressLogger(String propertiesFullFile) {
		// Each setting below is applied in order. If a step throws, the settings already applied
		// stay, and the rest keep whatever GenericLogger set.
		super();
		try{
			LoggerUtils.load(propertiesFullFile);
			
			// Set the logging file base-name to the file defined in the properties
			setLogBasename(LoggerUtils.getStringProperty("com.ibm.eec.logging.LogFile"));
			
			// Gives the directory to place the log file.
			setLogDir(getRootDirectory());
		  
			// How much the log file can take up in KB, however, this needs to be set to bytes.
			// The default being 10 KB.
			setRollOver( LoggerUtils.getPositiveNumericProperty("com.ibm.eec.logging.LogSize", LoggerUtils.DEFAULT_LOG_SIZE_STRING) * 1024l );
			
			// Users may want console output or the same output going into the file.  Output is the println
			// and exception if we need a stack dump.  If we cannot find or know the property, default to off.
			boolean output    = false;// console output
			boolean exception = false;// stackdump output
	
			String outputStr = LoggerUtils.getStringProperty("com.ibm.eec.logging.ForkOutput");
			// "exception" turns on only the stack dump output. "on" or "true" turns on both, and
			// any other value, or none, leaves both off.
			if("exception".equalsIgnoreCase(outputStr)){
				exception=true;
			}
			else if ("on".equalsIgnoreCase(outputStr) ||
					"true".equalsIgnoreCase(outputStr)){
				output=true;
				exception=true;
			}
			setForkOutput(output);
			setForkException(exception);
			
			// We need to control the levels of messages we will allow.
			setDebugLevelEnabled(LoggerUtils.getBooleanProperty("com.ibm.eec.logging.DebugLevelLogging"));
			setTraceLevelEnabled(LoggerUtils.getBooleanProperty("com.ibm.eec.logging.TraceLevelLogging"));
			setWarningLevelEnabled(LoggerUtils.getBooleanProperty("com.ibm.eec.logging.WarningLevelLogging"));
			setSevereLevelEnabled(LoggerUtils.getBooleanProperty("com.ibm.eec.logging.SevereLevelLogging"));
			
			// Setup the capture file limit.
			ivCaptureFileLimit = LoggerUtils.getPositiveNumericProperty("com.ibm.eec.logging.CaptureFileLimit",
			                                                            LoggerUtils.DEFAULT_CAPTURE_FILE_SIZE_STRING);
		}
		catch (Throwable t) {
			// Failures are reported through the println logger and not rethrown, so the
			// constructor always returns a logger.
			LogFactory.getPrintlnLogger().exception(CLASS,
			                                        "ExpressLoggingSupport",
			                                        LoggingBaseResources.get().getString( "exceptionThrown", new String[]{t.getMessage()} ),
			                                        t);
		}
	}
	
	/**
	 * Do not allow a user to call this constructor.  Loggers are created through
	 * the ExpressLogFactory.
	 * <p>private constructor
	 */
	private ExpressLogger() {
		super();
	}
	

	/**
	 * @see com.ibm.eec.logging.base.GenericLogger#entry(String, String)
	 */
	public void entry(String classname, String method) {
		// Entry, exit, message and info share level INFO, debug and stackTrace use FINE, warning
		// uses WARNING, and severe and exception use SEVERE.
		log(INFO, 0, classname, method, "entry");
	}
	
	
	/**
	 * @see com.ibm.eec.logging.base.GenericLogger#entry(String, String, String)
	 */
	public void entry(String classname, String method, String parm) {
		log(INFO, 0, classname, method, "entry, parms: " + parm);
	}
	
	
	/**
	 * @see com.ibm.eec.logging.base.GenericLogger#entry(String, String, Object[])
	 */
	public void entry(String classname, String method, Object[] parms) {
		log(INFO, 0, classname, method, "entry, parms: " + convertParmsToString(parms));
	}
	
	
	/**
	 * @see com.ibm.eec.logging.base.GenericLogger#exit(String, String)
	 */
	public void exit(String classname, String method) {
		log(INFO, 0, classname, method, "exit");
	}
	
	
	/**
	 * @see com.ibm.eec.logging.base.GenericLogger#exit(String, String, Object)
	 */
	public void exit(String classname, String method, Object retValue) {
	    String retValueString = "null";
		if ( retValue != null ) {
			retValueString = retValue.toString();
		}
		log(INFO, 0, classname, method, "exit, return value: " + retValueString);
	}
	
	
	/**
	 * @see com.ibm.eec.logging.base.GenericLogger#message(String)
	 */
	public void message(String msg) {
		log(INFO, 0, null, null, msg);
	}
	
	
	/**
	 * @see com.ibm.eec.logging.base.GenericLogger#message(String, Object[])
	 */
	public void message(String msg, Object[] parms) {
		log(INFO, 0, null, null, msg + ": " + convertParmsToString(parms));
	}
	
	
	/**
	 * @see com.ibm.eec.logging.base.GenericLogger#debug(String, String, String)
	 */
	public void debug(String classname, String method, String msg) {
		log(FINE, 0, classname, method, msg);
	}
	
	
	/**
	 * @see com.ibm.eec.logging.base.GenericLogger#debug(String, String, String, Object[])
	 */
	public void debug(String classname, String method, String msg, Object[] parms) {
		log(FINE, 0, classname, method, msg + ": " + convertParmsToString(parms));
	}
	
	
	/**
	 * @see com.ibm.eec.logging.base.GenericLogger#info(String, String, String)
	 */
	public void info(String classname, String method, String msg) {
		log(INFO, 0, classname, method, msg);
	}
	
	
	/**
	 * @see com.ibm.eec.logging.base.GenericLogger#info(String, String, String, Object[])
	 */
	public void info(String classname, String method, String msg, Object[] parms) {
		log(INFO, 0, classname, method, msg + ": " + convertParmsToString(parms));
	}
	
	
	/**
	 * @see com.ibm.eec.logging.base.GenericLogger#warning(String, String, String)
	 */
	public void warning(String classname, String method, String msg) {
		log(WARNING, 200, classname, method, msg);
	}
	
	
	/**
	 * @see com.ibm.eec.logging.base.GenericLogger#warning(String, String, String, Object[])
	 */
	public void warning(String classname, String method, String msg, Object[] parms) {
		log(WARNING, 200, classname, method, msg + ": " + convertParmsToString(parms));
	}
	
	
	/**
	 * @see com.ibm.eec.logging.base.GenericLogger#severe(String, String, String)
	 */
	public void severe(String classname, String method, String msg) {
		log(SEVERE, 300, classname, method, msg);
	}
	
	
	/**
	 * @see com.ibm.eec.logging.base.GenericLogger#severe(String, String, String, Object[])
	 */
	public void severe(String classname, String method, String msg, Object[] parms) {
		log(SEVERE, 300, classname, method, msg + ": " + convertParmsToString(parms));
	}
	
	
	/**
	 * @see com.ibm.eec.logging.base.GenericLogger#exception(String, String, Throwable)
	 */
	public void exception(String classname, String method, Throwable throwable) {
		log(SEVERE, 200, classname, method, null, throwable);
	}
	
	
	/**
	 * @see com.ibm.eec.logging.base.GenericLogger#exception(String, String, String, Throwable)
	 */
	public void exception(String classname, String method, String msg, Throwable throwable) {
		log(SEVERE, 200, classname, method, msg, throwable);
	}
	
	
	/**
	 * Write out the stackTrace to the log file for debug level messages.
	 * 
	 * @param classname - Name of the Class from which the log is made
	 * @param method    - Name of the Method from which the log is made
	 */
	public void stackTrace(String classname, String method) {
		// A new Throwable records the current call stack, so the log shows how this point was
		// reached without any real error.
		log(FINE, 0, classname, method, null, new Throwable());
	}

	
	/**
	 * Copy the specified file into the directory specified for logging by the properties
	 * 
	 * @param filename - name of file to copy
	 * @param takeHead - true indicates to take the head of the file if capture limit is exceeded.
	 *                   false will take the tail.
	 */
	public void captureFile(String filename, boolean takeHead) {
		try {
			// Captured files go into the "logs" subdirectory. getRootDirectory always ends with a
			// separator, so plain concatenation is enough.
			String logsDir = getRootDirectory() + LOGS_DIR + File.separator;
			new File(logsDir).mkdirs();
			
			String strippedFilename = filename;
			// Only the part after the last platform separator is kept, so the copy lands directly
			// in the logs directory.
			int filenameStart = strippedFilename.lastIndexOf(File.separator);

			if (filenameStart >= 0) {
				strippedFilename = strippedFilename.substring(filenameStart + 1);
			}

			String newFilename = null;
			synchronized(SYNC_FOR_LOG){
				// Sleeping while holding the shared lock puts at least 10 ms between timestamps.
				// The pattern keeps milliseconds, so consecutive captures get different names.
				Thread.sleep(10);// make sure the date is different by at least 10ms

				// The name is the timestamp, then "_", then the original file name. The shared
				// formatter is not thread-safe, so it is used under the lock.
				newFilename = logsDir + DATE_FORMATTER.format(new Date()) + SEPARATOR + strippedFilename;
			}
			
			FileChannel src = null;
			FileChannel dest = null;

			try {
				src = new FileInputStream(filename).getChannel();
				// Both channels are opened inside the try, so the finally block closes whichever
				// ones were opened.
				dest = new FileOutputStream(newFilename).getChannel();

				// Determine the size of the file and set the limit size accordingly.
				long fileStart = 0;
				long fileSize  = src.size();
				// Example: with a limit of 1000 and a 5000-byte file, the head is bytes 0 to 999,
				// and the tail starts at 4000 for 1000 bytes.
				if ( ivCaptureFileLimit < fileSize ) {
					// Given that the there is a size limit set, see if we should take the tail or head.
					fileStart = takeHead ? 0 : (fileSize - ivCaptureFileLimit);
					// set file size to the limit.
					fileSize = ivCaptureFileLimit;
				}
				src.transferTo(fileStart, fileSize, dest);
				
				boolean priorInfoLevel = isInfoEnabled();
				
				//this is info level because we always want this logged, it is info about the log itself
				setTraceLevelEnabled(true);
				String msg = filename + " was copied into the log directory as " + newFilename;
				if ( ivCaptureFileLimit < src.size() ) {
					msg = msg + " (and truncated do to size limits)";
				}
				log(INFO, 200, CLASS, "captureFile", msg);
				setTraceLevelEnabled(priorInfoLevel);
			} catch (IOException e) {
				warning(CLASS, "captureFile", "Unable to copy file into the log directory - "+e.getMessage());
			} finally {
				try{
					if (src != null) src.close();
					if (dest != null) dest.close();
				} catch (IOException e) {
					warning(CLASS, "captureFile", e.getMessage());
				}
			}
		} catch (Exception unknownException) {
			// This catches failures outside the copy itself, such as an interrupted sleep. They go
			// to the println logger, which does not depend on this logger's files.
			LogFactory.getPrintlnLogger().exception(CLASS,
			                                        "captureFile",
			                                        LoggingBaseResources.get().getString( "exceptionThrown", new String[]{unknownException.getMessage()} ),
			                                        unknownException);
		}
	}


	/**
	 * The capture of the file defaults to take the top of the file if it is larger than the capture file limit.
	 * 
	 * @see #captureFile(String, boolean)
	 */
	public void captureFile(String filename) {
		captureFile(filename,true);
	}
	

	/**
	 * Write the current properties to the log directory, logs, with a timestamp prefix
	 */
	public void captureProperties() {
		try {
			String logsDir = getRootDirectory() + LOGS_DIR + File.separator;
			new File(logsDir).mkdirs();

			String newFilename = null;
			synchronized(SYNC_FOR_LOG){
				Thread.sleep(10);// make sure the date is different by at least 10ms

				// The name is the timestamp, then "_", then "Properties.txt", in the same logs
				// directory as captured files.
				newFilename = logsDir + DATE_FORMATTER.format(new Date()) + SEPARATOR + PROPERTIES_OUTPUT_FILENAME;
			}

			PrintWriter propWriter = null;

			try{
				propWriter = new PrintWriter( new FileOutputStream(newFilename) );
				
				LoggerUtils.getProperties().list(propWriter);
				
				boolean priorInfoLevel = isInfoEnabled();
				
				//this is info level because we always want this logged, it is info about the log itself
				setTraceLevelEnabled(true);
				log(INFO, 200, CLASS, "captureProperties", "Current properties and values were written into the log directory as " + newFilename);
				
				setTraceLevelEnabled(priorInfoLevel);
			}
			catch(IOException e){
				warning(CLASS, "captureProperties", "Unable to write properties into the log directory - "+e.getMessage());
			}
			finally{
				// Closing the writer also flushes the listed properties to the file.
				if (propWriter != null) propWriter.close();
			}
		} catch (Exception unknownException) {
			LogFactory.getPrintlnLogger().exception(CLASS,
			                                        "captureProperties",
			                                        LoggingBaseResources.get().getString( "exceptionThrown", new String[]{unknownException.getMessage()} ),
			                                        unknownException);
		}
	}
		
	
	/**
	 * Joins the parameters into a comma separated string, writing "null" for null entries.
	 */
	protected String convertParmsToString(Object[] parms) {
		String s;
		
		// parms must be non-null. An empty array gives an empty string.
		if( parms.length == 0 ) {
			return "";
		}
		if( parms[0] != null ) {
			s = parms[0].toString();
		}
		else {
			s = "null";
		}
		
		// The first element was handled above, so the loop starts at 1. Example: {"a", null, 3}
		// gives "a, null, 3".
		for(int i = 1; i < parms.length; i++){
			if( i < parms.length ) {
				s += ", ";
			}
			if( parms[i] != null ) {
				s += parms[i].toString();
			}
			else {
				s += "null";
			}
		}
		return s;
	}
	
	
	/**
	 * Return the current document root directory
	 * @return - root directory
	 */
	protected String getRootDirectory(){
		String sDocRoot = LoggerUtils.getStringProperty("com.ibm.eec.logging.LogDir");

		// Without a LogDir property, the canonical path of the current working directory is used.
		if (sDocRoot == null) {
			File f = new File(".");
			try {
				sDocRoot = f.getCanonicalPath();
			} catch (IOException e) {
				try {
				    LogFactory.getLogger().exception( CLASS, "getRootDirectory", null, e );
				} catch (Exception ex) {
					e.printStackTrace();
				}
			}
		}
		// The result always ends with a separator. Example: "/var/app" becomes "/var/app/".
		if ( !sDocRoot.endsWith(File.separator) ) {
			sDocRoot += File.separator;
		}
		
		return sDocRoot;
	}
	

	/**
	 * Adds versioning information to the log file
	 */
	public void addVersionToLog(){
		ivVersionManager.addVersionToLog(this);
	}
}
