package com.obbero.helpbuild;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, but the server stand-in's class is left to the test JVM's own class loader, so a
 * test reaches the very stand-in that surefire's listener started (its SMS codes, its start and
 * stop) instead of a sandbox copy. (A class, not a package: Robolectric shares a sandbox between
 * configurations that differ only in the packages not acquired.) After each test the app's chat
 * socket is closed, as it goes with the app's process on a phone: left open, it would reconnect
 * later and mark a later test's app connected.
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

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			// Loaded through the test's own class loader, so this reads the static of the app the
			// test ran, not a copy.
			Object client = bootstrappedMethod.getDeclaringClass().getClassLoader()
					.loadClass("com.obbero.helpbuild.chatuidemo.DemoApplication").getField("client").get(null);
			// null means the test never opened a chat client, so there is nothing to close.
			if (client != null) {
				Field socket = client.getClass().getDeclaredField("socket");
				socket.setAccessible(true);
				Object s = socket.get(client);
				s.getClass().getMethod("close").invoke(s);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// The socket is closed before super.afterTest, while the test's classes are still in
		// place.
		super.afterTest(method, bootstrappedMethod);
	}
}
