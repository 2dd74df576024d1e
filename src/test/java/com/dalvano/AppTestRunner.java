package com.dalvano;

import com.dalvano.testsupport.Backend;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/** Robolectric with the backend replacement running and the app's endpoint setting pointing at it. */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        Backend.server();
    }

    /**
     * Each test starts as a fresh process would: a new default EventBus and a new DataUpdateManager
     * on it. The sandbox keeps statics between tests while the main looper's queue is emptied, so
     * the old bus would keep the last test's screens as subscribers and could wait forever on a
     * main-thread delivery message that was dropped.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        for (String[] singleton : new String[][]{{"de.greenrobot.event.EventBus", "defaultInstance"},
                {"com.dalvano.DataUpdateManager", "manager"}}) {
            Field field = sandbox.getRobolectricClassLoader().loadClass(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // ButterKnife turns clicks off until a posted task turns them on again; a test that ends
        // right after a click would leave them off for the next one.
        Field enabled = sandbox.getRobolectricClassLoader()
                .loadClass("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        // FileProvider keeps the folders it resolved, while each test has folders of its own.
        Field roots = sandbox.getRobolectricClassLoader()
                .loadClass("android.support.v4.content.FileProvider").getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.")
                .doNotAcquirePackage("com.dalvano.testsupport.")
                .build();
    }
}
