/*
 * Static-only wrapper that hands direct ByteBuffer allocation and release to two native methods;
 * the private constructor prevents instances, and the two info overloads and the logging constants
 * have no effect here.
 */
package at.sfk.android.pocket.planets.jni;

import java.nio.ByteBuffer;

public class Memory
{
	private static final boolean logClass = false;
	private static final String LOG_CLASS = "Memory::";
	private static final String LOG_ALLOCATE = LOG_CLASS + "allocateDirect";
	private static final String LOG_FREE = LOG_CLASS + "freeDirect";
	private static final String LOG_MEM_INFO = LOG_CLASS + "native memory info";

	private Memory()
	{
	}
	
	public static void info()
	{
	}	
	
	public static void info(String information)
	{
	}	

	/**
	 * The requested size goes to the native side unchanged as a long.
	 */
	public static ByteBuffer allocateDirect(long size)
	{
		return Memory.allocateNative(size);
	}
	
	/**
	 * Releases the buffer through the native free call.
	 */
	public static void freeDirect(ByteBuffer buffer)
	{
		Memory.freeNative(buffer);
	}

	private native static ByteBuffer allocateNative(long size);
	private native static void freeNative(ByteBuffer buffer);
}
