/*
 * Tests the file logger end to end: each test writes a properties file into a temporary folder,
 * has ExpressLogFactory build the logger from it, drives it, then reads test.log or the logs
 * folder back and checks the text. Loaded settings persist in system properties and the made
 * logger becomes the shared default, so two @After methods destroy the logger and restore the
 * startup system properties. Records are matched on the form "[LEVEL-value,priority]:class.method:
 * text".
 */
package com.ibm.eec.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.eec.logging.base.LogFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file logger as an application uses it: made by ExpressLogFactory from a properties file.
 */
public class ExpressLoggerTest
{
	public static final String COPYRIGHT = LoggerConstants.COPYRIGHT;

	/**
	 * Written into every record after the bracketed level, so the assertions build their expected
	 * lines from it.
	 */
	private static final String CLASS = "com.ibm.eec.logging.ExpressLoggerTest";

	/**
	 * The system properties as the JVM started. A load keeps what earlier loads set, so each test
	 * starts from these again.
	 */
	private static final Properties svSystemProperties = (Properties) System.getProperties().clone();

	@Rule
	public TemporaryFolder ivFolder = new TemporaryFolder();

	@After
	public void destroyLogger()
	{
		// The temporary folder rule wraps the @After methods, so the logger is ended before its
		// log folder is deleted.
		ExpressLogFactory.destroy();
	}

	@After
	public void restoreSystemProperties()
	{
		// Cloned again so that later changes to the installed object never reach the saved copy.
		System.setProperties((Properties) svSystemProperties.clone());
	}

	/**
	 * Writes a properties file with the temporary folder as LogDir, "test" as LogFile and the
	 * given extra lines, and makes the logger from it.
	 */
	private ExpressLogger createLogger(String extraProperties) throws IOException
	{
		// LogDir is the folder root, so the log sits beside logger.properties and the file counts
		// below include both.
		File properties = write("logger.properties",
		                        "com.ibm.eec.logging.LogDir=" + ivFolder.getRoot().getPath() + "\n"
		                        + "com.ibm.eec.logging.LogFile=test\n" + extraProperties);
		return ExpressLogFactory.createExpressLogger(properties.getPath());
	}

	private File write(String name, String contents) throws IOException
	{
		File file = new File(ivFolder.getRoot(), name);
		// Written as UTF-8 and read back the same way by read.
		Files.write(file.toPath(), contents.getBytes("UTF-8"));
		return file;
	}

	private static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private String readLog() throws IOException
	{
		return read(new File(ivFolder.getRoot(), "test.log"));
	}

	/**
	 * @return the files in the logs folder, oldest first
	 */
	private File[] captures()
	{
		// listFiles gives no set order, so names are sorted for the capture tests that index by
		// position; a missing logs folder would make the sort throw.
		File[] files = new File(ivFolder.getRoot(), "logs").listFiles();
		Arrays.sort(files);
		return files;
	}

	@Test
	public void createdLoggerWritesVersionHeaderAndBecomesTheDefault() throws IOException
	{
		// The trace flag is needed for the message record to be written at all.
		ExpressLogger logger = createLogger("com.ibm.eec.logging.TraceLevelLogging=true\n");
		logger.message(CLASS, "create", "first record");

		assertSame(logger, ExpressLogFactory.getDefaultLogger());
		assertSame(logger, LogFactory.getLogger());
		// The header is the first line of a new log.
		String firstLine = readLog().split("\n")[0];
		assertTrue(firstLine, firstLine.contains("Version: Examplesoft Express Logger v1.0.10, build AZC1010-20071106"));

		// What the library reports through LogFactory now lands in this log.
		LoggerUtils.load("no-such.properties");
		// The load reports through LogFactory.getLogger, which now returns this logger, so the
		// report lands in test.log.
		assertTrue(readLog().contains("com.ibm.eec.logging.LoggerUtils.load: Properties file does not exist."));
	}

	@Test
	public void defaultFlagsWriteWarningSevereAndExceptionButNoInfo() throws IOException
	{
		// No extra lines leave the defaults: warning and severe on, trace and debug off.
		ExpressLogger logger = createLogger("");
		logger.info(CLASS, "levels", "an info record");
		logger.debug(CLASS, "levels", "a debug record");
		logger.warning(CLASS, "levels", "a warning record");
		logger.severe(CLASS, "levels", "a severe record");
		logger.exception(CLASS, "levels", "a caught failure", new IllegalStateException("boom"));

		String log = readLog();
		assertFalse(log.contains("an info record"));
		assertFalse(log.contains("a debug record"));
		// Warnings carry level 900 and priority 200, severe records level 1000 and priority 300.
		assertTrue(log.contains("[WARNING-900,200]:" + CLASS + ".levels: a warning record"));
		assertTrue(log.contains("[ERROR-1000,300]:" + CLASS + ".levels: a severe record"));
		// The message, then the stack trace on one line.
		int message = log.indexOf("[ERROR-1000,200]:" + CLASS + ".levels: a caught failure\n");
		int trace = log.indexOf("[ERROR-1000,200]:" + CLASS + ".levels: Exception thrown: java.lang.IllegalStateException: boom  at ");
		assertTrue(log, message >= 0 && trace > message);
		// The joined trace reaches this test's own frame.
		assertTrue(log.substring(trace).contains("ExpressLoggerTest.defaultFlagsWriteWarningSevereAndExceptionButNoInfo"));
	}

	@Test
	public void traceAndDebugFlagsWriteEntryExitAndDebug() throws IOException
	{
		ExpressLogger logger = createLogger("com.ibm.eec.logging.TraceLevelLogging=true\n"
		                                    + "com.ibm.eec.logging.DebugLevelLogging=true\n");
		// Entry parameters are joined with ", " and null prints as "null", giving "x, null, 3".
		logger.entry(CLASS, "trace", new Object[] { "x", null, new Integer(3) });
		logger.debug(CLASS, "trace", "a debug record");
		logger.message(CLASS, "trace", "a message", new Object[] { "y", new Integer(4) });
		logger.exit(CLASS, "trace", "done");

		String log = readLog();
		// Trace records use level 800 and debug records 500, both at priority 0.
		assertTrue(log.contains("[DEBUG-800,0]:" + CLASS + ".trace: entry, parms: x, null, 3"));
		assertTrue(log.contains("[DEBUG-500,0]:" + CLASS + ".trace: a debug record"));
		// Message parameters print in brackets, "[y, 4]", unlike entry parameters.
		assertTrue(log.contains("[DEBUG-800,0]:" + CLASS + ".trace: a message: [y, 4]"));
		assertTrue(log.contains("[DEBUG-800,0]:" + CLASS + ".trace: exit, return value: done"));
	}

	@Test
	public void logRollsOverPastLogSizeAndStartsWithHeader() throws IOException
	{
		// LogSize counts kilobytes, so 1 makes the log roll soon after passing 1024 bytes.
		ExpressLogger logger = createLogger("com.ibm.eec.logging.LogSize=1\n");
		// About six records pass 1 KB with the header; a later one starts a new log.
		for (int i = 1; i <= 8; i++)
		{
			logger.warning(CLASS, "roll", "record " + i + " to fill the first log past one kilobyte");
		}

		String[] files = ivFolder.getRoot().list();
		// Sorted, "logger.properties" comes first and "test.log" precedes "test_..." because '.'
		// sorts before '_', so index 2 is the rolled log.
		Arrays.sort(files);
		// logger.properties, test.log and the rolled log.
		assertEquals(Arrays.asList(files).toString(), 3, files.length);
		// A rolled log is named LogFile, an underscore, a yyyy.MM.dd-HH.mm.ss stamp and ".log".
		assertTrue(files[2], files[2].matches("test_\\d{4}\\.\\d\\d\\.\\d\\d-\\d\\d\\.\\d\\d\\.\\d\\d\\.log"));
		String rolled = read(new File(ivFolder.getRoot(), files[2]));
		assertTrue(rolled.contains("record 1 ") && !rolled.contains("record 8 "));
		String log = readLog();
		// The fresh log starts with a header line of its own, so every log file can be read alone.
		assertTrue(log.startsWith("main:<") && log.split("\n")[0].contains("Version: "));
		assertFalse(log.contains("record 1 "));
		assertTrue(log.contains("record 8 "));
	}

	@Test
	public void onlyTheNewestThirtyLogsAreKept() throws IOException
	{
		// test_old1 is one minute old and test_old35 thirty-five minutes, so higher numbers are
		// older.
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 35; i++)
		{
			File old = write("test_old" + i + ".log", "old log " + i);
			old.setLastModified(now - i * 60000L);
		}
		// Its name lacks the "test_" prefix, so pruning leaves it alone even though it is older.
		File other = write("other.log", "not this logger's");
		other.setLastModified(now - 3600000L);

		// With the new test.log, 30 logs stay: test_old1 to test_old29; 29 + 1 + other.log +
		// logger.properties = 32.
		createLogger("").warning(CLASS, "keep", "a new log");

		// The new log and the 29 newest old ones stay beside logger.properties; other.log does not
		// count.
		assertEquals(32, ivFolder.getRoot().list().length);
		assertTrue(new File(ivFolder.getRoot(), "test_old29.log").exists());
		assertFalse(new File(ivFolder.getRoot(), "test_old30.log").exists());
		assertTrue(other.exists());
	}

	@Test
	public void captureFileCopiesHeadOrTailUpToTheLimit() throws IOException
	{
		// CaptureFileLimit counts bytes, so only 4 of the 10 bytes are copied.
		ExpressLogger logger = createLogger("com.ibm.eec.logging.CaptureFileLimit=4\n");
		File file = write("data.txt", "0123456789");

		// true copies the first bytes, "0123"; false copies the last, "6789".
		logger.captureFile(file.getPath(), true);
		logger.captureFile(file.getPath(), false);

		File[] captures = captures();
		assertEquals(2, captures.length);
		// A capture keeps the original name after an underscore.
		assertTrue(captures[0].getName(), captures[0].getName().endsWith("_data.txt"));
		assertEquals("0123", read(captures[0]));
		assertEquals("6789", read(captures[1]));
		assertTrue(readLog().contains("was copied into the log directory as"));
	}

	@Test
	public void captureOfMissingFileLeavesWarning() throws IOException
	{
		ExpressLogger logger = createLogger("");
		logger.captureFile(new File(ivFolder.getRoot(), "missing.txt").getPath());

		assertTrue(readLog().contains("[WARNING-900,200]:com.ibm.eec.logging.ExpressLogger.captureFile: Unable to copy file into the log directory - "));
		// captures() throws when the logs folder is missing, so this also shows that the folder
		// exists though nothing was copied.
		assertEquals(0, captures().length);
	}

	@Test
	public void capturePropertiesListsLoadedSettings() throws IOException
	{
		// The capture lists settings from the file (LogFile, LogSize) and defaults not in it
		// (SevereLevelLogging).
		createLogger("com.ibm.eec.logging.LogSize=20\n").captureProperties();

		File[] captures = captures();
		assertEquals(1, captures.length);
		assertTrue(captures[0].getName().endsWith("_Properties.txt"));
		String listed = read(captures[0]);
		assertTrue(listed.contains("com.ibm.eec.logging.LogFile=test"));
		assertTrue(listed.contains("com.ibm.eec.logging.LogSize=20"));
		assertTrue(listed.contains("com.ibm.eec.logging.SevereLevelLogging=true"));
	}

	private static void allFlagsOff()
	{
		ExpressLogger.setSevereLevelEnabled(false);
		ExpressLogger.setWarningLevelEnabled(false);
		ExpressLogger.setTraceLevelEnabled(false);
		ExpressLogger.setDebugLevelEnabled(false);
	}

	private static String flags(ExpressLogger logger)
	{
		// Order is severe, warning, info, debug, e.g. "truefalsefalsefalse" for severe only.
		return "" + logger.isSevereEnabled() + logger.isWarningEnabled() + logger.isInfoEnabled() + logger.isDebugEnabled();
	}

	@Test
	public void forkOutputThatIsNoStringLeavesForkingOffAndTheFlagsApplied() throws IOException
	{
		Properties given = new Properties();
		// put stores a Boolean where a String value is expected, which setProperty could not do.
		given.put(LoggerUtils.EXPRESS_LOGGER_FORK_OUTPUT, Boolean.TRUE);
		LoggerUtils.load(given);
		allFlagsOff();

		// Making the logger applies the loaded flags over allFlagsOff: severe and warning from the
		// defaults, info from TraceLevelLogging, debug still off.
		ExpressLogger logger = createLogger("com.ibm.eec.logging.TraceLevelLogging=true\n");

		assertEquals("truetruetruefalse", flags(logger));
	}

	@Test
	public void setLogLevelTurnsOnTheCategoriesAtOrAboveIt() throws IOException
	{
		ExpressLogger logger = createLogger("");

		// Each call starts from all flags off, so the result shows only what setLogLevel turns on.
		allFlagsOff();
		logger.setLogLevel(LogLevel.SEVERE);
		assertEquals("truefalsefalsefalse", flags(logger));

		allFlagsOff();
		// FINE is low enough to turn on all four categories, while OFF turns on none.
		logger.setLogLevel(LogLevel.FINE);
		assertEquals("truetruetruetrue", flags(logger));

		allFlagsOff();
		logger.setLogLevel(LogLevel.OFF);
		assertEquals("falsefalsefalsefalse", flags(logger));
	}
}
