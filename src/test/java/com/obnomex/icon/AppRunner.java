package com.obnomex.icon;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a fresh process of the app, as Android starts it: its own class loader, so
 * the app's singletons begin anew (Robolectric otherwise shares them between tests). The native
 * algorithm, which the JVM loads once, is shared.
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                // The JVM loads a native library in one class loader only: the algorithm stays in the first.
                .doNotAcquireClass("com.cynerel.escore.services.AlgInterface")
                .build();
    }
}
