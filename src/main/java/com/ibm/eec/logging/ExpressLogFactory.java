package com.ibm.eec.logging;

import com.ibm.eec.logging.base.LogFactory;

/**
 * IBM Express Logging performs the messaging and logging functions to Express related
 * applications.  The use of this class will provide your logging with an entry and exit
 * trace, the ability to record debug murmurs as well as system and application exceptions
 * <p>
 * The easiest way to create an ExpressLogger instance is to use the ExpressLogFactory
 * create method.  The logger it creates is kept as the factory's default logger and is
 * returned by getDefaultLogger.
 * <p>
 * This logger operates on an initialized property file.  The log files will be produced
 * in the directory specified on the LogDir property.  A new log file will be taken
 * every 'n' times the file size (KB).
 */
public final class ExpressLogFactory
{
	// Class level copyright
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM 5724-S91 (C) Copyright IBM Corporation 2007  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * Single shared default logger. It stays null until createExpressLogger or setDefaultLogger
	 * runs, and it goes back to null after destroy.
	 */
	private static ExpressLogger svGenLog = null;
	
	
	/**
	 * Static factory method creating an ExpressLogger.
	 * @param propFilename - filename for properties file (needs full path, may be relative)
	 * @return The <i>ExpressLogger</i> instance used as the default.
	 */
	public static ExpressLogger createExpressLogger(String propFilename)
	{
		// Every call builds a new logger and replaces the default. The previous logger is not
		// destroyed here.
		svGenLog = new ExpressLogger(propFilename);
		if ( svGenLog != null )
		{
			LogFactory.setDefaultLogger(svGenLog);
		}
		return svGenLog;
	}


	/**
	 * Gets this <i>ExpressLogger</i> instance.
	 * @return <i>ExpressLogger</i>.
	 */
	public static ExpressLogger getDefaultLogger()
	{
		return(svGenLog);
	}
	

	/**
	 * Sets this <i>ExpressLogger</i> instance.
	 * @param logger - The <i>ExpressLogger</i> instance used as the default.
	 */
	protected static void setDefaultLogger(ExpressLogger logger)
	{
		svGenLog = logger;
	}
	
	
	/**
	 * Destroys this <i>ExpressLogger</i> instance.
	 */
	protected static void destroy()
	{
		if ( svGenLog != null )
		{
			// The logger is destroyed before the field is cleared, so later getLogger calls build
			// a fresh logger instead of returning the destroyed one.
			svGenLog.destroy();
			svGenLog = null;
		}
	}
	
	
	/**
	 * Gets this <i>ExpressLogger</i> instance.
	 * If createExpressLogger has not been called yet, a new logger with default
	 * properties is returned without becoming the default logger.
	 * @return <i>ExpressLogger</i>.
	 */
	protected static ExpressLogger getLogger()
	{
		if ( svGenLog == null )
		{
			// A new instance is built on every call while no default exists. It is never stored,
			// so each caller gets its own logger.
			return(new ExpressLogger(null));
		}
		return(svGenLog);
	}
}
