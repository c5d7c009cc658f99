/*
 * Checks that LoggingBaseResources fills tokens into message text and answers unknown keys with
 * empty text rather than failing.
 */
package com.ibm.eec.logging.base;

import static org.junit.Assert.assertEquals;

import com.ibm.eec.logging.LoggerConstants;

import org.junit.Test;

/**
 * Resource strings from the bundle that LoggingBaseResources loads.
 */
public class LoggingBaseResourcesTest
{
	public static final String COPYRIGHT = LoggerConstants.COPYRIGHT;

	@Test
	public void tokensAreFilledInAndUnknownKeysGiveEmptyText()
	{
		assertEquals("Exception thrown: boom", LoggingBaseResources.get().getString("exceptionThrown", new String[] { "boom" }));
		// The tokens are ignored when the key is missing.
		assertEquals("", LoggingBaseResources.get().getString("noSuchKey", new String[] { "boom" }));
	}
}
