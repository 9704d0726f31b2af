/*
 * Reports the compiler tools' version and, when the class loads, probes the companion runtime's
 * version class to record that runtime's build level and major version. Callers can then check
 * whether the runtime is present and whether its major version matches the one built into the
 * tools.
 */
package com.ibm.tools.rmic.iiop;

public class Version {
   public static final String PROJECT_NAME = "IBM Compiler for RMI over IIOP";
   public static final String BUILD        = "orb142-20050922";
   public static final String FULL         = PROJECT_NAME + " build " + BUILD;

   private static String runtimeBuildLevel = null;
   private static short runtimeVersionMajor = 0x0;
   private static short inlineVersionMajor = 0x1420;

   static {
      // If the runtime class is missing, the build level stays null and runtimeIsLoadable returns
      // false. If a getter is missing, the value falls back to "unknown" or to major version 0.
      try {
         Class.forName("com.ibm.rmi.util.Version");
         try { runtimeBuildLevel = com.ibm.rmi.util.Version.getBuildLevel(); } catch (NoSuchMethodError nsme) { runtimeBuildLevel = "unknown"; }
         try { runtimeVersionMajor = com.ibm.rmi.util.Version.getVersionMajor(); } catch (NoSuchMethodError nsme) { }
      } catch (ClassNotFoundException cnfe) {
         runtimeBuildLevel = null;
      }
   }

   public static String asString() {
      return FULL;
   }
   public static String getBuildLevel() {
      return BUILD;
   }
   public static String getRuntimeBuildLevel() {
      return runtimeBuildLevel;
   }

   public static boolean runtimeIsLoadable() {
      return (runtimeBuildLevel != null);
   }

   public static boolean runtimeAndToolsAreCompatible() {
      // The versions must match exactly, so a runtime without getVersionMajor keeps 0 and never
      // matches 0x1420.
      return runtimeVersionMajor == inlineVersionMajor;
   }

   public static short getVersionMajor() { return inlineVersionMajor; }
   public static short getRuntimeVersionMajor() { return runtimeVersionMajor; }

   public static void main(String args[]) {
      System.out.println(FULL);
   }
}
