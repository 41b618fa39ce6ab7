/*
 * Runs a console whose UI is an expandable floating window, while printed text is only forwarded
 * to an optional global console. show() checks the overlay permission, starts the floating-window
 * service and adds the window on the UI thread. A caller on another thread then waits on
 * WINDOW_SHOW_LOCK until the window's onCreate sets mShown and notifies it. Position and size
 * requests are stored while the window is hidden and posted to the UI thread once it is shown.
 * Input goes through a one-slot queue: rawInput waits for a console view to be registered, shows
 * its edit field, and blocks until submitInput offers a line.
 */
package com.pridavo.lormerex.core.console;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.pridavo.lormerex.core.floaty.FloatingPermission;
import com.pridavo.lormerex.core.floaty.SafeWindowBridge;
import com.pridavo.lormerex.core.util.UiHandler;
import com.pridavo.lormerex.runtime.api.AbstractConsole;
import com.pridavo.lormerex.runtime.api.Console;
import com.pridavo.lormerex.runtime.exception.ScriptInterruptedException;
import com.pridavo.enhancedfloaty.FloatyService;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import common.Md5Util;

import floaty.ExpandableFloatyWindow;
import floaty.WindowBridge;

import app.Strings;

import util.ViewUtils;

//控制台实现，通过悬浮窗实现控制台UI 
public abstract class UiConsole extends AbstractConsole {

    private final ExpandableFloatyWindow mFloatyWindow;
    private final UiHandler mUiHandler;
    private final ConsoleFloaty mConsoleFloaty;
    private final Object WINDOW_SHOW_LOCK = new Object();

    /**
     * Written on the UI thread and read from caller threads, so it is volatile; it becomes true
     * only in the window's onCreate.
     */
    private volatile boolean mShown = false;

    /**
     * Holds at most one pending line. submitInput's offer returns false while an earlier line is
     * still waiting to be taken.
     */
    private final BlockingQueue<String> mInput = new ArrayBlockingQueue<>(1);
    /**
     * Last requested position. onCreate applies it, so a position set before show() still takes
     * effect.
     */
    private int mX, mY;
    /**
     * Held weakly, so it does not keep the view alive; rawInput waits again for a view if this one
     * has been collected.
     */
    private WeakReference<ConsoleView> mConsoleView;

    private final Console mGlobalConsole;

    public UiConsole(UiHandler uiHandler) {
        this(uiHandler, null);
    }

    public UiConsole(UiHandler uiHandler, Console globalConsole) {
        mUiHandler = uiHandler;
        mConsoleFloaty = new ConsoleFloaty(this);
        mGlobalConsole = globalConsole;
        mFloatyWindow = new ExpandableFloatyWindow(mConsoleFloaty) {
            @Override
            public void onCreate(FloatyService service, WindowManager manager) {
                super.onCreate(service, manager);
                expand();
                // The stored position is applied after expand(), so it overrides wherever the
                // window first appeared.
                mFloatyWindow.getWindowBridge().updatePosition(mX, mY);
                // Setting the flag under the lock and calling notifyAll releases every thread
                // blocked in show().
                synchronized (WINDOW_SHOW_LOCK) {
                    mShown = true;
                    WINDOW_SHOW_LOCK.notifyAll();
                }
            }

            @Override
            public WindowBridge onCreateWindowBridge(WindowManager.LayoutParams params) {
                WindowBridge controller = super.onCreateWindowBridge(params);
                return new SafeWindowBridge(controller);
            }
        };

    }

    @Override
    public void show() {
        if (mShown) return;
        // Without the permission, the user is sent to the overlay settings and told by toast, and
        // the window is not shown.
        if (!FloatingPermission.canDrawOverlays(mUiHandler.getContext())) {
            FloatingPermission.manageDrawOverlays(mUiHandler.getContext());
            mUiHandler.toast(Strings.text_no_floating_window_permission);
            return;
        }
        startFloatyService();
        // On the UI thread the window is added directly and show() returns without waiting for
        // onCreate.
        if (Md5Util.isUiThread()) {
            addWindowToFloatyService();
        } else {
            mUiHandler.post(() -> addWindowToFloatyService());
            synchronized (WINDOW_SHOW_LOCK) {
                // Checked under the lock because onCreate may already have run after the post;
                // waiting then would miss its notify.
                if (mShown) {
                    return;
                }
                try {
                    WINDOW_SHOW_LOCK.wait();
                } catch (InterruptedException e) {
                    // An interrupt while waiting is rethrown unchecked instead of being swallowed.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private void addWindowToFloatyService() {
        try {
            FloatyService.addWindow(mFloatyWindow);
        } catch (WindowManager.BadTokenException | SecurityException e) {
            e.printStackTrace();
            mUiHandler.toast(Strings.text_no_floating_window_permission);
        }
    }

    @Override
    public void hide() {
        // Posted to the UI thread, so hide() returns before the window is actually closed.
        mUiHandler.post(this::hideBody);
    }

    private void hideBody() {
        synchronized (WINDOW_SHOW_LOCK) {
            if (!mShown) {
                return;
            }
            try {
                // An IllegalArgumentException from close() is ignored, and the window still counts
                // as hidden afterwards.
                mFloatyWindow.close();
            } catch (IllegalArgumentException ignored) {
            }
            mShown = false;
        }
    }

    @CallSuper
    @Override
    public void clear() {
        // Only forwards to the global console; subclasses keep this forwarding by calling super.
        if (mGlobalConsole != null)
            mGlobalConsole.clear();
    }

    @CallSuper
    @Override
    public String println(int level, CharSequence seq) {
        if (mGlobalConsole != null)
            mGlobalConsole.println(level, seq);
        // Always returns null after forwarding.
        return null;
    }

    @Override
    public void write(int level, CharSequence text) {
        // Goes through println, so write and println behave the same here.
        println(level, text);
    }

    @Override
    public void setTitle(CharSequence title) {
        mConsoleFloaty.setTitle(title);
    }

    public String rawInput() {
        // With no live view, the window is shown if needed and the thread blocks until
        // setConsoleView supplies one.
        if (mConsoleView == null || mConsoleView.get() == null) {
            if (!mShown) {
                show();
            }
            waitForConsoleView();
        }
        mConsoleView.get().showEditText();
        try {
            // Blocks until a line is submitted; an interrupt surfaces as
            // ScriptInterruptedException so the script stops.
            return mInput.take();
        } catch (InterruptedException e) {
            throw new ScriptInterruptedException();
        }

    }

    public String rawInput(Object prompt, Object... args) {
        // The prompt is logged before waiting, so it appears ahead of the input field.
        log(prompt, args);
        return rawInput();
    }

    public boolean submitInput(@NonNull CharSequence cmd) {
        return mInput.offer(cmd.toString());
    }

    public void setPosition(int x, int y) {
        // Stored even while hidden, so a later onCreate uses these values.
        this.mX = x;
        this.mY = y;
        if (mShown) {
            mUiHandler.post(() -> setPositionBody(x, y));
        }
    }

    private void setPositionBody(int x, int y) {
        // mShown is checked again because the window may have been hidden between posting and
        // running.
        if (mShown) {
            mFloatyWindow.getWindowBridge().updatePosition(x, y);
        }
    }

    public void setSize(int width, int height) {
        if (mShown) {
            mUiHandler.post(() -> setSizeBody(width, height));
        } else {
            // Before the window exists, the size becomes the floaty's initial measure instead.
            mConsoleFloaty.setInitialMeasure(width, height);
        }
    }

    private void setSizeBody(int width, int height) {
        if (mShown) {
            ViewUtils.setViewSize(mConsoleFloaty.getExpandedView(), width, height);
        }
    }

    public void setConsoleView(ConsoleView consoleView) {
        mConsoleView = new WeakReference<>(consoleView);
        // Pairs with the wait in waitForConsoleView, on the same monitor; notify wakes a single
        // waiting thread.
        synchronized (this) {
            notify();
        }
    }

    private void startFloatyService() {
        Context context = mUiHandler.getContext();
        context.startService(new Intent(context, FloatyService.class));
    }

    private void waitForConsoleView() {
        synchronized (this) {
            try {
                // The view may have been set before this thread took the lock: its notify is then
                // already gone, so the view is checked here first.
                while (mConsoleView == null || mConsoleView.get() == null) {
                    wait();
                }
            } catch (InterruptedException e) {
                throw new ScriptInterruptedException();
            }
        }
    }

}
