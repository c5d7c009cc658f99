package com.ibm.eec.logging.base;

import java.util.Arrays;

/**
 * This ILogger writes every record straight to System.err with no level filtering. It needs no
 * logging configuration, so it can run before or without one.
 */
public class ErrPrintlnLogger implements ILogger
{
	public final static String COPYRIGHT =
	"Licensed Materials - Property of IBM "+
	"5724-S91 " +
	"(C) Copyright IBM Corporation 2007 " + 
	" All Rights Reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	public static final String CLASS = "com.ibm.eec.logging.base.ErrPrintlnAdaptor";
	
	/**
	 * Nothing is held, so there is nothing to release. System.err is deliberately left open.
	 */
	public void destroy()
	{
	}
	
	/**
	 * Write a method entry tracing record.
	 * @param classname  Name of the class.
	 * @param method     Name of the method.
	 */
	public void entry(String classname, String method)
	{
		System.err.println("ENTRY: "+classname+"."+method);
	}

	/**
	 * Write a method entry tracing record.
	 * @param classname  Name of the class.
	 * @param method     Name of the method.
	 * @param parm       Input parameter
	 */
	public void entry(String classname, String method, String parm)
	{
		System.err.println("ENTRY: "+classname+"."+method+": "+parm);
	}

	/**
	 * Write a method entry tracing record.
	 * @param classname  Name of the class.
	 * @param method     Name of the method.
	 * @param parms      Input parameters
	 */
	public void entry(String classname, String method, Object[] parms)
	{
		System.err.println("ENTRY: "+classname+"."+method+": "+Arrays.toString(parms));
	}

	/**
	 * Write a message tracing record.
	 */
	public void message(String classname, String method, String msg)
	{
		System.err.println(classname+"."+method+": "+msg);
	}

	public void message(String classname, String method, String msg, Object[] parms)
	{
		System.err.println(classname+"."+method+": "+msg);
	}

	/**
	 * Write a method exit tracing record.
	 * @param classname  Name of the class.
	 * @param method     Name of the method.
	 */
	public void exit(String classname, String method)
	{
		System.err.println("EXIT: "+classname+"."+method);
	}

	/**
	 * Write a method exit tracing record.
	 * @param classname  Name of the class.
	 * @param method     Name of the method.
	 * @param retValue   Return value.
	 */
	public void exit(String classname, String method, Object retValue)
	{
		System.err.println("EXIT: "+classname+"."+method+": "+retValue);
	}

	/**
	 * Write an exception tracing record.
	 * @param classname   Name of the class where the exception has been caught.
	 * @param method      Name of the method where the exception has been caught.
	 * @param throwable  Thrown exception.
	 */
	public void exception( String classname,
		String method,
		Throwable throwable )
	{
		System.err.println("Exception: "+classname+"."+method+": "+throwable);
	}

	public void exception( String classname,
		String method,
		String msg,
		Throwable throwable )
	{
		System.err.println("Exception: "+classname+"."+method+": "+throwable);
	}


	/**
	 * Writes a method exit record in place of a stack trace.
	 */
	public void stackTrace( String classname,
											String method )
	{
		exit( classname, method );
	}

	public void log(int level, int priority, String clas, String method, String message)
	{
		System.err.println("Log ("+level+"): "+clas+": "+method+": "+message);
	}

	/**
	 * After the one-line summary, the full stack trace of cause follows on System.err.
	 */
	public void log(int level, int priority, String clas, String method, String message, Throwable cause)
	{
		System.err.println("Log ("+level+"): "+clas+": "+method+": "+message+": "+cause);
		cause.printStackTrace(System.err);
	}

	/**
	 * Every level check returns true. Callers that guard output with these checks therefore never
	 * suppress anything here.
	 */
	public boolean isSevereEnabled()
	{
		return true;
	}

	public boolean isWarningEnabled()
	{
		return true;
	}

	public boolean isInfoEnabled()
	{
		return true;
	}

	public boolean isDebugEnabled()
	{
		return true;
	}

	public int getLogLevel()
	{
		return FINEST;
	}

	/**
	 * The level is fixed. getLogLevel keeps returning the same value whatever is passed here.
	 */
	public void setLogLevel(int newLogLevel)
	{
	    return;
	}
	
}
