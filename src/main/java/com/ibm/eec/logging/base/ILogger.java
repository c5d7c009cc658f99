package com.ibm.eec.logging.base;

import com.ibm.eec.logging.LogLevel;
import com.ibm.eec.logging.LoggerConstants;

/**
 * The logging interface of the base package. ErrPrintlnLogger and GenericLogger implement it,
 * and LogFactory hands it out. The level constants come from LogLevel.
 */
public interface ILogger extends LogLevel
{
	public static final String COPYRIGHT = LoggerConstants.COPYRIGHT;

	/**
	 * Releases what the logger holds.
	 */
	public void destroy();

	/**
	 * Write a method entry tracing record.
	 * @param classname  Name of the class.
	 * @param method     Name of the method.
	 */
	public void entry(String classname, String method);

	/**
	 * Write a method entry tracing record.
	 * @param classname  Name of the class.
	 * @param method     Name of the method.
	 * @param parm       Input parameter
	 */
	public void entry(String classname, String method, String parm);

	/**
	 * Write a method entry tracing record.
	 * @param classname  Name of the class.
	 * @param method     Name of the method.
	 * @param parms      Input parameters
	 */
	public void entry(String classname, String method, Object[] parms);

	/**
	 * Write a message tracing record.
	 */
	public void message(String classname, String method, String msg);

	public void message(String classname, String method, String msg, Object[] parms);

	/**
	 * Write a method exit tracing record.
	 * @param classname  Name of the class.
	 * @param method     Name of the method.
	 */
	public void exit(String classname, String method);

	/**
	 * Write a method exit tracing record.
	 * @param classname  Name of the class.
	 * @param method     Name of the method.
	 * @param retValue   Return value.
	 */
	public void exit(String classname, String method, Object retValue);

	/**
	 * Write an exception tracing record.
	 * @param classname   Name of the class where the exception has been caught.
	 * @param method      Name of the method where the exception has been caught.
	 * @param throwable   Thrown exception.
	 */
	public void exception(String classname, String method, Throwable throwable);

	public void exception(String classname, String method, String msg, Throwable throwable);

	/**
	 * Write a record of how the current point was reached.
	 */
	public void stackTrace(String classname, String method);

	/**
	 * Write a record at the given level and priority.
	 */
	public void log(int level, int priority, String clas, String method, String message);

	public void log(int level, int priority, String clas, String method, String message, Throwable cause);

	public boolean isSevereEnabled();

	public boolean isWarningEnabled();

	public boolean isInfoEnabled();

	public boolean isDebugEnabled();

	public int getLogLevel();

	public void setLogLevel(int newLogLevel);
}
