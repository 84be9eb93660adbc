package com.obbero.helpbuild;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, but the server stand-in's class is left to the test JVM's own class loader, so a
 * test reaches the very stand-in that surefire's listener started (its SMS codes, its start and
 * stop) instead of a sandbox copy. (A class, not a package: Robolectric shares a sandbox between
 * configurations that differ only in the packages not acquired.)
 */
public class StandInRunner extends RobolectricTestRunner {

	public StandInRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("standin.StandIn").build();
	}
}
