/*
 * Holds the logger component's string constants: its name, version and build strings, key names
 * for manifest attributes, the jar and manifest file names, and the platform line separator.
 */
package com.ibm.eec.logging;

public class LoggerConstants {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM 5724-S91 (C) Copyright IBM Corporation 2007  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Component name
	 */
	public static final String COMPONENT_ID = "IBM Express Logger";

	public static final String VERSION_ID   = "1.0.10";
	public static final String BUILD_ID     = "AZC1010-20071106";
	public static final String BUILDTIME_ID = "2007-11-06 12:54:57";

	/**
	 * Implementation-Version, Specification-Version, Specification-Title and Implementation-Vendor
	 * are the standard JAR manifest attribute names.
	 */
	public static final String BUILD_ID_KEY = "Implementation-Version";
	public static final String VERSION_KEY =  "Specification-Version";
	public static final String SPECIFICATION_TITLE_KEY = "Specification-Title";
	public static final String IMPLEMENTATION_VENDOR_KEY = "Implementation-Vendor";
	public static final String BUILD_TIME_STAMP_KEY = "buildTimeStamp";
	public static final String RELEASE_PREFIX_KEY = "releasePrefix";
	public static final String BUILD_ID_SUFFIX_KEY = "buildIdSuffix";

	public static final String IBM_CORPORATION           = "IBM Corporation";
	public static final String COMPONENT_NAME            = "Express Enablement Components";
	public static final String COMPONENT_JAR             = "ExpressLogger.jar";
	public static final String COMPONENT_MF_FILEPATH     = "ExpressLogger.mf";
	/**
	 * A path inside a JAR, so it uses forward slashes rather than File.separator.
	 */
	public static final String MANIFEST_MF_FILE_PATH     = "META-INF/MANIFEST.MF";

	/**
	 * Read once from the JVM when the class loads, so it holds the running platform's line break,
	 * such as "\n" or "\r\n".
	 */
	public static final String NL = System.getProperty("line.separator");
}
