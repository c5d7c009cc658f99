/*
 * Builds the version attributes for a jar at build time and writes them into a manifest file. main
 * reads the manifest path and jar name, and stores the remaining key=value arguments as
 * command-line properties. resetValues then merges those over the defaults and the manifest's
 * existing values, adds a build timestamp and derives Implementation-Version. The merged set is
 * written to the manifest without the hidden keys, then printed. All date parts come from one
 * cached Calendar, so the timestamp and build ID describe the same instant.
 */
package com.ibm.eec.logging.buildtools;

import com.ibm.eec.logging.version.JarManifestAdapter;
import com.ibm.eec.logging.version.VersionPropertiesLoader;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Generates version-related information, which will be written to the jar 
 * manifest file and displayed on the CLI. 
 * 
 * Expected use is to invoke this tool at build time to capture information 
 * such as build version, build id and buildtime-based information. 
 * 
 * <pre>
 * Arguments: [-manifest file] [-jar jarname] [key=value ...]
 * The build id (Implementation-Version) is composed of:
 *   releasePrefix + Specification-Version without dots + "-" + YYYYMMDD + buildIdSuffix
 * </pre>
 */
public class BuildVersionPropertiesGenerator
	extends VersionPropertiesLoader
{
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM 5724-S91 (C) Copyright IBM Corporation 2007  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	/**
	 * Built once on first use and reads the command-line Specification-Version, so key=value
	 * arguments must be stored before build-level properties are first requested.
	 */
	private Properties defaultProperties;
	private Properties commandLineProperties;
	private String year, month, day, time, isoTimeStamp;	
	private Calendar calendar;
	
    public BuildVersionPropertiesGenerator()
    {
        super();
    }
    
	/**
	 * Points the base class at the given manifest file instead of searching the classpath; the
	 * adapter creates a skeleton manifest if the file does not exist.
	 */
	private BuildVersionPropertiesGenerator(String manifestFilePath, String jarname)
	{
		super(jarname);
		JarManifestAdapter jma = new JarManifestAdapter(new File(manifestFilePath));
		jma.setShouldLogErrors(true);
		setJarManifestAdapter(jma);		
	}
	
	protected Properties getDefaultProperties()
	{
		if (defaultProperties == null)
		{
			defaultProperties = new Properties();
			// Both versions start from the command-line Specification-Version, or " error " if
			// none was given; manifest values and then command-line values override these later.
			defaultProperties.put("Specification-Version", getDefaultVersion());
			defaultProperties.put("Implementation-Version", getDefaultVersion());
			defaultProperties.put("releasePrefix", "azc");
			defaultProperties.put("Specification-Title", "Express Enablement Components");
			defaultProperties.put("Implementation-Vendor", "IBM Corporation");
		}
		return defaultProperties;
	}
	
	private String getDefaultVersion()
	{
		String dfv = (String)getCommandLineProperties().get("Specification-Version");
		if (dfv == null)
		{
			dfv = " error ";
		}
		return dfv;
	}
    
	private void resetValues()
	{
		// Command-line pairs go in last so they override both defaults and manifest values; the
		// timestamp and build ID are then derived from the merged result.
		getBuildLevelProperties().putAll(getCommandLineProperties());
		setBuildTimeStamp();
		setBuildId();
	}
	
	private Calendar getCalendar()
	{
		if (calendar == null) 
		{
			calendar = new GregorianCalendar();
			calendar.setTime(new Date(System.currentTimeMillis()));
		}
		return calendar;
	}
	
	private void setBuildTimeStamp()
	{
		setBuildLevelProperty("buildTimeStamp", getIsoTimeStamp());
	}
	
	private void setBuildId()
	{
		// Missing properties concatenate as the text null, and the final step strips every
		// occurrence of it. Example: releasePrefix azc, Specification-Version 1.2.0 and no
		// buildIdSuffix give azc120- plus the YYYYMMDD digits plus null, which leaves azc120-
		// followed by the date.
		String buildId = getBuildLevelProperty("releasePrefix");
		buildId = buildId + removeSubstring(getBuildLevelProperty("Specification-Version"), ".") + "-"; 
		buildId = buildId + getYear() + getMonth() + getDay();
		buildId = buildId + getBuildLevelProperty("buildIdSuffix");
		buildId = removeSubstring(buildId, "null");
		setBuildLevelProperty("Implementation-Version", buildId);
	}
	
	private void writeBuildLevelProperties()
	{
		// Filtering a copy keeps buildIdSuffix out of the manifest while displayAllPropertiesToCLI
		// still prints it.
		Map tmpMap = new HashMap(getBuildLevelProperties());
		removeProperties(tmpMap, getHiddenKeys());
		getJarManifestAdapter().writeAttributesToManifestFile("Express Enablement Components", tmpMap);
	}
	
	private void setBuildLevelProperty(String keyValuePair)
	{
		try
		{	
			if (keyValuePair.indexOf("=") == -1)
			{
				throw new IllegalArgumentException(keyValuePair);
			}
			// Splits at the first =, so a=b=c stores key a with value b=c; the pair goes into the
			// command-line set, and a pair without = only prints a stack trace.
			int equalsIndex = keyValuePair.indexOf("=");
			String key = keyValuePair.substring(0, equalsIndex);
			String value = keyValuePair.substring(equalsIndex+1);
			getCommandLineProperties().setProperty(key, value);		
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}
	
	private void setBuildLevelProperty(String key, String value)
	{
		getBuildLevelProperties().setProperty(key, value);
	}

    private Properties getCommandLineProperties()
    {
    	if (commandLineProperties == null)
    	{
    		commandLineProperties = new Properties();
    	}
    	return commandLineProperties;
    }
	
	private String getYear()
	{
		if (year == null)
		{
			year = String.valueOf(getCalendar().get(Calendar.YEAR));
		}
		return year;
	}
	
	private String getMonth()
	{
		if (month == null)
		{
			// January == 0!
			month = String.valueOf(getCalendar().get(Calendar.MONTH) + 1);
			month = ensureTwoDigits(month);
		}
		return month;		
	}
	
	private String getDay()
	{
		if (day == null)
		{
			day = String.valueOf(getCalendar().get(Calendar.DAY_OF_MONTH));
			day = ensureTwoDigits(day);
		}
		return day;		
	}
	
	private String getTime()
	{
		if (time == null)
		{
			// hour
			String hour = String.valueOf(getCalendar().get(Calendar.HOUR_OF_DAY));
			hour = ensureTwoDigits(hour) + ":";

			// minute
			String minute = String.valueOf(getCalendar().get(Calendar.MINUTE));
			minute = ensureTwoDigits(minute) + ":";

			// second
			String second = String.valueOf(getCalendar().get(Calendar.SECOND));
			second = ensureTwoDigits(second);

			time = hour + minute + second;
		}
		return time;
	}
	
	private String ensureTwoDigits(String numberStr)
	{
		// Only one-digit or two-digit values reach here, so 5 becomes 05 and 12 stays 12.
		if (numberStr.length() != 2)
		{
			numberStr = "0" + numberStr;
		}
		return numberStr;
	}
	
	private String getIsoTimeStamp()
	{
		if (isoTimeStamp == null)
		{
			// Produces YYYY-MM-DD HH:MM:SS, for example 9 hours 5 minutes 3 seconds appears as
			// 09:05:03.
			isoTimeStamp 
				= getYear() + "-"
				+ getMonth() + "-"
				+ getDay() + " "
				+ getTime();
		}
		return isoTimeStamp;
	}	

	private String removeSubstring(String original, String deleteString)
	{
		StringBuffer sb = new StringBuffer();
		if ((original != null) && (deleteString != null) && (deleteString != ""))
		{
			sb.append(original);
	
			int index = sb.length(); 
			int len = deleteString.length();
	
			// Scans backward from the end and deletes each match until lastIndexOf returns -1. For
			// example 1.2.0 with . becomes 120, and a null original yields an empty string.
			while (index > 0)
			{
				index = sb.lastIndexOf(deleteString, index);
				if (index >= 0)
				{
					sb.delete(index, index + len);
				}
			}
		}
		return sb.toString();
	}

	/**
		Returns a timestamped version of key-value pairs that detail 
		the build-level information. Only this method should be exposed
		for general consumption. 
	**/
	public Properties getTimeStampedBuildProperties()
	{
		// Returns the live build-level Properties; the timestamp is cached, so repeated calls keep
		// the same value.
		setBuildTimeStamp();
		return getBuildLevelProperties();
	}
	
	
   public static void main(String [] args) 
   {
		 String filename = "ExpressLogger.mf";
		 String jarname = "ExpressLogger.jar";
		 int argsStartIndex = 0;
		 boolean processingFileArguments = true;
		 // Leading -manifest and -jar options, matched without case, each consume the next
		 // argument; the first other argument ends option parsing, and it and all later ones are
		 // treated as key=value pairs.
		 while (processingFileArguments)
		 {
			if (args.length > argsStartIndex && args[argsStartIndex].startsWith("-"))
			{
				if (args[argsStartIndex].equalsIgnoreCase("-manifest"))
				{
					filename = args[argsStartIndex+1];
					argsStartIndex += 2;
				}
				else if (args[argsStartIndex].equalsIgnoreCase("-jar"))
				{
					jarname = args[argsStartIndex+1];
					argsStartIndex += 2;
				}
				else
				{
					processingFileArguments = false;
				}
			}
			else
			{
				processingFileArguments = false;
			}
		 }
		 BuildVersionPropertiesGenerator bpg = new BuildVersionPropertiesGenerator(filename, jarname);
		 if (args.length > argsStartIndex)
		 {
			 for (int i=argsStartIndex;  i<args.length; i++)
			 {
				 bpg.setBuildLevelProperty(args[i]);
			 }
		 }
		 // Pairs must be stored before resetValues builds the merged properties.
		 bpg.resetValues();
		 bpg.writeBuildLevelProperties();
		 bpg.displayAllPropertiesToCLI();
	}
}
