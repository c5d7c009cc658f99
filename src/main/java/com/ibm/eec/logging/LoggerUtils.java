package com.ibm.eec.logging;

import com.ibm.eec.logging.base.LogFactory;
import com.ibm.eec.logging.base.LoggingBaseResources;
import com.ibm.eec.logging.version.VersionManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * LoggerUtils is a utility class having methods to configure the Express Logger 
 * via a set of pre-defined system properties.<br><br>
 * 
 * It is recommended that the Express Logger configuration be performed at the
 * beginning of the Application Class before creating any loggers.<br><br>
 * 
 * The configuration may be accomplished as follows:<br>
 * <list>
 * <li>Properties p = new Properties();<br>
 * <li>p.setProperty(LoggerUtils.EXPRESS_LOGGER_LOG_DIR, "logs");<br>
 * <li>p.setProperty(LoggerUtils.EXPRESS_LOGGER_LOG_SIZE, "1024");<br>
 * <li>p.setProperty(LoggerUtils.EXPRESS_LOGGER_WARNINGLOGGING, "true");<br>
 * <li>LoggerUtils.load(p);<br>
 * </list>
 */
public class LoggerUtils {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM 5724-S91 (C) Copyright IBM Corporation 2007  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	public static final String CLASS = "com.ibm.eec.logging.LoggerUtils";

	public static final boolean DEBUG = false;

	protected static final String NL = System.getProperty("line.separator");
	protected static final String EMPTY = "";

	/**
	 * Property defining the Express Logger output log filename prefix.
	 */
	public static final String EXPRESS_LOGGER_LOG_FILE = "com.ibm.eec.logging.LogFile";
	public static final String DEFAULT_LOG_FILE = "ExpressLogger";

	/**
	 * Property defining the Express Logger output log directory where output log file is created.
	 */
	public static final String EXPRESS_LOGGER_LOG_DIR = "com.ibm.eec.logging.LogDir";
	public static final String DEFAULT_LOG_DIR = ".";

	/**
	 * Property defining the Express Logger output log file size before switching to a new log file.
	 */
	public static final String EXPRESS_LOGGER_LOG_SIZE = "com.ibm.eec.logging.LogSize";
	/**
	 * DEFAULT_LOG_SIZE and DEFAULT_LOG_SIZE_STRING must hold the same number. The defaults table
	 * and the printed sample use only the string form.
	 */
	public static final long DEFAULT_LOG_SIZE = 10L;
	public static final String DEFAULT_LOG_SIZE_STRING = "10";

	/**
	 * Property defining the status of output log fork to standard out.
	 */
	public static final String EXPRESS_LOGGER_FORK_OUTPUT = "com.ibm.eec.logging.ForkOutput";
	public static final String DEFAULT_FLAG_FORK = "off";

	/**
	 * Property defining the status of Debug log messages.
	 */
	public static final String EXPRESS_LOGGER_DEBUGLOGGING = "com.ibm.eec.logging.DebugLevelLogging";
	public static final String DEFAULT_FLAG_DEBUGLOGGING = "false";

	/**
	 * Property defining the status of Trace log messages.
	 */
	public static final String EXPRESS_LOGGER_TRACELOGGING = "com.ibm.eec.logging.TraceLevelLogging";
	public static final String DEFAULT_FLAG_TRACELOGGING = "false";

	/**
	 * Property defining the status of Warning log messages.
	 */
	public static final String EXPRESS_LOGGER_WARNINGLOGGING = "com.ibm.eec.logging.WarningLevelLogging";
	public static final String DEFAULT_FLAG_WARNINGLOGGING = "true";

	/**
	 * Property defining the status of Severe log messages.
	 */
	public static final String EXPRESS_LOGGER_SEVERELOGGING = "com.ibm.eec.logging.SevereLevelLogging";
	public static final String DEFAULT_FLAG_SEVERELOGGING = "true";

	/**
	 * Property defining the maximum file size for problem capture.
	 */
	public static final String EXPRESS_LOGGER_CAPTURE_FILE = "com.ibm.eec.logging.CaptureFileLimit";
	public static final long DEFAULT_CAPTURE_FILE_SIZE = Long.MAX_VALUE;
	/**
	 * Evaluates to "9223372036854775807", the largest long value, when no override is given.
	 */
	public static final String DEFAULT_CAPTURE_FILE_SIZE_STRING = Long.toString( DEFAULT_CAPTURE_FILE_SIZE );

	// The Express Logger Properties.
	private static Properties properties = new Properties();

	// Boolean flag is set to true after the configuration settings have been loaded.
	private static boolean svConfigurationLoaded = false;

	/**
	 * This method is called for the purpose of returning the Express Logging properties.  If no configuration 
	 * settings have been loaded, the default settings for all Express load options will be loaded.
	 * 
	 * @return java.util.Properties
	 */
	public static Properties getProperties() {

		// The first call with nothing loaded installs the defaults merged with the current system
		// properties, so the nine Express keys are present in the result.
		if( !svConfigurationLoaded ) load( (Properties) null );

		// This is the system property set, not the private field. After load the two are the same
		// object, because load installs the field with System.setProperties.
		return System.getProperties();
	}

	/**
	 * Load is called for the purpose of configuring the Express Logger.  The inputted java.lang.String 
	 * should represent a path and filename of an existing properties file.  Only properties specified 
	 * in the file will be overriden, the others will be left as is.  If a given Property is not
	 * set, the system default will be used.  If a given property is set, that value will override the
	 * system default.
	 * <br><br>
	 * The property file should properly be formatted as follows:
	 * <cr><br>com.ibm.eec.logging.LogFile = [Express Logger Output Log Prefix]
	 * <cr><br>com.ibm.eec.logging.LogDir = [Express Logger Output Log Directory]
	 * <cr><br>com.ibm.eec.logging.LogSize = [Express Logger Output Log Maximum Filesize]
	 * <cr><br>com.ibm.eec.logging.ForkOutput = [Express Logger Fork Output to Out]
	 * <cr><br>com.ibm.eec.logging.DebugLevelLogging = [Express Logger Debug Level Messages]
	 * <cr><br>com.ibm.eec.logging.TraceLevelLogging = [Express Logger Trace Level Messages]
	 * <cr><br>com.ibm.eec.logging.WarningLevelLogging = [Express Logger Warning Level Messages]
	 * <cr><br>com.ibm.eec.logging.SevereLevelLogging = [Express Logger Severe Level Messages]
	 * <cr><br>com.ibm.eec.logging.CaptureFileLimit = [Express Logger Problem Capture File Size Limit]
	 * <br><br>
	 * 
	 * @param fileName java.lang.String
	 */
	public static void load( String fileName ) {

		// First set the defaults.
		properties = getDefaultProperties();

		// Next include the current system properties, which after an earlier load hold its settings.
		properties.putAll( System.getProperties() );

		// Next include any settings from the properties file.
		if( fileName != null ) {

			FileInputStream fIn = null;

			// A missing file is reported as a message and is not an error: the defaults and system
			// properties are still installed below. Any failure while reading is logged, not
			// thrown, and keys read before the failure stay merged.
			try {
				File file = new File( fileName );
				if( !file.exists() ) {
					LogFactory.getLogger().message( CLASS, "load","Properties file does not exist.");
				}
				else {
					fIn = new FileInputStream( fileName );
					properties.load( fIn );
				}
			}
			catch( Exception e ) {
				LogFactory.getLogger().exception( CLASS, "load",e );
			}
			finally {
				try {
					// Closed in finally so the stream is released whether loading succeeded or
					// threw. A failure to close is only logged.
					if( fIn != null ) fIn.close();
				}
				catch( Exception e1 ) {
					LogFactory.getLogger().exception( CLASS, "load","Unable to close properties file", e1 );
				}				
			}
		}

		// Precedence follows the putAll order: file values beat system properties and earlier loads,
		// which beat the defaults. Installing the merged set with System.setProperties makes every
		// key visible through System.getProperty for the whole JVM.
		System.setProperties( properties );
		svConfigurationLoaded = true;
	}
	
	/**
	 * Load is called for the purpose of configuring the Express Logger.  The inputted java.util.Properties 
	 * object should contain properties that override the system defaults.  Only properties specified in the 
	 * Properties object will be overriden, the others will be left as is.  If a given Property is not
	 * set, the system default will be used.  If a given property is set, that value will override the
	 * system default.
	 * <br><br>
	 * The following system properties are used internally by the Express Logger:
	 * <cr>
	 * <br><cr>com.ibm.eec.logging.LogFile = [Express Logger Output Log Prefix]
	 * <cr><br>com.ibm.eec.logging.LogDir = [Express Logger Output Log Directory]
	 * <cr><br>com.ibm.eec.logging.LogSize = [Express Logger Output Log Maximum Filesize]
	 * <cr><br>com.ibm.eec.logging.ForkOutput = [Express Logger Fork Output to Out]
	 * <cr><br>com.ibm.eec.logging.DebugLevelLogging = [Express Logger Debug Level Messages]
	 * <cr><br>com.ibm.eec.logging.TraceLevelLogging = [Express Logger Trace Level Messages]
	 * <cr><br>com.ibm.eec.logging.WarningLevelLogging = [Express Logger Warning Level Messages]
	 * <cr><br>com.ibm.eec.logging.SevereLevelLogging= [Express Logger Severe Level Messages]
	 * <cr><br>com.ibm.eec.logging.CaptureFileLimit = [Express Logger Problem Capture Maximum File Size]
	 * <br><br>
	 * 
	 * @param configuration
	 */
	public static void load( Properties configuration ) {

		// First set the defaults.
		properties = getDefaultProperties();

		// Next include the current system properties, which after an earlier load hold its settings.
		properties.putAll( System.getProperties() );

		// Next include any settings from the Properties object.
		if( configuration != null ) properties.putAll( configuration );

		// Same precedence as the file variant: entries in configuration win, then system
		// properties and earlier loads, then defaults. A null configuration installs only the rest.
		System.setProperties( properties );
		svConfigurationLoaded = true;
	}

	/**
	 * This method is called to retrieve the default system properties for the Express Logger.
	 * 
	 * @return Properties
	 */
	protected static Properties getDefaultProperties() {

		// A fresh object per call, so callers may change the result without touching the defaults.
		Properties defaults = new Properties();

		defaults.setProperty( EXPRESS_LOGGER_LOG_FILE, DEFAULT_LOG_FILE );
		defaults.setProperty( EXPRESS_LOGGER_LOG_DIR, DEFAULT_LOG_DIR );
		defaults.setProperty( EXPRESS_LOGGER_LOG_SIZE, DEFAULT_LOG_SIZE_STRING );
		defaults.setProperty( EXPRESS_LOGGER_FORK_OUTPUT, DEFAULT_FLAG_FORK );
		defaults.setProperty( EXPRESS_LOGGER_DEBUGLOGGING, DEFAULT_FLAG_DEBUGLOGGING );
		defaults.setProperty( EXPRESS_LOGGER_TRACELOGGING, DEFAULT_FLAG_TRACELOGGING );
		defaults.setProperty( EXPRESS_LOGGER_WARNINGLOGGING, DEFAULT_FLAG_WARNINGLOGGING );
		defaults.setProperty( EXPRESS_LOGGER_SEVERELOGGING, DEFAULT_FLAG_SEVERELOGGING );
		defaults.setProperty( EXPRESS_LOGGER_CAPTURE_FILE, DEFAULT_CAPTURE_FILE_SIZE_STRING );

		return defaults;
	}

	/**
	 * This method is called to retrieve String property values from the Express Logger.
	 * 
	 * @param property
	 * @return String
	 */
	public static String getStringProperty( String property ) {

		String value = null;

		// Reads the merged field, so before any load every key returns null. A value that is not a
		// String fails the cast; that is logged and null is returned.
		try { value = (String) properties.get( property ); }
		catch( Exception e ) {
			LogFactory.getLogger().exception( CLASS,
											   "Property '"+property+"' has an invalid string value '"+properties.get( property )+"'",e );
		}

		return value;
	}

	/**
	 * This method is called to retrieve boolean property values from the Express Logger.
	 * 
	 * @param property
	 * @return boolean
	 */
	public static boolean getBooleanProperty( String property ) {

		boolean value = false;

		try {
			// A missing key gives null, and Boolean treats null and any text other than "true"
			// (ignoring case) as false. So an odd value quietly reads as false, and only a failed
			// cast reaches the catch.
			String stringValue = (String) properties.get( property );
			value = new Boolean( stringValue ).booleanValue();
		}
		catch( Exception e ) {
			ExpressLogFactory.getLogger().exception( CLASS,
			"Property '"+property+"' has an invalid boolean value '"+properties.get( property )+"'",e );
		}

		return value;
	}

	/**
	 * This method is called to retrieve Positive Integer property values from the Express Logger.
	 * 
	 * @param property
	 * @param defaultValue
	 * @return long
	 */
	public static long getPositiveNumericProperty( String property, String defaultValue ) {

		// -1 marks "no valid value". A missing key or unparseable text leaves it there, since the
		// NumberFormatException is swallowed below. Zero is accepted. Example: "1024" returns
		// 1024, while "-5", "abc" or a missing key logs and returns the parsed defaultValue, so
		// "10" gives 10.
		long value = -1;
		String stringValue = null;

		try {
			stringValue = (String) properties.get( property );
			value = new Long( stringValue ).longValue();
		}
		catch( Exception e ) { }

		if( value < 0 ) {

			LogFactory.getLogger().exception( CLASS,
											   "Property '"+property+"' has an invalid integer value '"+stringValue+"'",null );
			// The default is not range checked, so a negative default is returned as it is. Only
			// an unparseable default falls back to 0.
			try { value = new Long( defaultValue ).longValue(); }
			catch( NumberFormatException nfe ) {
				value = 0;
				LogFactory.getLogger().exception( CLASS,
												   "Default Value '"+defaultValue+"' is an invalid integer value",null );
			}
		}

		return value;
	}


	/**
	 * This method prints out to System.out the default logging properties used by the
	 * LoggerUtils.
	 */
	public static void printDefaultLoggingProperties() {

		// Header lines start with '#', which the Properties file format treats as comments, so the
		// whole output can be saved and passed to load(String).
		System.out.println( "# ***************************************************" );
		System.out.println( "# Logging Properties                                 " );
		System.out.println( "# ---------------------------------------------------" );
		System.out.println( "# "+EXPRESS_LOGGER_LOG_FILE+" : Name of the Log File (without .log suffix)" );
		System.out.println( "# "+EXPRESS_LOGGER_LOG_DIR+"  : Name of the Log File Directory" );
		System.out.println( "# "+EXPRESS_LOGGER_LOG_SIZE+" : Maximum Log File Size in KB" );
		System.out.println( "# "+EXPRESS_LOGGER_FORK_OUTPUT+"          : Fork Output to Standard Out (off/exception/on)" );
		System.out.println( "# "+EXPRESS_LOGGER_DEBUGLOGGING+"   : Turn Debug Tracing On/Off (true/false)" );
		System.out.println( "# "+EXPRESS_LOGGER_TRACELOGGING+"   : Turn Info Tracing On/Off (true/false)" );
		System.out.println( "# "+EXPRESS_LOGGER_WARNINGLOGGING+" : Turn Warning Tracing On/Off (true/false)" );
		System.out.println( "# "+EXPRESS_LOGGER_SEVERELOGGING+"  : Turn Severe Tracing On/Off (true/false)" );
		System.out.println( "# "+EXPRESS_LOGGER_CAPTURE_FILE+"    : Maximum Size of Files for Failure Capture" );
		System.out.println( "# ***************************************************" );
		System.out.println( EXPRESS_LOGGER_LOG_FILE+"="+DEFAULT_LOG_FILE );
		System.out.println( EXPRESS_LOGGER_LOG_DIR+"="+DEFAULT_LOG_DIR );
		System.out.println( EXPRESS_LOGGER_LOG_SIZE+"="+DEFAULT_LOG_SIZE_STRING );
		System.out.println( EXPRESS_LOGGER_FORK_OUTPUT+"="+DEFAULT_FLAG_FORK );
		System.out.println( EXPRESS_LOGGER_DEBUGLOGGING+"="+DEFAULT_FLAG_DEBUGLOGGING );
		System.out.println( EXPRESS_LOGGER_TRACELOGGING+"="+DEFAULT_FLAG_TRACELOGGING );
		System.out.println( EXPRESS_LOGGER_WARNINGLOGGING+"="+DEFAULT_FLAG_WARNINGLOGGING );
		System.out.println( EXPRESS_LOGGER_SEVERELOGGING+"="+DEFAULT_FLAG_SEVERELOGGING );
		System.out.println( EXPRESS_LOGGER_CAPTURE_FILE+"="+DEFAULT_CAPTURE_FILE_SIZE_STRING );
	}

	/**
	 * This method returns the Express Manifest File version information, or an empty
	 * string if it cannot be read.
	 * 
	 * @return String
	 */
	public static String getManifestVersionInformation() {
		
		// Starts as EMPTY so any failure from VersionManager yields an empty string instead of
		// propagating.
		String versionInfo = EMPTY;
		try {
			versionInfo = VersionManager.getManifestVersionInformation();
		} catch (Exception e) {
			String message = LoggingBaseResources.get().getString("exceptionThrown", new String[] { e.getLocalizedMessage() });
			ExpressLogFactory.getLogger().warning(CLASS, "getVersionInformation", message );
			ExpressLogFactory.getLogger().exception(CLASS, "getVersionInformation", e );
		}
		return versionInfo;
	}

	/**
	 * The LoggerUtils main method, invoke the class directly with the -printDefaultProperties
	 * flag to print to standard out, the current default property settings.
	 * 
	 * @param args
	 */
	public static void main( String [] args ) {

		// Flags are matched ignoring case and unknown ones are ignored. The version line is
		// printed in every case, with or without arguments.
		if( args.length > 0 ) {

			for( int i = 0; i < args.length; i++ ) {

				if( args[i].equalsIgnoreCase( "-printDefaultProperties" ) ) {
					printDefaultLoggingProperties();
				}
			}
		}
		System.out.println( NL + getManifestVersionInformation() );
	}
}
