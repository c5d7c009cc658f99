/*
 * Supplies build-level properties for version tools by merging subclass defaults with the
 * attributes of the Express Enablement Components entry of a manifest. The manifest adapter is
 * found lazily: first a classpath jar whose path ends with the jar name, otherwise
 * META-INF/MANIFEST.MF or ExpressLogger.mf in the working directory. The merged set is built once
 * and cached, and can be printed as key=value lines.
 */
package com.ibm.eec.logging.version;

import com.ibm.eec.logging.base.ILogger;
import com.ibm.eec.logging.base.LogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarFile;

/**
 * Base class for manipulating attributes, intended as superclass for 
 * buildtools.BuildVersionPropertiesGenerator and version.VersionManager
 */
public abstract class VersionPropertiesLoader
{
	public final static String COPYRIGHT 
		= "Licensed Materials - Property of IBM 5724-S91 ("
		+ "C) Copyright IBM Corporation 2007  All Rights Reserved. "
		+ "US Government Users Restricted Rights - Use, duplication or "
		+ "disclosure restricted by GSA ADP Schedule Contract with "
		+ "IBM Corp.";

	private final static String CLASS = "com.ibm.eec.logging.version.VersionPropertiesLoader";
	private final static boolean DEBUG = false;
	
	/**
	 * Keys withheld when a subclass writes properties back to a manifest; being a protected
	 * mutable list, subclasses can extend it.
	 */
	protected ArrayList ivHiddenKeys 
		= new ArrayList(
			Arrays.asList(new String[]{"buildIdSuffix"})
		);
	private Properties ivBuildLevelProperties;
	private JarManifestAdapter ivJarManifestAdapter;
	private String ivJarName = "ExpressLogger.jar";
	
	public VersionPropertiesLoader()
	{
		super();
	}
	
	public VersionPropertiesLoader(String jarname)
	{
		super();
		if (jarname != null)
		{
			ivJarName = jarname;
		}
	}
	
	/**
		Returns the value for key from the build-level properties, which
		merge default properties with the manifest's values. Most methods
		should access the values via this method rather than direct access
		to getDefaultProperties. 
	 
		@param key the key to retrieve
		@return the String associated with <i>key</i>
	*/
	protected String getBuildLevelProperty(String key)
	{
		return getBuildLevelProperties().getProperty(key);
	}
	
	protected Properties getBuildLevelProperties()
	{
		// Manifest values are added after the defaults so they win on equal keys; the result is
		// cached, so a later change in getDefaultProperties is not seen.
		if (ivBuildLevelProperties == null)
		{
			Properties tmpProperties = new Properties();
			tmpProperties.putAll(
					getJarManifestAdapter()
					.getManifestEntryAttributes(
						"Express Enablement Components")
				);
			ivBuildLevelProperties = new Properties();
			ivBuildLevelProperties.putAll(getDefaultProperties());
			ivBuildLevelProperties.putAll(tmpProperties);
		}
		return ivBuildLevelProperties;
	}
	
	protected Properties getDefaultProperties()
	{
		return new Properties();
	}
	
	protected void setJarManifestAdapter(JarManifestAdapter jma)
	{
		ivJarManifestAdapter = jma;
	}
	
	protected JarManifestAdapter getJarManifestAdapter()
	{
		if (ivJarManifestAdapter == null)
		{
			boolean foundJar = false;
			// first look using the classpath
			try
			{
				StringTokenizer st
					= new StringTokenizer(
						System.getProperty("java.class.path"),
						System.getProperty("path.separator")
						);
				String path = "";
				while (st.hasMoreTokens() && !foundJar)
				{
					path = st.nextToken();
					// A suffix match, so a path such as lib/ExpressLogger.jar qualifies; the first
					// existing match on the classpath is used.
					foundJar = path.endsWith(ivJarName) 
						&& new File(path).exists();
					if (foundJar)
					{
						ivJarManifestAdapter = new JarManifestAdapter(new JarFile(path));
					}
				}
			}
			catch (Exception ex)
			{
				// The jar could not be opened, so the manifest files below are used instead.
				foundJar = false;
				LogFactory.getLogger().log(
					ILogger.SEVERE,
					300,
					CLASS,
					"getJarManifestAdapter",
					null,
					ex
				);
			}
			// Reached when no jar matched or opening it failed; both paths resolve against the
			// working directory, and ExpressLogger.mf is used even if absent, in which case the
			// adapter creates it as a skeleton.
			if (!foundJar)
			{
				File file = new File("META-INF/MANIFEST.MF");
				if (!file.exists())
				{
					file = new File("ExpressLogger.mf");
				}
				ivJarManifestAdapter = new JarManifestAdapter(file);
			}
		}
		return ivJarManifestAdapter;
	}
	
	/**
	 * Mutates and returns the given map; keys not present are ignored.
	 */
	protected Map removeProperties(Map pairs, ArrayList keys)
	{
		Iterator it = keys.iterator();
		while (it.hasNext()) 
		{
			pairs.remove(it.next());			 
		}
		return pairs;
	}
	
	protected ArrayList getHiddenKeys()
	{
		return ivHiddenKeys;
	}
	
	public void displayAllPropertiesToCLI()
	{
		// Properties iteration order is not defined, so the printed order can vary between runs.
		Iterator it = getBuildLevelProperties().entrySet().iterator();
		while (it.hasNext()) 
		{
			Map.Entry kvPair = (Map.Entry) it.next();
			displayProperty(kvPair.getKey() + "=" + kvPair.getValue());
		}
	}
	
	protected void displayProperty(String kvPair)
	{
		System.out.println(kvPair);
	}
}
