package com.solsatra.android.GloftSMIF;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The host's configuration, not project code: Robolectric never loads javax.* classes in its
 * sandbox, so the MIDlet host (javax.microedition.midlet, which extends android.app.Activity) would
 * see an Android it cannot run. This runner lets the sandbox acquire javax.microedition.* as well,
 * leaving javax.microedition.khronos.* (part of Android) alone. Tests of Android code use it.
 * As on a device, the installed package is signed (Robolectric's has no signature).
 */
public class MicroeditionTestRunner extends RobolectricTestRunner {

    public MicroeditionTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Device.class;
    }

    public static class Device extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] {new Signature(new byte[] {1})};
        }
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
