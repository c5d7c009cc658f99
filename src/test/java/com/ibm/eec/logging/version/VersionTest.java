/*
 * Tests the build command that writes a version section into a manifest, and VersionManager
 * reading that section from a jar. Each test stamps a manifest in a temporary folder; helpers wrap
 * it in an otherwise empty jar and expose that jar either through java.class.path or through an
 * isolated class loader set as the thread's context loader.
 */
package com.ibm.eec.logging.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.eec.logging.LoggerConstants;
import com.ibm.eec.logging.buildtools.BuildVersionPropertiesGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The manifest stamping command, and VersionManager reading the stamped jar.
 */
public class VersionTest
{
	public static final String COPYRIGHT = LoggerConstants.COPYRIGHT;

	/**
	 * The section the command writes; VersionManager reports this name as the component name.
	 */
	private static final String SECTION = "Express Enablement Components";

	@Rule
	public TemporaryFolder ivFolder = new TemporaryFolder();

	private Manifest stampManifest() throws Exception
	{
		File manifestFile = new File(ivFolder.getRoot(), "test.mf");
		// After -manifest and its path come key=value pairs: Specification-Version is copied,
		// while buildIdSuffix is appended to the build id and not kept as an attribute.
		BuildVersionPropertiesGenerator.main(new String[] { "-manifest", manifestFile.getPath(),
		                                                    "Specification-Version=1.2.3", "buildIdSuffix=x" });
		FileInputStream in = new FileInputStream(manifestFile);
		Manifest manifest = new Manifest(in);
		in.close();
		return manifest;
	}

	private File makeJar(String name, Manifest manifest) throws Exception
	{
		File jar = new File(ivFolder.getRoot(), name);
		// The jar holds only the manifest; closing the stream writes it.
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		return jar;
	}

	private static String manifestVersionInformation(File jar) throws Exception
	{
		ClassLoader prior = Thread.currentThread().getContextClassLoader();
		// A null parent keeps the test class path out, so only the given jar is visible while the
		// version line is read.
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null);
		Thread.currentThread().setContextClassLoader(loader);
		try
		{
			return VersionManager.getManifestVersionInformation();
		}
		finally
		{
			// Restored and closed in finally so a failing read cannot leave the loader in place.
			Thread.currentThread().setContextClassLoader(prior);
			loader.close();
		}
	}

	@Test
	public void generatorStampsBuildIdIntoTheSection() throws Exception
	{
		Attributes section = stampManifest().getAttributes(SECTION);

		assertNotNull(section);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The build id joins a fixed prefix, today's date as yyyyMMdd and the suffix "x".
		assertEquals("azc123-" + today + "x", section.getValue("Implementation-Version"));
		assertEquals("1.2.3", section.getValue("Specification-Version"));
		assertTrue(section.getValue("buildTimeStamp").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertNull(section.getValue("buildIdSuffix"));
	}

	@Test
	public void versionManagerReadsTheJarOnTheClassPath() throws Exception
	{
		Manifest manifest = stampManifest();
		File jar = makeJar(LoggerConstants.COMPONENT_JAR, manifest);
		String buildId = manifest.getAttributes(SECTION).getValue("Implementation-Version");
		String classPath = System.getProperty("java.class.path");
		// The constructor reads the jar from java.class.path, so only the stamped jar is left on
		// it, then the old value is restored.
		System.setProperty("java.class.path", jar.getPath());
		try
		{
			VersionManager versionManager = new VersionManager();
			assertEquals("1.2.3", versionManager.getVersion());
			assertEquals(buildId, versionManager.getBuildId());
			assertEquals(SECTION, versionManager.getComponentName());
		}
		finally
		{
			System.setProperty("java.class.path", classPath);
		}

		String line = manifestVersionInformation(jar);
		// The line is the jar name, the section name, "v" with the version, then the build id in
		// parentheses.
		assertTrue(line, line.startsWith("ExpressLogger.jar: " + SECTION + " v1.2.3 (" + buildId + " - "));
	}

	@Test
	public void manifestVersionInformationDefaultsWithoutTheSection() throws Exception
	{
		File plainJar = makeJar("plain.jar", new Manifest());

		String line = manifestVersionInformation(plainJar);

		// Without the section, the built-in version details are reported.
		assertEquals("ExpressLogger.jar: Examplesoft Express Logger v1.0.10 (AZC1010-20071106 - 2007-11-06 12:54:57)" + LoggerConstants.NL, line);
	}
}
