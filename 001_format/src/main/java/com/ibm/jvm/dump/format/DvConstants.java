package com.ibm.jvm.dump.format;

/**
 * Constants shared by Dumpviewer's classes.
 */
public interface DvConstants
{
	// Entry i describes bit 2^i of an architecture id
	String[] ARCH_DESCRIPTIONS = {"32 bit ", "64 bit ", "big endian ", "little endian ",
	                              "Windows ", "Linux ", "AIX ", "z/OS ", "OS/400 ", "Solaris ", "HP-UX ",
	                              "x86 ", "PowerPC ", "S/390 ", "IA-64 "};
}
