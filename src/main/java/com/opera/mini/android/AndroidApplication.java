/*
 * Android glue over f: painting forwards the current clip to nativePaint, and memory limits are
 * derived from the Java heap size.
 */
package com.opera.mini.android;

import android.os.SystemClock;

import com.opera.bream.vm.BreamVM;
import com.opera.mini.generic.GraphicsAdapter;

import unnamed.f;

public class AndroidApplication extends f {
	private native void nativePaint(BreamVM vm, GraphicsAdapter ga, int cmd,
			int clipX, int clipY, int clipWidth, int clipHeight);

	private native void nativeInit();

	private static boolean paintOBMLDocument(GraphicsAdapter ga, Object impl,
			int nrUpdates, int time, int clear_timer_bg) throws Throwable {
		return !((f) impl).ar.Code(ga, nrUpdates,
				time, clear_timer_bg);
	}

	public AndroidApplication(f vm) {
		super(vm, 0);
		// Sets the static f.ca for all code that reads it.
		f.ca = 2;
	}

	public final void Code(int cmd) {
		this.nativePaint(f.bE, f.cN, cmd,
				f.cN.getClipX(), f.cN.getClipY(),
				f.cN.getClipWidth(), f.cN.getClipHeight());
	}

	public final void Code(int value1, int value2) {
		super.Code(value1, value2);
		// For example, with a 64 MiB maximum heap, 2*67108864/10240 = 13107, then dq is
		// subtracted. With dq = 0, dt is 13107 and du is 2621.
		dt = (int) ((2 * Runtime.getRuntime().maxMemory()) / 10240)
				- dq;
		du = dt / 5;
	}

	public final long I() {
		return SystemClock.uptimeMillis();
	}

	public final void Z() {
		// The native side is initialised before the superclass Z runs.
		nativeInit();
		super.Z();
	}
	
	public void freeMemory(boolean full) {
		if (full) {
			aH();
		}
		for (int i = 0, size = f.bO.size(); i < size; ++i) {
			var x = (f) f.bO.elementAt(i);
			if (x != f.bP) {
				// Every entry except f.bP gets the full flag; f.bP always gets false.
				x.ar.I(full);
			} else {
				x.ar.I(false);
			}
		}
		f.bE.collectGarbage(full);
		System.gc();
		System.runFinalization();
		// A second gc can reclaim objects whose finalizers ran in runFinalization.
		System.gc();
		aI();
	}

}
