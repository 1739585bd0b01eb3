/*
 * Java front end of a native virtual machine. Almost every method is native. The Java-side methods
 * either turn Java data (strings, chars, byte arrays) into VM references, or move int and byte
 * data between VM arrays and the Java buffers code and bytePage. loadProgram reads a program from
 * a stream, and start runs it by invoking an entry on the application object. code, bytePageRef
 * and bytePageOffset are static, so all instances share them: loadBytePage sets the VM array and
 * offset that writeBytePage writes back to, and loadCode resets both to zero.
 */
package com.opera.bream.vm;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.f;

public class BreamVM {
	/**
	 * Java copy of a VM byte array. It is filled by loadBytePage, allocateBytePage or
	 * resetBytePage, and writeBytePage copies it back. It must be non-null before wrapBytePage's
	 * callers or wrapBytePageString use it.
	 */
	public byte[] bytePage;
	public int o1;
	private boolean terminated;
	/**
	 * Together with bytePageOffset, holds the destination for writeBytePage. Both are static, so a
	 * load on one VM changes where another VM's writeBytePage writes.
	 */
	private static int bytePageRef;
	private static int bytePageOffset;
	public int array;
	private long cvmData;
	private int o3;
	public int o2;
	public int tmp1;
	public int tmp2;

	private static native void nativeVmCreate(BreamVM vm, VMCallback callback);

	private native void loadProgram_n(byte[] program, int programLength, byte[] extra,
			int extraLength, boolean flag) throws Throwable;

	private native void setNativeByteArrayData(byte[] data, int offset, int ref,
			int refOffset, int length);

	private native int wrapNativeIntArrayData(int[] data, int offset, int length);

	private native int[] getNativeArrayData(int ref, int offset, int length);

	private native void setNativeArrayData(int[] data, int offset, int ref,
			int refOffset, int length);

	private native void finalize_n();

	public native int[] getNativeIntArrayData(int ref, int offset, int length);

	private native void gc_n(boolean full, int[] roots);

	private native int allocateWeakReference_n(boolean flag, int ref);

	private native byte[] getNativeByteArrayData(int ref, int offset, int length);

	private native void setNativeIntArrayData(int[] data, int offset, int ref,
			int refOffset, int length);

	/**
	 * Hands this instance and the callback to the native side. Events from the VM reach Java
	 * through that callback.
	 */
	public BreamVM(VMCallback callback) {
		BreamVM.nativeVmCreate(this, callback);
	}

	/**
	 * Wraps the whole shared code array. allocateCode, reallocateCode or a load must have set it
	 * first, or code.length throws a NullPointerException.
	 */
	public final int wrapCode() {
		return this.wrapNativeIntArrayData(code, 0, code.length);
	}

	/**
	 * Copies bytePage[0..length) into the VM array recorded by the last loadBytePage, at its
	 * recorded offset. After loadCode, that target is reference 0 at offset 0.
	 */
	public final void writeBytePage(int length) {
		this.setNativeByteArrayData(this.bytePage, 0, bytePageRef,
				bytePageOffset, length);
	}

	public final int wrapBytePage() {
		return this.wrapByteArray(this.bytePage);
	}

	/**
	 * Asks the VM for the array's size first, then fetches the whole array from offset 0.
	 */
	public final byte[] getNativeByteArray(int ref) {
		return this.getNativeByteArrayData(ref, 0,
				this.getNativeByteArraySize(ref));
	}

	public final int wrapString(String string) {
		// The buffer is sized by f.m. Each f.Code call writes one char at position and returns how
		// many bytes it used, and the loop advances position by that count.
		byte[] utf8 = new byte[f.m(string)];
		int position = 0;
		for (int index = 0; index < string.length(); ++index) {
			position += f.Code(string.charAt(index), utf8, position);
		}
		return this.wrapUTF8String(utf8, 0, utf8.length);
	}

	public final int wrapByteArray(byte[] bytes) {
		return bytes == null ? 0 : this.wrapNativeByteArrayData(bytes, 0,
				bytes.length);
	}

	public final int wrapChars(char[] chars, int offset, int length) {
		// UTF-8 length of the characters
		int utf8Length = 0;
		for (int index = 0; index < length; ++index) {
			int ch = chars[offset + index];
			// For example, 'A' (65) takes 1 byte, 'é' (233) takes 2, and '€' (8364) takes 3. Every
			// char above 2047, including each half of a surrogate pair, is counted as 3 bytes.
			utf8Length += (ch > 127 ? (ch > 2047 ? 3 : 2) : 1);
		}
		byte[] utf8 = new byte[utf8Length];
		int position = 0;
		for (int index = 0; index < length; ++index) {
			position += f.Code(chars[offset + index], utf8, position);
		}
		return this.wrapUTF8String(utf8, 0, utf8.length);
	}

	public native void accessStringData(int ref);

	public native int allocateInts(int type, int size);

	/**
	 * Runs the application object's entry 28 in the VM. Exceptions from the native call propagate
	 * unchanged.
	 */
	public final void start() throws Throwable {
		this.invokeEntry(this.getApplicationObject(), 28);
	}

	public native void nonNull(int ref);

	public native int ipop();

	public native void putField(int ref, int field, int value);

	public native long loadLong(int ref);

	public native void execute(int function, int count) throws Throwable;

	public native void setCanSuspendWithoutWait(boolean canSuspend);

	public native Object loadObject(int ref);

	public native void apush(int ref);

	public native void iputField(int ref, int field, int value);

	public native String prettyPrint(int ref, int depth);

	public native void markObject(int ref);

	public native void ipush(int value);

	public final void allocateBytePage(int size) {
		this.bytePage = new byte[size];
	}

	public native void checkSuspend() throws IOException;

	public native int wrapObject(int type, int flags, Object object);

	public native void updateReferences(int[] refs, int offset, int length);

	public native int getStringSize(int ref);

	public native int wrapUTF8String(byte[] bytes, int offset, int length);

	public native void aputField(int ref, int field, int value);

	public native void markObjects(int[] refs, int offset, int length);

	public native void invokeExceptionHandler(int exception) throws Throwable;

	public native int getApplicationObject();

	public native void checkNativeArrayAccess(int ref, int offset, int length);

	public native int apeek();

	public native String loadString(int ref);

	public native Object[] getObjectMemory();

	public native int ipeek();

	public native int getField(int ref, int field);

	public native int getNewReference(int ref);

	public native void throwNewException(int type, String message);

	public native int wrapUTF8String2(byte[] bytes1, int offset1, int length1,
			byte[] bytes2, int offset2, int length2);

	public native int apop();

	public native int allocatedIntSize(int ref);

	/**
	 * Replaces the shared code array with a zero-filled one, the same as reallocateCode. Earlier
	 * contents are not kept.
	 */
	public final void allocateCode(int size) {
		code = new int[size];
	}

	public native void claimVmForThisThread();

	public native void connectDebugger(DataInputStream dataInputStream,
			DataOutputStream dataOutputStream) throws IOException;

	public native int getEntryOffset(int entry);

	public native int getNativeArraySize(int ref);

	public native void invokeEntry(int object, int entry) throws Throwable;

	public native int getNativeIntArraySize(int ref);

	public native void invokeFunction(int function) throws Throwable;

	public native void nativeArrayDataAdd(int ref);

	public native String loadString(int ref, int offset, int length);

	public native void allocateNativeArrayData(int size);

	public native int gcCounter();

	public native void checkNativeIntArrayAccess(int ref, int offset, int length);

	public native int gcCounter2();

	public native int getNativeByteArraySize(int ref);

	public native int getNativeType(int ref);

	public native void checkNativeByteArrayAccess(int ref, int offset, int length);

	public native int wrapLong(long value);

	public native int wrapNativeArrayData();

	public native int wrapNativeByteArrayData(byte[] bytes, int offset, int length);

	public native void finishInitialization() throws Throwable;

	/**
	 * finalize_n runs first. super.finalize sits in finally, so it still runs if the native call
	 * throws.
	 */
	@Override
	public void finalize() throws Throwable {
		try {
			this.finalize_n();
		} finally {
			super.finalize();
		}
	}

	public final void loadCode(int ref, int length) {
		// The access check comes before any state changes, so a bad range leaves code and the
		// byte-page target untouched.
		this.checkNativeArrayAccess(ref, 0, length);
		bytePageRef = 0;
		bytePageOffset = 0;
		code = this.getNativeArrayData(ref, 0, length);
	}

	public final void loadCodeInts(int ref, int offset, int length) {
		this.checkNativeIntArrayAccess(ref, offset, length);
		code = this.getNativeIntArrayData(ref, offset, length);
	}

	public final void loadBytePage(int ref, int offset, int length, boolean copy) {
		this.checkNativeByteArrayAccess(ref, offset, length);
		bytePageRef = ref;
		bytePageOffset = offset;
		// With copy=false, the buffer starts zero-filled and only the destination is recorded, so
		// a later writeBytePage overwrites that VM range.
		this.bytePage = copy ? this.getNativeByteArrayData(ref, offset, length) : new byte[length];
	}

	public final void loadProgram(InputStream inputStream) throws Throwable {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// The buffer is at least 4096 bytes, or larger when available() reports more. The loop
		// reads until end of stream, whatever the buffer size.
		byte[] buffer = new byte[Math.max(inputStream.available(), 4096)];
		int read;
		while ((read = inputStream.read(buffer)) != -1) {
			byteArrayOutputStream.write(buffer, 0, read);
		}
		byte[] program = byteArrayOutputStream.toByteArray();
		// toByteArray returned a separate array, so resetting the stream does not touch program.
		byteArrayOutputStream.reset();
		byte[] extra = new byte[0];
		// The program is passed with an empty extra array and the flag set to false.
		this.loadProgram_n(program, program.length, extra, extra.length, false);
	}

	public final void collectGarbage(boolean full) {
		// Passes no extra root array to the native collector.
		this.gc_n(full, null);
	}

	public final int wrapEmptyString() {
		return this.wrapString("");
	}

	public final void addString(String s) {
		nativeArrayDataAdd(wrapString(s));
	}

	public final void allocateWeakReference() {
		// The field's current value is passed in and replaced by the returned reference.
		this.o1 = this.allocateWeakReference_n(false,
				this.o1);
	}

	public final void resetBytePage(int len) {
		this.bytePage = new byte[len];
	}

	/**
	 * Treats the whole bytePage as UTF-8, including any unused zero bytes at its end.
	 */
	public final int wrapBytePageString() {
		return this.wrapUTF8String(bytePage, 0, bytePage.length);
	}

	public final void reallocateCode(int size) {
		code = new int[size];
	}

	public static int[] code;

}
