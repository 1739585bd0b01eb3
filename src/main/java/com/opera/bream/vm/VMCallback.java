/*
 * Event methods the native side of a BreamVM is given at creation. They cover object moves and
 * frees, marking, memory pressure, program loading and termination, function calls, unhandled
 * exceptions and debugging.
 */
package com.opera.bream.vm;

import java.io.IOException;

public interface VMCallback {
	public void objectsMoved();

	public void objectMoved(int from, int to);

	public void allocatePermanentObjects();

	public void markLiveObjects();

	public void closeDebuggerConnection() throws IOException;

	public void loadProgress(int progress);

	public void invoke(int function) throws Throwable;

	public boolean debug(String message);

	public void freeMemory(boolean full);

	public void throwUnhandledException() throws Throwable;

	public void programTerminated();

	public void objectFreed(Object object);

	public void heapFull();
}
