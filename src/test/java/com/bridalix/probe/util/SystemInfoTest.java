package com.bridalix.probe.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The system properties that the code reads under hidden names are set by stubs/jvm.options.
 */
public class SystemInfoTest {

	@Test
	public void unknownSystemGivesNoKnownType() {
		assertEquals(-1, SystemInfo.getOsType());
	}
}
