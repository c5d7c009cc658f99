package com.ibm.eec.logging.version;

import com.ibm.eec.logging.ExpressLogger;
import com.ibm.eec.logging.base.ILogger;
import com.ibm.eec.logging.base.LogFactory;
import com.ibm.eec.logging.base.LoggingBaseResources;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * This class helps manage the version file for a particular Java Express component.
 */
public final class VersionManager extends VersionPropertiesLoader {
  public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft 5724-S91 (C) Copyright Examplesoft Corporation 2007  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

  private static final String CLASS = "com.ibm.eec.logging.version.VersionManager";

  // The line separator on the platform.
  protected static final String NL = System.getProperty("line.separator");

  // An empty string
  protected static final String EMPTY = "";

  // Splits manifest file references into the Jar properties section and the resource path
  protected static final String BANG = "!";

  // Used to convert a resource reference in the classpath to a URL in order to obtain the resource.
  protected static final String JAR_URL_PREFIX = "jar:file:";

  private String ivName = null;
  private String ivVersion = null;
  private String ivBuild = null;
  private String ivVersionInfo = "";

  private boolean ivVersionAdded = false;

  // cache of the attributes from the manifest.
  private Map ivAttributes = null;

  /**
   * Constructor.
   */
  public VersionManager() {
    super();
  }

  /**
   * Initial constructor.
   * 
   * @param jarname
   */
  public VersionManager(String jarname) {
    super(jarname);
  }

  /**
   * get all the version information for all components in this package
   * 
   * @return version information
   */
  public static String getManifestVersionInformation() throws IOException {
    String versionInfo = "";
    String pathString = "";

    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    // One URL is returned for each classpath entry that holds a manifest, both jars and
    // directories.
    Enumeration e = loader.getResources("META-INF/MANIFEST.MF");
    while (e.hasMoreElements()) {
      pathString = e.nextElement().toString();
      // Only manifests inside jars are read. Directory entries give "file:" URLs and are skipped.
      if (pathString.startsWith(JAR_URL_PREFIX)) {
        // The text between the prefix and "!" is the jar path, e.g.
        // "jar:file:/opt/lib/a.jar!/META-INF/MANIFEST.MF" gives "/opt/lib/a.jar". It is still
        // URL-encoded ("%20" for a space), so it is read back as a file URI.
        String jarpath = pathString.substring(JAR_URL_PREFIX.length(),
                                              pathString.indexOf(BANG));
        File path = new File(URI.create("file:" + jarpath));

        if (!path.isDirectory()) {
          if (path.exists()) {
            JarFile jar = new JarFile(path);
            try {
              Manifest manifest = jar.getManifest();
              if (manifest != null) {
                // Only named sections are scanned. Attributes in the manifest's main section are
                // not read here.
                Map entries = manifest.getEntries();

                Collection values = entries.values();
                Iterator iterator = values.iterator();

                while (iterator.hasNext()) {
                  Attributes attributes = (Attributes)(iterator.next());

                  String name = attributes.getValue("Specification-Title");

                  if (name != null) {

                    String version = attributes.getValue("Specification-Version");
                    String buildversion = attributes.getValue("Implementation-Version");
                    String buildtimestamp = attributes.getValue("buildTimeStamp");
                    String jarname = jar.getName();
                    // Strip off the path to the component.
                    int index = jarname.lastIndexOf(File.separator);
                    // For example, "/opt/lib/a.jar" becomes "a.jar". Missing attributes below
                    // print as "null".
                    if (index > 0) {
                      jarname = jarname.substring(index + 1);
                    }

                    versionInfo += jarname + ": " + name + " v" + version + " (" + buildversion + " - " + buildtimestamp + ")" + NL;
                  }
                }
              }
            } finally {
              // Closing in finally releases the file even when reading the manifest throws.
              jar.close();
            }
          }
        }
      }
    }

    // Supply some default version information when the manifest file cannot be loaded.
    if (versionInfo.equals("")) {
      versionInfo = "ExpressLogger.jar: Examplesoft Express Logger v1.0.10 (AZC1010-20071106 - 2007-11-06 12:54:57)" + NL;
    }

    return versionInfo;
  }

  public void addVersionToLog(ExpressLogger logger) {
    try {
      // do any static initialization
      if (ivVersionAdded == false) {
        // Set before the work, so the setup runs once per instance even if it fails.
        ivVersionAdded = true;

        try {
          ivName = "Examplesoft Express Logger";
          ivVersion = "1.0.10";
          ivBuild = "AZC1010-20071106";

          // This is an identity test, true only while the field still holds its initial literal.
          if (ivVersionInfo == "")
            ivVersionInfo = getManifestVersionInformation();
        }
        // Runtime failures here must not stop the version message from being logged.
        catch (RuntimeException e) {
        }
      }

      // log a version message to the log.
      // we log this message in INFO level. Since we always want this level to be logged, we need
      // to force this.
      boolean priorInfoLevel = logger.isInfoEnabled();
      // The logger's INFO state is read, tracing is forced on through the static setter, then the
      // prior state is restored. If logging throws, the restore is skipped.
      ExpressLogger.setTraceLevelEnabled(true);
      // The tokens fill the version message in the order name, version, build.
      String versionString = LoggingBaseResources.get().getString(LoggingBaseResources.COMMON_VERSION,
                                                                  new String[] { ivName, ivVersion, ivBuild });
      logger.log(ILogger.INFO, 200, null, null, versionString);

      // Include any jar-specific version information.
      if (ivVersionInfo != "")
        logger.log(ILogger.INFO, 200, null, null, ivVersionInfo);

      ExpressLogger.setTraceLevelEnabled(priorInfoLevel);
    }
    catch (Throwable t) {
      LogFactory.getLogger().log(ILogger.SEVERE, 300,
                                 CLASS, "addVersionToLog", null, t);
    }
  }

  public String getVersion() {
    // This overwrites ivVersion, so addVersionToLog calls made after this one log the manifest
    // value.
    ivVersion = getBuildLevelProperty("Specification-Version");
    return ivVersion;
  }

  public String getBuildId() {
    return getBuildLevelProperty("Implementation-Version");
  }

  public String getComponentName() {
    return getBuildLevelProperty("Specification-Title");
  }

  /**
   * Returns the property value if one exists
   * 
   * @param key
   * @return property value
   */
  protected String getBuildLevelProperty(String key) {
    // Returns null when the manifest section has no value for the key.
    return (String) getAttributes().get(key);
  }

  /**
   * Returns the attribute cache. The attribute cache is initialized
   * from the build manifest if necessary.
   * 
   * @return The Build level properties as defined by the JarManifest
   */
  protected Map getAttributes() {
    if (ivAttributes == null) {
      // Only a non-null result is cached. A null result makes every call reload it.
      ivAttributes = getJarManifestAdapter().getManifestEntryAttributes("Express Enablement Components");
    }
    return ivAttributes;
  }
}
