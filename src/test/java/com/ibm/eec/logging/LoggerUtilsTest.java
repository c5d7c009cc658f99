/*
 * Tests LoggerUtils: loading settings from a file or a Properties object on top of defaults, the
 * standard-error fallback before any logger exists, number and boolean parsing, and the command
 * that prints the defaults. Loaded values are written into system properties and kept by later
 * loads, so @After restores the startup copy after each test.
 */
package com.ibm.eec.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.eec.logging.base.LogFactory;
import com.ibm.eec.logging.version.VersionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Configuration through LoggerUtils, and its command. No ExpressLogger is made in this class, so
 * the library's reports go to standard error.
 */
public class LoggerUtilsTest
{
	public static final String COPYRIGHT = LoggerConstants.COPYRIGHT;

	/**
	 * The system properties as the JVM started. A load keeps what earlier loads set, so each test
	 * starts from these again.
	 */
	private static final Properties svSystemProperties = (Properties) System.getProperties().clone();

	@Rule
	public TemporaryFolder ivFolder = new TemporaryFolder();

	@After
	public void restoreSystemProperties()
	{
		// A fresh clone each time keeps the saved copy unchanged.
		System.setProperties((Properties) svSystemProperties.clone());
	}

	@Test
	public void loadFromFileOverridesOnlyTheKeysGiven() throws Exception
	{
		File file = ivFolder.newFile("given.properties");
		Files.write(file.toPath(), "com.ibm.eec.logging.LogFile=fromFile\n".getBytes("UTF-8"));
		// Set before the load to show that system properties count as settings and survive later
		// loads.
		System.setProperty(LoggerUtils.EXPRESS_LOGGER_LOG_DIR, "fromSystem");

		LoggerUtils.load(file.getPath());

		assertEquals("fromFile", LoggerUtils.getStringProperty(LoggerUtils.EXPRESS_LOGGER_LOG_FILE));
		// Keys the file leaves out keep their defaults, here LogSize 10.
		assertEquals("10", LoggerUtils.getStringProperty(LoggerUtils.EXPRESS_LOGGER_LOG_SIZE));
		// The loaded value is also written into the system properties.
		assertEquals("fromFile", System.getProperty(LoggerUtils.EXPRESS_LOGGER_LOG_FILE));

		// A later load keeps what the file and the system properties set.
		LoggerUtils.load(new Properties());
		assertEquals("fromFile", LoggerUtils.getStringProperty(LoggerUtils.EXPRESS_LOGGER_LOG_FILE));
		assertEquals("fromSystem", LoggerUtils.getStringProperty(LoggerUtils.EXPRESS_LOGGER_LOG_DIR));
	}

	@Test
	public void loadFromPropertiesOverridesOnlyTheKeysGiven()
	{
		Properties given = new Properties();
		given.setProperty(LoggerUtils.EXPRESS_LOGGER_LOG_SIZE, "5");

		LoggerUtils.load(given);

		assertEquals("5", LoggerUtils.getStringProperty(LoggerUtils.EXPRESS_LOGGER_LOG_SIZE));
		// LogFile keeps its default "ExpressLogger" because only LogSize was given.
		assertEquals("ExpressLogger", LoggerUtils.getStringProperty(LoggerUtils.EXPRESS_LOGGER_LOG_FILE));
	}

	@Test
	public void missingFileKeepsDefaultsAndReportsToStandardErrorBeforeAnyLogger()
	{
		// No default logger has been set here, so reports go through the println logger.
		assertSame(LogFactory.getPrintlnLogger(), LogFactory.getLogger());
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// The autoflushing stream makes the text readable from the buffer; the finally restores
		// the real standard error even when a step throws.
		System.setErr(new PrintStream(captured, true));
		try
		{
			LoggerUtils.load("no-such.properties");
			LogFactory.getLogger().entry("Caller", "run", new Object[] { "x", new Integer(3) });
		}
		finally
		{
			System.setErr(err);
		}

		assertTrue(captured.toString().contains("com.ibm.eec.logging.LoggerUtils.load: Properties file does not exist."));
		// The println logger writes entry parameters as "ENTRY: Caller.run: [x, 3]".
		assertTrue(captured.toString().contains("ENTRY: Caller.run: [x, 3]"));
		// A missing file leaves LogDir at its default ".".
		assertEquals(".", LoggerUtils.getStringProperty(LoggerUtils.EXPRESS_LOGGER_LOG_DIR));
	}

	@Test
	public void invalidNumbersGiveTheDefaultAndBooleansReadIgnoringCase()
	{
		Properties given = new Properties();
		given.setProperty("test.negative", "-5");
		given.setProperty("test.text", "abc");
		given.setProperty("test.number", "1024");
		given.setProperty("test.flag", "TRUE");
		LoggerUtils.load(given);

		// Both a negative value and text fall back to the given default 7.
		assertEquals(7, LoggerUtils.getPositiveNumericProperty("test.negative", "7"));
		assertEquals(7, LoggerUtils.getPositiveNumericProperty("test.text", "7"));
		assertEquals(1024, LoggerUtils.getPositiveNumericProperty("test.number", "7"));
		// "TRUE" reads as true regardless of case, and an unset key reads as false.
		assertTrue(LoggerUtils.getBooleanProperty("test.flag"));
		assertFalse(LoggerUtils.getBooleanProperty("test.unset"));
	}

	@Test
	public void mainPrintsDefaultPropertiesThenVersion() throws Exception
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try
		{
			LoggerUtils.main(new String[] { "-printDefaultProperties" });
		}
		finally
		{
			System.setOut(stdout);
		}

		String printed = captured.toString();
		String[] defaults = { "com.ibm.eec.logging.LogFile=ExpressLogger",
		                      "com.ibm.eec.logging.LogDir=.",
		                      "com.ibm.eec.logging.LogSize=10",
		                      "com.ibm.eec.logging.ForkOutput=off",
		                      "com.ibm.eec.logging.DebugLevelLogging=false",
		                      "com.ibm.eec.logging.TraceLevelLogging=false",
		                      "com.ibm.eec.logging.WarningLevelLogging=true",
		                      "com.ibm.eec.logging.SevereLevelLogging=true",
		                      "com.ibm.eec.logging.CaptureFileLimit=9223372036854775807" };
		// at carries each found position forward, so the defaults must appear in this order, each
		// on its own line; CaptureFileLimit defaults to Long.MAX_VALUE.
		int at = 0;
		for (int i = 0; i < defaults.length; i++)
		{
			at = printed.indexOf(LoggerConstants.NL + defaults[i] + LoggerConstants.NL, at);
			assertTrue(defaults[i], at >= 0);
		}
		// The listing ends with a blank line, then the version line and a line end.
		assertTrue(printed, printed.endsWith(LoggerConstants.NL + LoggerConstants.NL + VersionManager.getManifestVersionInformation() + LoggerConstants.NL));
	}
}
