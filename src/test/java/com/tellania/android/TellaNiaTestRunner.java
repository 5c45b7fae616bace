package com.tellania.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the MIDP record-store library loaded beside javax.microedition.rms:
 * Robolectric leaves javax.* to the parent class loader, and RecordStore must find the same
 * MIDletBridge that the app registers its back end with.
 */
public class TellaNiaTestRunner extends RobolectricTestRunner {

	public TellaNiaTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.microemu").build();
	}
}
