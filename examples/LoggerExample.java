/*
 * Makes a file logger from the properties file named by the first argument, writes entry, info,
 * warning, exception and exit records, and copies that file and the loaded settings into the
 * capture folder. It then prints where these went, from the LogDir and LogFile settings that the
 * factory loaded into LoggerUtils. At least one argument must be given.
 */
import com.ibm.eec.logging.ExpressLogFactory;
import com.ibm.eec.logging.ExpressLogger;
import com.ibm.eec.logging.LoggerUtils;

import java.io.File;

/**
 * Writes a few records with a logger made from the properties file given as the first argument.
 * Run: java -cp target/ExpressLogger.jar examples/LoggerExample.java my.properties
 */
public class LoggerExample
{
	private static final String CLASS = "LoggerExample";

	public static void main(String[] args)
	{
		ExpressLogger logger = ExpressLogFactory.createExpressLogger(args[0]);

		logger.entry(CLASS, "main", new Object[] { args[0], "example" });
		logger.info(CLASS, "main", "Logger made from " + args[0]);
		logger.warning(CLASS, "main", "A warning record");
		logger.exception(CLASS, "main", "A caught exception", new IllegalStateException("example failure"));
		logger.exit(CLASS, "main");

		logger.captureFile(args[0]);
		// Lists the settings as loaded, so a run's log can be matched to its configuration.
		logger.captureProperties();

		String logDir = LoggerUtils.getStringProperty(LoggerUtils.EXPRESS_LOGGER_LOG_DIR);
		String logFile = LoggerUtils.getStringProperty(LoggerUtils.EXPRESS_LOGGER_LOG_FILE);
		// The log is named LogFile plus ".log" inside LogDir; captures go to its logs subfolder.
		System.out.println("Log written to " + new File(logDir, logFile + ".log").getAbsolutePath());
		System.out.println("Captures written to " + new File(logDir, "logs").getAbsolutePath());
	}
}
