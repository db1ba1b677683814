package com.solsatra.android.GloftSMIF;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The host's configuration, not project code: Robolectric never loads javax.* classes in its
 * sandbox, so the MIDlet host (javax.microedition.midlet, which extends android.app.Activity) would
 * see an Android it cannot run. This runner lets the sandbox acquire javax.microedition.* as well,
 * leaving javax.microedition.khronos.* (part of Android) alone. Tests of Android code use it.
 */
public class MicroeditionTestRunner extends RobolectricTestRunner {

    public MicroeditionTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new Configuration(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)));
    }

    static class Configuration extends InstrumentationConfiguration {
        Configuration(InstrumentationConfiguration.Builder b) {
            super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages, b.instrumentedClasses,
                    b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
                    b.classesToNotInstrumentRegex);
        }

        @Override
        public boolean shouldAcquire(String name) {
            if (name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")) {
                return true;
            }
            return super.shouldAcquire(name);
        }
    }
}
