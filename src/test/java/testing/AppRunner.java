package testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import standin.StandIns;

/**
 * Runs the app under Robolectric with the stand-in servers started once per JVM, before any app
 * class loads. The stand-ins live outside the sandbox, as servers do.
 */
public class AppRunner extends RobolectricTestRunner {
	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			// Runs for every test class. Since the servers start once per JVM, later calls must
			// not start them again.
			StandIns.start();
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Keeps the standin classes in the outer class loader, so the tests and the servers share
		// one copy of their static state.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("standin").build();
	}
}
