package com.ibm.eec.logging.base;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The purpose of this class is to get resources out of resource bundles.
 */
public class LoggingBaseResources {

  public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft 5724-S91 (C) Copyright Examplesoft Corporation 2007  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

  private static final String CLASS = "com.ibm.eec.logging.base.LoggingBaseResources";


  protected final Hashtable localizedBundles = new Hashtable();

  public static final String COMMON_VERSION = "commonVersion";

  public static final String COMMON_EXCEPTION_THROWN = "exceptionThrown";

  public static final String COMMON_LOGLEVEL_ERROR = "commonLogError";

  public static final String COMMON_RESOURCE_ERROR = "commonResourceError";

  public static final String COMMON_METHOD_ENTRY = "methodEntry";

  public static final String COMMON_METHOD_EXIT = "methodExit";

  public static final String COMMON_LOGLEVEL_WARNING = "commonLogWarning";

  public static final String COMMON_LOGLEVEL_DEBUG = "commonLogDebug";

  public final static String BUNDLE_NAME = CLASS;

  /**
   * This is the singleton instance of this class.
   */
  public static LoggingBaseResources singleton = null;

  /**
   * The name of the resource bundle to load.
   */
  public static String bundleName = BUNDLE_NAME;


  /**
   * Gets the name of the resource bundle that is used.
   */
  public String getBundleName() {
    // The cache is keyed by locale only, so changing bundleName after the first lookup does not
    // switch the bundle this instance uses.
    return bundleName;
  }

  /**
   * Get the singleton LoggingBaseResources object.
   */
  public static LoggingBaseResources get() {
    if (singleton == null) {
      singleton = new LoggingBaseResources();
    }

    return singleton;
  }

  /**
   * Get the resource for a particular key.
   *
   * @param key
   *          The key for the resources string.
   *
   *
   * @return The resource string for the key.
   */
  public String getString(String key, Locale l) {
    return getString(key, null, l);
  }

  /**
   * Get the resource for a particular key.
   *
   * @param key
   *          The key for the resources string.
   *
   *
   * @return The resource string for the key.
   */
  public String getString(String key) {
    return getString(key, Locale.getDefault());
  }

  /**
   * Get the resource for a particular key.
   *
   * @param key
   *          The key for the resources string.
   * @param tokens
   *          An array for filling in replacement strings <code>
   *                null</code>
   *          if you don't need that feature.
   *
   * @return The resource string for the key, possibly with tokens filled in.
   */
  public String getString(String key, String[] tokens) {
    return getString(key, tokens, Locale.getDefault());
  }

  /**
   * Get the resource for a particular key.
   *
   * @param key
   *          The key for the resources string.
   * @param tokens
   *          An array for filling in replacement strings.
   *
   * @return The resource string for the key, possibly with tokens filled in.
   */
  public String getString(String key, String[] tokens, Locale l) {
    ResourceBundle bundle = getBundle(l);
    return getString(key, tokens, l, bundle);
  }

  /**
   * Get the resource for a particular key.
   *
   * @param key
   *          The key for the resources string.
   * @param tokens
   *          An array for filling in replacement strings.
   *
   * @return The resource string for the key, possibly with tokens filled in.
   */
  public String getString(String key, String[] tokens, ResourceBundle bundle) {
    return getString(key, tokens, Locale.getDefault(), bundle);
  }

  /**
   * Get the resource for a particular key.
   *
   * @param key
   *          The key for the resources string.
   * @param tokens
   *          An array for filling in replacement strings.
   *
   * @return The resource string for the key, possibly with tokens filled in.
   */
  public String getString(String key, String[] tokens, Locale l, ResourceBundle bundle) {
    // The locale argument is replaced by English, so every lookup formats and reads from the
    // English bundle whatever locale the caller passes.
    l = Locale.ENGLISH;
    String returnString = "";
    try {
      // No bundle means an empty result, with nothing logged.
      if (bundle == null) {
        return "";
      }
      // A missing key throws MissingResourceException, which is logged below, and "" is returned
      // because returnString still holds its initial value.
      returnString = bundle.getString(key);

      // The caller's tokens array is modified in place: null entries stay blank afterwards.
      if (tokens != null) {
        // Change any nulls to blanks so that the tokens will be omitted.
        for (int i = 0; i < tokens.length; i++)
          if (tokens[i] == null)
            tokens[i] = "";

        // Tokens fill numbered placeholders in order, e.g. pattern "{0} v{1}" with {"Logger",
        // "1.0"} gives "Logger v1.0". If formatting throws, the unformatted pattern is returned.
        returnString = MessageFormat.format(returnString, (Object[]) tokens);
      }
    } catch (Throwable t) {
      LogFactory.getLogger().exception(CLASS, "getString", t); //$NON-NLS-1$
    }
    return returnString;
  }

  /**
   * Get the resource for a particular resource bundle.
   *
   * @return The resource bundle to use.
   */
  protected ResourceBundle getBundle(Locale l) {
    // With the locale fixed to English, the cache never holds more than one entry.
    l = Locale.ENGLISH;
    ResourceBundle bundle = null;

    try {
      // First attempt to find a cached version of the locale specific bundle
      bundle = (ResourceBundle) (localizedBundles.get(l));

      // If not found, fetch it from the resource manager and cache it.
      if (bundle == null) {
        // ResourceBundle.getBundle throws rather than returning null when nothing is found; that
        // path ends in the catch below and returns null.
        bundle = ResourceBundle.getBundle(getBundleName(), l);
      }

      if (bundle != null) {
        localizedBundles.put(l, bundle);
      }
    } catch (Throwable t) {
      bundle = null;
      LogFactory.getLogger().exception(CLASS, "getBundle", t); //$NON-NLS-1$
    }
    return bundle;
  }

}
