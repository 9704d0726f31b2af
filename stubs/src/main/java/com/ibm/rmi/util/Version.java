package com.ibm.rmi.util;

/**
 * Stand-in for the ORB runtime's version class, which is not served by any registry.
 * It reports this stand-in's own build level and the major version of the runtime it stands for.
 */
public class Version {
   public static final String BUILD = "stubs-orb142";
   public static final short VERSION_MAJOR = 0x1420;

   public static String getBuildLevel() {
      return BUILD;
   }

   public static short getVersionMajor() {
      return VERSION_MAJOR;
   }
}
