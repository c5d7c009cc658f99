/*
 * Names integer log levels from SEVERE (1000) down to FINEST (300), bracketed by OFF and ALL.
 */
package com.ibm.eec.logging;

public interface LogLevel
{
   public static final String COPYRIGHT = LoggerConstants.COPYRIGHT;

   /**
    * OFF at Integer.MAX_VALUE is above every other level, and ALL at Integer.MIN_VALUE is below
    * them all.
    */
   public static final int OFF = Integer.MAX_VALUE;
   public static final int SEVERE = 1000;
   public static final int WARNING = 900;
   public static final int INFO = 800;
   public static final int CONFIG = 700;
   public static final int FINE = 500;
   public static final int FINER = 400;
   public static final int FINEST = 300;
   public static final int ALL = Integer.MIN_VALUE;
}
