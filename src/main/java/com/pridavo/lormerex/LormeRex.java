/*
 * Holds one runtime object per process, built by reflection from the class the app passes to
 * setImplClass and read back through getInstance, which throws until setup has run. The app
 * utilities are shared by every implementation; the console and the script controller are left to
 * the subclass.
 */
package com.pridavo.lormerex;

import android.app.Application;

import com.pridavo.lormerex.core.console.GlobalConsole;

import scripting.ScriptController;

/**
 * The runtime's parts for this process. The app names the implementation that builds them, once,
 * in the script process.
 */
public abstract class LormeRex {
    /**
     * Volatile, so a thread other than the one that ran setImplClass sees the finished object.
     */
    private static volatile LormeRex instance;
    protected final Application application;

    protected LormeRex(Application application) {
        this.application = application;
    }

    public static void setImplClass(Application application, Class<? extends LormeRex> implClass) {
        try {
            // The class needs a public constructor taking only an Application; any reflective
            // failure, including an exception thrown by that constructor, becomes an
            // IllegalStateException.
            instance = implClass.getConstructor(Application.class).newInstance(application);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + implClass, e);
        }
    }

    public static LormeRex getInstance() {
        LormeRex lormeRex = instance;
        if (lormeRex == null) {
            throw new IllegalStateException("LormeRex is not set up in this process");
        }
        return lormeRex;
    }

    private final AppUtils appUtils = new AppUtils();

    public AppUtils getAppUtils() {
        return appUtils;
    }

    public abstract GlobalConsole getGlobalConsole();

    public abstract ScriptController getScriptEngineService();
}
