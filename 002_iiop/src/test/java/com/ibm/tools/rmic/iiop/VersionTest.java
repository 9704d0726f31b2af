/*
 * Checks that the tool's Version reports a fixed build string and mirrors the build level and
 * major version of the com.ibm.rmi.util.Version class found at run time.
 */
package com.ibm.tools.rmic.iiop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {
   @Test
   public void versionIsCheckedAgainstTheLoadedRuntime() {
      assertEquals("IBM Compiler for RMI over IIOP build orb142-20050922", Version.asString());
      assertTrue(Version.runtimeIsLoadable());
      // Expected values are read from the runtime class itself rather than hard-coded, so these
      // checks follow whichever runtime build is loaded.
      assertEquals(com.ibm.rmi.util.Version.getBuildLevel(), Version.getRuntimeBuildLevel());
      assertEquals(com.ibm.rmi.util.Version.getVersionMajor(), Version.getRuntimeVersionMajor());
      assertTrue(Version.runtimeAndToolsAreCompatible());
   }
}
