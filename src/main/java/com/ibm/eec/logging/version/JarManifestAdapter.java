package com.ibm.eec.logging.version;

import com.ibm.eec.logging.base.ILogger;
import com.ibm.eec.logging.base.LogFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Adapter used to access and modify the specified JAR's manifest.
 */
public class JarManifestAdapter
{
	public final static String COPYRIGHT 
	= "Licensed Materials - Property of IBM 5724-S91 ("
	+ "C) Copyright IBM Corporation 2007  All Rights Reserved. "
	+ "US Government Users Restricted Rights - Use, duplication or"
	+ " disclosure restricted by GSA ADP Schedule Contract with"
	+ " IBM Corp.";

	private final static String CLASS = "com.ibm.eec.logging.version.JarManifestAdapter";

	private final static String MANIFEST_VERSION = "Manifest-Version: 1.0";

    public final static String NEW_LINE = System.getProperty("line.separator");
    
    private Manifest ivManifest;
	private File ivManifestFile;
	private JarFile ivJarFile;
	private boolean ivShouldLogErrors = false;
	
	/**
		Creates a new instance that connects to no PHYSICAL file, simply deals
		with attributes but doesn't touch them. 
	*/
	public JarManifestAdapter()
	{

	}
	/**
	 	Instantiates the JarManifestAdapter for the supplied manifest file.
	 	<p>
	 	If the supplied manifest does not exist, a new one will be created.
	 	@param _manifestFile file to use for processing
	*/
	public JarManifestAdapter(File _manifestFile) 
	{
		// A missing file is created holding only the version line, so later loads find a parseable
		// manifest.
		ivManifestFile = _manifestFile;
		if (!ivManifestFile.exists())
		{
			createManifestOnDisk(ivManifestFile.toString());
		}
	}

	/**
	 	Instantiates the JarManifestAdapter for the supplied jar file.
	 	@param _jarFile  file to use for processing
	*/
	public JarManifestAdapter(JarFile _jarFile) 
	{
		ivJarFile = _jarFile;
	}

	/**
	 	Returns the HashMap of all attributes for the specified entry.
	*/
	protected Map getManifestEntryAttributes(String entryName) 
	{
		// Keys are converted from Attributes.Name to String. The result is empty, never null, when
		// the entry is missing or the manifest cannot be read. That failure is logged whatever
		// setShouldLogErrors says.
		HashMap attributes = new HashMap();
		try
		{
			Map entryAttributes = getManifest().getAttributes(entryName);
			if (entryAttributes != null) 
			{
				Iterator it = entryAttributes.entrySet().iterator();
				while (it.hasNext()) 
				{
					Map.Entry kvPair = (Map.Entry) it.next();
					attributes.put(
						kvPair.getKey().toString(), 
						kvPair.getValue()
						);
				}
			}
		}
		catch (Exception ex)
		{
			LogFactory.getLogger().log(
				ILogger.SEVERE,
				300,
				CLASS,
				"getManifestEntryAttributes",
				null,
				ex
			);
		}
		return attributes;
	}
	
	/**
		Writes the Map key-value pairs to a new manifest file on disk under
		the entry specified by entryName. The supplied key-value pairs
		must have String for the key and String for the value. 
		
		@param entryName The manifest section to add/modify
		@param attributesMap The map containing the pairs to add/modify
		@param pathToNewManifest The path to the new manifest file
	*/
	protected void writeAttributesToNewManifestFile
		(
			String entryName, 
			Map attributesMap,
			String pathToNewManifest
		)
	{
		File targetFile = new File(pathToNewManifest);
// Start from a fresh skeleton manifest that already contains the
// "Name: <name>" line for the entry.
		targetFile.delete();
		createManifestOnDisk (targetFile.toString(), entryName); 
		// Reloads the skeleton so the returned Manifest already holds the entry section written
		// above.
		Manifest targetManifest = loadManifestFromFile(pathToNewManifest);
		setAttributesForManifestEntry(entryName, attributesMap, targetManifest);
		saveManifestToDisk(targetManifest, targetFile);
	}

	/**
		Writes the Map key-value pairs to the manifest file on disk under
		the entry specified by entryName. The supplied key-value pairs
		must have String for the key and String for the value. 
		
		@param entryName The manifest section to add/modify
		@param attributesMap The map containing the pairs to add/modify
	*/
	public void writeAttributesToManifestFile(String entryName, Map attributesMap)
	{
		// Updates the cached manifest, then writes it to getManifestFile(), which is set only by
		// the File constructor.
		setAttributesForManifestEntry(entryName, attributesMap, getManifest());
		saveManifestToDisk();
	}	
	
	/**
		Sets the attributes in the Map into the targetManifest. 
	 
		@param entryName The manifest section to add/modify
		@param attributesMap The map containing the pairs to add/modify
		@param targetManifest The target manifest file to update
	*/
	protected void setAttributesForManifestEntry(String entryName, Map attributesMap, Manifest targetManifest)
	{
		Iterator it = attributesMap.entrySet().iterator();
		while (it.hasNext()) 
		{
			Map.Entry kvPair = (Map.Entry) it.next();
			try
			{
				// Looked up for each pair, so the entry is created on the first pair and reused
				// for the rest. An empty map leaves the manifest untouched.
				Attributes attributes = targetManifest.getAttributes(entryName);
				if (attributes == null)
				{
					attributes = new Attributes();
					targetManifest.getEntries().put(entryName, attributes);
				}					
				// putValue checks the attribute name. A rejected pair is skipped, and logged only
				// if enabled, while the remaining pairs are still set.
				attributes.putValue(
					(String)kvPair.getKey(), 
					(String)kvPair.getValue()
				);
			}
			catch (Exception ex)
			{
				if (shouldLogErrors())
				{
					LogFactory.getLogger().log(
						ILogger.SEVERE, 
						300,
						CLASS,
						"setAttributesForManifestEntry",
						null, 
						ex
					);
				}
			}
		}
	}
	
	/**
		Saves the manifest to disk.
	*/
	protected void saveManifestToDisk()
	{
		saveManifestToDisk(getManifest(), getManifestFile());
	}
	
	/**
		Saves the manifest to disk.
	*/
	protected void saveManifestToDisk(Manifest targetManifest, File targetFile)
	{			
		try
		{
			// Replaces the whole target file with the serialized manifest.
			FileOutputStream fos = new FileOutputStream(targetFile);
			targetManifest.write(fos);
			fos.close();
		}
		catch (Exception ex)
		{
			if (shouldLogErrors())
			{
				LogFactory.getLogger().log(
					ILogger.SEVERE,
					300,
					CLASS,
					"saveManifestToDisk",
					null, 
					ex
				);
			}
		}
	}
	
	/**
	 	Creates a skeleton manifest on disk. Only the VERSION line is added
	 	by default.
	 */
	protected void createManifestOnDisk(String filePath)
	{
		createManifestOnDisk(filePath, null);
	}

	/**
	 	Creates a skeleton manifest on disk. Only the VERSION line is added
	 	by default. Optionally, the NAME can be supplied, which will create
	 	the entry.
	 	@param filePath the path of the file to create
	 	@param newEntry the name of the new entry in the manifest
	 */
	protected void createManifestOnDisk(String filePath, String newEntry)
	{
		// first line
		String contents = MANIFEST_VERSION + NEW_LINE + NEW_LINE; 
		// Manifest-Version must come first. The blank line ends the main section, so "Name:"
		// starts a separate per-entry section.
		contents += newEntry != null ? "Name: " + newEntry + NEW_LINE : "";
 		writeLineToManifest(filePath, contents);
	}
	
	/**
	 	Appends line to the manifest identified in filePath. A missing
	 	trailing NEW_LINE is added.
	 	@param filePath path to manifest file to write to
	 	@param line the line to append to the manifest
	*/
	private void writeLineToManifest(String filePath, String line)
	{
		try
		{			
			// Manifest parsing drops a final line that lacks a line terminator, so one is always
			// appended.
			if (!line.endsWith(NEW_LINE))
			{
				line = line + NEW_LINE;
			}
			// Append mode: if the file already exists, the skeleton text is added after its
			// current contents.
			FileWriter fw = new FileWriter(filePath, true);
			fw.write(line);
			fw.flush();
			fw.close();
		}
		catch (Exception ex)
		{
			if (shouldLogErrors())
			{
				LogFactory.getLogger().log(
					ILogger.SEVERE, 
					300,
					CLASS,
					"writeLineToManifest",
					null, 
					ex					
				);
			}
		}
	}

	/**
	 	Configures whether or not errors are logged to the logging service; 
	 	default is false.
		@param logEm boolean, true indicated that errors should be logged
	*/
	public void setShouldLogErrors(boolean logEm)
	{
		ivShouldLogErrors = logEm;
	}
	
	private boolean shouldLogErrors()
	{
		return ivShouldLogErrors;
	}
	
	/**
		Loads a manifest from the classpath or, failing that, from disk
		and returns it to the caller.
	*/
	protected Manifest loadManifestFromFile(String sourceFilePath)
	{
		// The class loader resource is tried first, so a classpath match wins over a disk file
		// with the same path. A missing resource makes the stream constructor or the parse fail,
		// which leads to the disk attempt. Returns null if both attempts fail.
		Manifest tmpManifest = null;
		try
		{
			BufferedInputStream bis 
				= new BufferedInputStream(
					getClass().getClassLoader().getResourceAsStream(sourceFilePath)
					);		
			try
			{
				tmpManifest = new Manifest(bis);
			}
			finally
			{
				bis.close();
			}
		}
		catch (Exception ex)
		{
			try
			{
				BufferedInputStream bis 
					= new BufferedInputStream(new FileInputStream(sourceFilePath));
				try
				{
					tmpManifest = new Manifest(bis);
				}
				finally
				{
					bis.close();
				}
			}
			catch (Exception ex2)
			{
				if (shouldLogErrors())
				{
					LogFactory.getLogger().log(
						ILogger.SEVERE, 
						300,
						CLASS,
						"loadManifestFromFile",
						null, 
						ex2
					);
				}
			}			
		}
		return tmpManifest;
	}
	
	/**
		Single point to get the manifest of the jar or manifest file for this adapter.
	*/
	protected Manifest getManifest()
	{
		// Loaded once, with a JarFile taking precedence over a manifest file. A failed load leaves
		// null, so the next call tries again.
		if (ivManifest == null)
		{
			try
			{
				if (getJarFile() != null)
				{
					ivManifest = getJarFile().getManifest();
				}
				else
				{
					ivManifest = loadManifestFromFile(getManifestFile().toString());
				}			
			}
			catch (Exception ex)
			{
				if (shouldLogErrors())
				{
					LogFactory.getLogger().log(
						ILogger.SEVERE, 
						300,
						CLASS,
						"getManifest",
						null, 
						ex
					);
				}
			}
		}
		return ivManifest;
	}
	
	protected File getManifestFile()
	{
		return ivManifestFile;
	}

	protected JarFile getJarFile()
	{
		return ivJarFile;
	}
}
