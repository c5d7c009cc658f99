package com.ibm.eec.logging.base;

import com.ibm.eec.logging.LoggerConstants;

/**
 * Hands out the logger that the base classes report through. Until a default logger is given,
 * that is the println logger, which needs no configuration.
 */
public class LogFactory
{
	public static final String COPYRIGHT = LoggerConstants.COPYRIGHT;

	public static final String CLASS = "com.ibm.eec.logging.base.LogFactory";

	/**
	 * One shared println logger, so reports can be made before a logger exists or while the file
	 * logger is failing.
	 */
	private static ILogger svPrintlnLogger = new ErrPrintlnLogger();

	private static ILogger svDefaultLogger = null;

	/**
	 * @return the logger last given to setDefaultLogger, or the println logger while none has been given
	 */
	public static ILogger getLogger()
	{
		if ( svDefaultLogger == null )
		{
			return getPrintlnLogger();
		}
		return svDefaultLogger;
	}

	/**
	 * @return the shared logger that writes to standard error
	 */
	public static ILogger getPrintlnLogger()
	{
		return svPrintlnLogger;
	}

	/**
	 * @param logger - the logger that getLogger returns from now on
	 */
	public static void setDefaultLogger(ILogger logger)
	{
		svDefaultLogger = logger;
	}
}
