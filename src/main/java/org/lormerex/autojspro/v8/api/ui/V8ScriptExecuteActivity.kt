/*
 * Hosts an Android activity whose callbacks are handed to a JavaScript object in a V8 runtime, and
 * starts that activity for a running script. onCreate reads an activity id from the intent or the
 * saved bundle, binds to the current NodeJsEngine, and asks the script context for the object
 * registered under that id. Until that object arrives, or once the runtime is released, each
 * override simply runs the AppCompatActivity implementation. Otherwise each override wraps its
 * super call in a Function and passes it, with a hook name, to doDelegateMethod, which calls the
 * script's "__"-prefixed function in its place. The script reaches the base behaviour through the
 * public super_ methods, which record their result in superResult so that a hook that throws still
 * yields a value. ScriptLaunchTask starts this class, or a configured subclass, once the script
 * registers the "main" id, and runs shared pending listeners when a script ends without having
 * started it.
 */
package org.lormerex.autojspro.v8.api.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.app.DirectAction
import android.app.Fragment
import android.app.PictureInPictureUiState
import android.app.TaskStackBuilder
import android.app.assist.AssistContent
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Looper
import android.os.PersistableBundle
import android.util.AttributeSet
import android.view.ActionMode
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.KeyboardShortcutGroup
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import app.R
import app.V8FunctionCaller

import assets.DynamicAssetManager

import com.pridavo.lormerex.LormeRex
import com.pridavo.lormerex.engine.ScriptEngineManager
import com.pridavo.lormerex.execution.ScriptExecutionTask

import java.util.function.Consumer

import org.lormerex.autojspro.v8.PlutoJS
import app.engine.NodeJsEngine
import app.engine.V8ScriptExecution
import org.lormerex.autojspro.v8.j2v8.DeadRuntimeException
import org.lormerex.autojspro.v8.j2v8.Releasable
import org.lormerex.autojspro.v8.j2v8.V8Function
import org.lormerex.autojspro.v8.j2v8.V8Object

import java.util.concurrent.CopyOnWriteArrayList

@SuppressLint("MissingSuperCall")
@TargetApi(21)
@Keep
class V8ScriptExecuteActivity : AppCompatActivity() {

    /**
     * The NodeJsEngine that was current when onCreate ran, stored by run.
     */
    private var engine: NodeJsEngine? = null
    /**
     * Runtime holder; doDelegateMethod checks it for null and for a released runtime before every
     * script call, and getAssets reads the live asset manager through it.
     */
    private var plutoJs: PlutoJS? = null
    /**
     * Script-side object whose "__"-prefixed properties replace the callbacks, e.g. its __onResume
     * handles onResume. It stays null until the whenActivityCreated callback registered in run
     * fires, and every hook before that runs only the base implementation. The property is public,
     * so code outside this class can also replace it.
     */
    var delegate: V8Object? = null

    // Set by the super_ methods; used as the fallback result when the script delegate throws
    private var superResult: Result<Any?>? = null

    /**
     * Taken from the script context in run. When non-null it supplies getResources, is the source
     * of overrideTheme, and has update called after every setContentView.
     */
    private var dynamicAssetManager: DynamicAssetManager? = null
    /**
     * Theme built from the dynamic resources with ScriptTheme_Material3 forced over it; getTheme
     * returns the inherited theme while this is null.
     */
    private var overrideTheme: Resources.Theme? = null

    private var view: View? = null


    /**
     * Binds this activity to a running engine, and has to run before any hook can reach the
     * script. The theme is created from the dynamic resources, not from the activity's own, so its
     * attributes resolve against the same resource table that getResources returns. The delegate
     * is only known once the registered callback fires; until then doDelegateMethod falls back to
     * super.
     */
    private fun run(runEngine: NodeJsEngine, engine: PlutoJS, activityId: String) {
        this.engine = runEngine
        plutoJs = engine
        dynamicAssetManager = engine.lormeRexGlobal.context.dynamicAssetManager
        // Without a dynamic asset manager no override theme is built and getTheme keeps the
        // inherited one.
        if (dynamicAssetManager != null) {
            overrideTheme = dynamicAssetManager!!.resources.newTheme()
            // Passing true for force makes the style's values replace attributes already present
            // in the new theme.
            overrideTheme!!.applyStyle(R.style.ScriptTheme_Material3, true)
        }

        // The callback receives the script object registered under activityId, and that object
        // becomes the target of every later hook.
        engine.lormeRexGlobal.whenActivityCreated(activityId) {
            delegate = it
        }
    }

    /**
     * Reads the asset manager through plutoJs on every call instead of using the cached field. It
     * falls back to the normal assets before run has set plutoJs, or when the script context has
     * no dynamic asset manager.
     */
    override fun getAssets(): AssetManager {
        return plutoJs?.lormeRexGlobal?.context?.dynamicAssetManager?.assets ?: super.getAssets()
    }

    /**
     * Before run, or when the script context has no dynamic asset manager, the normal resources
     * are returned.
     */
    override fun getResources(): Resources {
        return dynamicAssetManager?.resources ?: super.getResources()
    }

    /**
     * Entry point for the activity. It has to find both an activity id and a running engine; if
     * either is missing it logs to the global console and closes the activity. Otherwise it binds
     * through run and hands onCreate itself to the script like every other hook.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The intent extra is tried first, then the saved bundle, so an id written under
        // KEY_ACTIVITY_ID in either place is accepted. ScriptLaunchTask puts MAIN_ACTIVITY_ID
        // there.
        var activityId = intent.getStringExtra(KEY_ACTIVITY_ID)
        if (activityId == null) {
            activityId = savedInstanceState?.getString(KEY_ACTIVITY_ID)
        }
        if (activityId == null) {
            LormeRex.getInstance().globalConsole.error("no activity id: intent = ${intent}, extras = ${intent.extras}, savedInstanceState = ${savedInstanceState}")
            // super.onCreate must still run before finish, because Android throws
            // SuperNotCalledException when an activity's onCreate returns without calling it.
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        // Uses whichever engine the installer reports as current; if there is none, or it has no
        // plutoJs, the activity closes the same way as above.
        val currentEngine = NodeJsEngine.installer.getCurrent()
        val engine = currentEngine?.plutoJs
        if (engine == null) {
            LormeRex.getInstance().globalConsole.error("no V9 engine running oin main thread")
            super.onCreate(savedInstanceState)
            finish()
            return
        }

        // currentEngine is non-null here, since a null engine leaves engine null and returns
        // above.
        run(currentEngine!!, engine, activityId)

        // Uses the overload taking a Function, so the saved bundle reaches super as args[0]. With
        // no __onCreate on the delegate, or no delegate yet, the base onCreate runs directly.
        delegateMethod(object : Function<Unit> {
            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onCreate(args[0] as Bundle?)
            }
        }, "onCreate", savedInstanceState)
    }

    /**
     * Lets the script run the base behaviour from inside its hook. Every super_ method has this
     * shape: call super, store the result in superResult (Result.success(Unit) for Unit methods),
     * and return it when there is one. The stored value records that super has already run, so a
     * hook that throws afterwards does not make doDelegateMethod call super a second time.
     */
    fun super_onActionModeFinished(mode: ActionMode?): Unit {
        val result = super.onActionModeFinished(mode)
        superResult = Result.success(result)
    }

    fun super_onActionModeStarted(mode: ActionMode?): Unit {
        val result = super.onActionModeStarted(mode)
        superResult = Result.success(result)
    }

    fun super_onActivityReenter(resultCode: Int, data: Intent?): Unit {
        val result = super.onActivityReenter(resultCode, data)
        superResult = Result.success(result)
    }

    fun super_onAttachFragment(fragment: Fragment): Unit {
        val result = super.onAttachFragment(fragment)
        superResult = Result.success(result)
    }

    fun super_onAttachedToWindow(): Unit {
        val result = super.onAttachedToWindow()
        superResult = Result.success(result)
    }

    /**
     * With an __onBackPressed hook present, the default back handling only happens when the script
     * calls this.
     */
    fun super_onBackPressed(): Unit {
        val result = super.onBackPressed()
        superResult = Result.success(result)
    }

    fun super_onChildTitleChanged(childActivity: Activity?, title: CharSequence?): Unit {
        val result = super.onChildTitleChanged(childActivity, title)
        superResult = Result.success(result)
    }

    fun super_onConfigurationChanged(newConfig: Configuration): Unit {
        val result = super.onConfigurationChanged(newConfig)
        superResult = Result.success(result)
    }

    fun super_onContentChanged(): Unit {
        val result = super.onContentChanged()
        superResult = Result.success(result)
    }

    /**
     * Boolean results go back to the script as well as into superResult, so a hook can call this,
     * inspect the value, and then return either it or its own choice.
     */
    fun super_onContextItemSelected(item: MenuItem): Boolean {
        val result = super.onContextItemSelected(item)
        superResult = Result.success(result)
        return result
    }

    fun super_onContextMenuClosed(menu: Menu): Unit {
        val result = super.onContextMenuClosed(menu)
        superResult = Result.success(result)
    }

    /**
     * A script's __onCreate has to call this for the base onCreate to run. doDelegateMethod only
     * calls super itself when there is no hook, or when the hook throws before any super_ call. A
     * hook that returns without it leaves super uncalled, which Android reports with
     * SuperNotCalledException.
     */
    fun super_onCreate(savedInstanceState: Bundle?): Unit {
        val result = super.onCreate(savedInstanceState)
        superResult = Result.success(result)
    }

    fun super_onCreateDescription(): CharSequence? {
        val result = super.onCreateDescription()
        superResult = Result.success(result)
        return result
    }

    /**
     * The non-null Dialog type here matches the one-argument onCreateDialog override, which
     * asserts a non-null result.
     */
    fun super_onCreateDialog(id: Int): Dialog {
        val result = super.onCreateDialog(id)
        superResult = Result.success(result)
        return result
    }

    fun super_onCreateOptionsMenu(menu: Menu): Boolean {
        val result = super.onCreateOptionsMenu(menu)
        superResult = Result.success(result)
        return result
    }

    fun super_onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        val result = super.onCreatePanelMenu(featureId, menu)
        superResult = Result.success(result)
        return result
    }

    fun super_onCreatePanelView(featureId: Int): View? {
        val result = super.onCreatePanelView(featureId)
        superResult = Result.success(result)
        return result
    }

    fun super_onCreateThumbnail(outBitmap: Bitmap?, canvas: Canvas?): Boolean {
        val result = super.onCreateThumbnail(outBitmap, canvas)
        superResult = Result.success(result)
        return result
    }

    fun super_onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        val result = super.onCreateView(name, context, attrs)
        superResult = Result.success(result)
        return result
    }

    /**
     * Android enforces the super call for onDestroy just as for onCreate, and also for onStart,
     * onRestart, onResume, onPause and onStop. A script hook for any of these has to call the
     * matching super_ method.
     */
    fun super_onDestroy(): Unit {
        val result = super.onDestroy()
        superResult = Result.success(result)
    }

    fun super_onDetachedFromWindow(): Unit {
        val result = super.onDetachedFromWindow()
        superResult = Result.success(result)
    }

    fun super_onEnterAnimationComplete(): Unit {
        val result = super.onEnterAnimationComplete()
        superResult = Result.success(result)
    }

    fun super_onGenericMotionEvent(event: MotionEvent?): Boolean {
        val result = super.onGenericMotionEvent(event)
        superResult = Result.success(result)
        return result
    }

    fun super_onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val result = super.onKeyDown(keyCode, event)
        superResult = Result.success(result)
        return result
    }

    fun super_onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        val result = super.onKeyLongPress(keyCode, event)
        superResult = Result.success(result)
        return result
    }

    fun super_onKeyShortcut(keyCode: Int, event: KeyEvent?): Boolean {
        val result = super.onKeyShortcut(keyCode, event)
        superResult = Result.success(result)
        return result
    }

    fun super_onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        val result = super.onKeyUp(keyCode, event)
        superResult = Result.success(result)
        return result
    }

    /**
     * Callable only on API 24 and up; the RequiresApi annotations on this and the following
     * methods give the minimum platform level for each.
     */
    @RequiresApi(24)
    fun super_onLocalVoiceInteractionStarted(): Unit {
        val result = super.onLocalVoiceInteractionStarted()
        superResult = Result.success(result)
    }

    @RequiresApi(24)
    fun super_onLocalVoiceInteractionStopped(): Unit {
        val result = super.onLocalVoiceInteractionStopped()
        superResult = Result.success(result)
    }

    fun super_onLowMemory(): Unit {
        val result = super.onLowMemory()
        superResult = Result.success(result)
    }

    fun super_onMenuOpened(featureId: Int, menu: Menu): Boolean {
        val result = super.onMenuOpened(featureId, menu)
        superResult = Result.success(result)
        return result
    }

    fun super_onNavigateUp(): Boolean {
        val result = super.onNavigateUp()
        superResult = Result.success(result)
        return result
    }

    fun super_onNavigateUpFromChild(child: Activity?): Boolean {
        val result = super.onNavigateUpFromChild(child)
        superResult = Result.success(result)
        return result
    }

    /**
     * Hands the new intent to the base class; getIntent is not replaced by anything in this file.
     */
    fun super_onNewIntent(intent: Intent?): Unit {
        val result = super.onNewIntent(intent)
        superResult = Result.success(result)
    }

    fun super_onOptionsItemSelected(item: MenuItem): Boolean {
        val result = super.onOptionsItemSelected(item)
        superResult = Result.success(result)
        return result
    }

    fun super_onOptionsMenuClosed(menu: Menu?): Unit {
        val result = super.onOptionsMenuClosed(menu)
        superResult = Result.success(result)
    }

    fun super_onPanelClosed(featureId: Int, menu: Menu): Unit {
        val result = super.onPanelClosed(featureId, menu)
        superResult = Result.success(result)
    }

    /**
     * As with onCreate, a script's __onPause hook has to call this for the framework's pause
     * handling to run.
     */
    fun super_onPause(): Unit {
        val result = super.onPause()
        superResult = Result.success(result)
    }

    /**
     * API 30 and up only; the Boolean result is returned to the script unchanged.
     */
    @RequiresApi(30)
    fun super_onPictureInPictureRequested(): Boolean {
        val result = super.onPictureInPictureRequested()
        superResult = Result.success(result)
        return result
    }

    fun super_onPostCreate(savedInstanceState: Bundle?): Unit {
        val result = super.onPostCreate(savedInstanceState)
        superResult = Result.success(result)
    }

    fun super_onPostResume(): Unit {
        val result = super.onPostResume()
        superResult = Result.success(result)
    }

    fun super_onPrepareDialog(id: Int, dialog: Dialog?): Unit {
        val result = super.onPrepareDialog(id, dialog)
        superResult = Result.success(result)
    }

    fun super_onPrepareOptionsMenu(menu: Menu): Boolean {
        val result = super.onPrepareOptionsMenu(menu)
        superResult = Result.success(result)
        return result
    }

    fun super_onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        val result = super.onPreparePanel(featureId, view, menu)
        superResult = Result.success(result)
        return result
    }

    @RequiresApi(23)
    fun super_onProvideAssistContent(outContent: AssistContent?): Unit {
        val result = super.onProvideAssistContent(outContent)
        superResult = Result.success(result)
    }

    fun super_onProvideAssistData(data: Bundle?): Unit {
        val result = super.onProvideAssistData(data)
        superResult = Result.success(result)
    }

    @RequiresApi(23)
    fun super_onProvideReferrer(): Uri? {
        val result = super.onProvideReferrer()
        superResult = Result.success(result)
        return result
    }

    fun super_onRestart(): Unit {
        val result = super.onRestart()
        superResult = Result.success(result)
    }

    fun super_onResume(): Unit {
        val result = super.onResume()
        superResult = Result.success(result)
    }

    fun super_onResumeFragments(): Unit {
        val result = super.onResumeFragments()
        superResult = Result.success(result)
    }

    /**
     * The value is returned to the script as-is; the override below returns whatever the hook
     * returns instead.
     */
    fun super_onRetainCustomNonConfigurationInstance(): Any? {
        val result = super.onRetainCustomNonConfigurationInstance()
        superResult = Result.success(result)
        return result
    }

    @SuppressLint("MissingSuperCall")
    fun super_onSaveInstanceState(outState: Bundle): Unit {
        val result = super.onSaveInstanceState(outState)
        superResult = Result.success(result)
    }

    fun super_onSearchRequested(): Boolean {
        val result = super.onSearchRequested()
        superResult = Result.success(result)
        return result
    }

    /**
     * The base onStart runs only when a present __onStart hook calls this, or when that hook
     * throws before any super_ call.
     */
    fun super_onStart(): Unit {
        val result = super.onStart()
        superResult = Result.success(result)
    }

    fun super_onStateNotSaved(): Unit {
        val result = super.onStateNotSaved()
        superResult = Result.success(result)
    }

    fun super_onStop(): Unit {
        val result = super.onStop()
        superResult = Result.success(result)
    }

    /**
     * AppCompat overloads take the androidx ActionMode type, which is distinct from the platform
     * ActionMode used by super_onActionModeStarted.
     */
    fun super_onSupportActionModeFinished(mode: androidx.appcompat.view.ActionMode): Unit {
        val result = super.onSupportActionModeFinished(mode)
        superResult = Result.success(result)
    }

    fun super_onSupportActionModeStarted(mode: androidx.appcompat.view.ActionMode): Unit {
        val result = super.onSupportActionModeStarted(mode)
        superResult = Result.success(result)
    }

    fun super_onSupportContentChanged(): Unit {
        val result = super.onSupportContentChanged()
        superResult = Result.success(result)
    }

    fun super_onSupportNavigateUp(): Boolean {
        val result = super.onSupportNavigateUp()
        superResult = Result.success(result)
        return result
    }

    fun super_onTouchEvent(event: MotionEvent?): Boolean {
        val result = super.onTouchEvent(event)
        superResult = Result.success(result)
        return result
    }

    fun super_onTrackballEvent(event: MotionEvent?): Boolean {
        val result = super.onTrackballEvent(event)
        superResult = Result.success(result)
        return result
    }

    fun super_onTrimMemory(level: Int): Unit {
        val result = super.onTrimMemory(level)
        superResult = Result.success(result)
    }

    fun super_onUserInteraction(): Unit {
        val result = super.onUserInteraction()
        superResult = Result.success(result)
    }

    fun super_onUserLeaveHint(): Unit {
        val result = super.onUserLeaveHint()
        superResult = Result.success(result)
    }

    fun super_onVisibleBehindCanceled(): Unit {
        val result = super.onVisibleBehindCanceled()
        superResult = Result.success(result)
    }

    fun super_onWindowAttributesChanged(params: WindowManager.LayoutParams?): Unit {
        val result = super.onWindowAttributesChanged(params)
        superResult = Result.success(result)
    }

    fun super_onWindowFocusChanged(hasFocus: Boolean): Unit {
        val result = super.onWindowFocusChanged(hasFocus)
        superResult = Result.success(result)
    }

    /**
     * Returns the ActionMode built by the base class, or null, so the script can pass it back as
     * its hook's result.
     */
    fun super_onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        val result = super.onWindowStartingActionMode(callback)
        superResult = Result.success(result)
        return result
    }

    fun super_onWindowStartingSupportActionMode(callback: androidx.appcompat.view.ActionMode.Callback): androidx.appcompat.view.ActionMode? {
        val result = super.onWindowStartingSupportActionMode(callback)
        superResult = Result.success(result)
        return result
    }

    /**
     * Overload for androidx fragments next to the one taking android.app.Fragment; both store
     * their Unit result the same way.
     */
    fun super_onAttachFragment(fragment: androidx.fragment.app.Fragment): Unit {
        val result = super.onAttachFragment(fragment)
        superResult = Result.success(result)
    }

    /**
     * Two-argument overload; unlike the one-argument super_onCreateDialog above it may return
     * null.
     */
    fun super_onCreateDialog(id: Int, args: Bundle?): Dialog? {
        val result = super.onCreateDialog(id, args)
        superResult = Result.success(result)
        return result
    }

    @RequiresApi(23)
    fun super_onSearchRequested(searchEvent: SearchEvent?): Boolean {
        val result = super.onSearchRequested(searchEvent)
        superResult = Result.success(result)
        return result
    }

    @RequiresApi(23)
    fun super_onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        val result = super.onWindowStartingActionMode(callback, type)
        superResult = Result.success(result)
        return result
    }


    /**
     * Used by every override in this file. Callers pass an anonymous Function whose call unpacks
     * params and invokes super, so the same params array can go unchanged to the script or to the
     * fallback.
     */
    private fun <R> delegateMethod(l: Function<R>, methodName: String, vararg params: Any?): R {
        return doDelegateMethod(l, methodName, *params)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <R> doDelegateMethod(l: Function<R>, methodName: String, vararg params: Any?): R {
        // Checked before any V8 access, so callbacks that fire after the runtime is released run
        // only the base implementation.
        if (plutoJs == null || plutoJs!!.runtime.isReleased) return l.call(*params)
        val delegate = delegate ?: return l.call(*params)
        // The key is the callback name with a two-underscore prefix; methodName "onKeyDown" reads
        // delegate["__onKeyDown"].
        val method = delegate["__$methodName"]
        if (method !is V8Function) {
            // A value read from V8 can hold a native handle; one that is Releasable but not a
            // function is closed here before falling back.
            if (method is Releasable) {
                method.close()
            }
            return l.call(*params)
        }

        // Reset first
        superResult = null
        // superResult is shared by all hooks; the reset above keeps a value left by an earlier
        // hook from counting as a super_ call made during this one. The cast to R is unchecked
        // because R is erased, so a script returning the wrong type fails only where the override
        // uses the value, outside this try.
        val result = try {
            V8FunctionCaller.call(plutoJs!!.runtime.v8, method, delegate, params) as R
        } catch (e: Throwable) {
            // DeadRuntimeException is not logged, but the activity still finishes and the fallback
            // below still runs.
            if (e !is DeadRuntimeException) {
                LormeRex.getInstance().globalConsole.error(e)
            }
            // Any failing hook closes the activity; a result is still returned so the framework
            // callback completes.
            finish()
            // If the hook threw before calling a super_ method, superResult is still null and the
            // base implementation runs now. If it threw after, e.g. __onCreate calling
            // super_onCreate and then failing, the recorded value is returned and super is not
            // called twice.
            return if (superResult == null) {
                l.call(*params)
            } else {
                // getOrThrow only unwraps here, since each super_ method stores Result.success;
                // the cast to R is unchecked like the one above.
                superResult!!.getOrThrow() as R
            }
        } finally {
            // Runs on the normal return and on the fallback return alike, closing the handle read
            // from delegate once per hook call.
            method.close()
        }
        return result
    }

    /**
     * Lambda-based overloads: each adapts a lambda of fixed arity into a Function through a
     * DelegateCall class, so the fallback receives params unpacked back into typed arguments.
     */
    private fun <R> delegateMethod(l: () -> R, methodName: String): R {
        return doDelegateMethod(DelegateCall0(l), methodName)
    }

    private fun <R, T1> delegateMethod(l: (T1) -> R, methodName: String, p1: T1): R {
        return doDelegateMethod(DelegateCall1(l), methodName, p1)
    }

    private fun <R, T1, T2> delegateMethod(
        l: (T1, T2) -> R,
        methodName: String,
        p1: T1, p2: T2
    ): R {
        return doDelegateMethod(DelegateCall2(l), methodName, p1, p2)
    }

    private fun <R, T1, T2, T3> delegateMethod(
        l: (T1, T2, T3) -> R,
        methodName: String,
        p1: T1, p2: T2, p3: T3
    ): R {
        return doDelegateMethod(DelegateCall3(l), methodName, p1, p2, p3)
    }

    private fun <R, T1, T2, T3, T4> delegateMethod(
        l: (T1, T2, T3, T4) -> R,
        methodName: String,
        p1: T1, p2: T2, p3: T3, p4: T4
    ): R {
        return doDelegateMethod(DelegateCall4(l), methodName, p1, p2, p3, p4)
    }


    @Keep
    interface Function<R> {
        fun call(vararg args: Any?): R
    }

    /**
     * Ignores args, since a zero-arity lambda takes nothing.
     */
    private class DelegateCall0<R>(private val l: () -> R) : Function<R> {
        override fun call(vararg args: Any?): R = l()
    }

    /**
     * Each args entry is cast to the lambda's parameter type without a runtime check, as the type
     * parameters are erased; a wrong type fails with ClassCastException where the lambda uses the
     * value.
     */
    @Suppress("UNCHECKED_CAST")
    private class DelegateCall1<R, T1>(private val l: (T1) -> R) : Function<R> {
        override fun call(vararg args: Any?): R = l(args[0] as T1)
    }

    @Suppress("UNCHECKED_CAST")
    private class DelegateCall2<R, T1, T2>(private val l: (T1, T2) -> R) : Function<R> {
        override fun call(vararg args: Any?): R = l(args[0] as T1, args[1] as T2)
    }

    @Suppress("UNCHECKED_CAST")
    private class DelegateCall3<R, T1, T2, T3>(private val l: (T1, T2, T3) -> R) : Function<R> {
        override fun call(vararg args: Any?): R = l(args[0] as T1, args[1] as T2, args[2] as T3)
    }

    @Suppress("UNCHECKED_CAST")
    private class DelegateCall4<R, T1, T2, T3, T4>(private val l: (T1, T2, T3, T4) -> R) : Function<R> {
        override fun call(vararg args: Any?): R =
            l(args[0] as T1, args[1] as T2, args[2] as T3, args[3] as T4)
    }

    /**
     * Once run has built overrideTheme, it replaces the inherited theme for every caller of
     * getTheme.
     */
    override fun getTheme(): Resources.Theme {
        return overrideTheme ?: super.getTheme()
    }

    /**
     * Every hook below follows this pattern: an anonymous Function unpacks args and calls the
     * matching super, and the hook name is the callback name that doDelegateMethod prefixes with
     * "__". The params after the name reach the script function in the same order.
     */
    override fun onActionModeFinished(mode: ActionMode?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onActionModeFinished(args[0] as ActionMode?)
            }

        }, "onActionModeFinished", mode)
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onActionModeStarted(args[0] as ActionMode?)
            }

        }, "onActionModeStarted", mode)
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                // Int parameters are cast through Number, so any numeric box is accepted, e.g. a
                // Double 2.0 in that slot becomes 2; the params forwarded from here are the
                // original Ints.
                super@V8ScriptExecuteActivity.onActivityReenter((args[0] as Number).toInt(), args[1] as Intent?)
            }

        }, "onActivityReenter", resultCode, data)
    }

    /**
     * The script receives requestCode, resultCode and data, in that order.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onActivityResult(
                    (args[0] as Number).toInt(),
                    (args[1] as Number).toInt(),
                    args[2] as Intent?
                )
            }

        }, "onActivityResult", requestCode, resultCode, data)
    }

    /**
     * Boolean parameters are cast directly, not through Number, so args[2] must hold a Boolean.
     */
    override fun onApplyThemeResource(
        theme: Resources.Theme?,
        resid: Int,
        first: Boolean
    ) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onApplyThemeResource(
                    args[0] as Resources.Theme?,
                    (args[1] as Number).toInt(),
                    args[2] as Boolean
                )
            }

        }, "onApplyThemeResource", theme, resid, first)
    }

    /**
     * Shares the hook name "onAttachFragment" with the androidx overload below, so one
     * __onAttachFragment function handles both fragment types.
     */
    override fun onAttachFragment(fragment: Fragment) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onAttachFragment(args[0] as Fragment)
            }

        }, "onAttachFragment", fragment)
    }

    override fun onAttachFragment(fragment: androidx.fragment.app.Fragment) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onAttachFragment(args[0] as androidx.fragment.app.Fragment)
            }

        }, "onAttachFragment", fragment)
    }

    override fun onAttachedToWindow() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onAttachedToWindow()
            }

        }, "onAttachedToWindow")
    }

    /**
     * With a hook present, the base back handling only runs if the script calls
     * super_onBackPressed.
     */
    override fun onBackPressed() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onBackPressed()
            }

        }, "onBackPressed")
    }

    override fun onChildTitleChanged(childActivity: Activity?, title: CharSequence?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onChildTitleChanged(args[0] as Activity?, args[1] as CharSequence?)
            }

        }, "onChildTitleChanged", childActivity, title)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onConfigurationChanged(args[0] as Configuration)
            }

        }, "onConfigurationChanged", newConfig)
    }

    override fun onContentChanged() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onContentChanged()
            }

        }, "onContentChanged")
    }

    /**
     * The returned Boolean is whatever the hook returns, so the hook decides whether the item
     * counts as handled.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onContextItemSelected(args[0] as MenuItem)
            }

        }, "onContextItemSelected", item)
    }

    override fun onContextMenuClosed(menu: Menu) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onContextMenuClosed(args[0] as Menu)
            }

        }, "onContextMenuClosed", menu)
    }

    /**
     * Uses the same hook name as the one-bundle onCreate, so __onCreate gets one or two arguments
     * depending on which overload the platform calls. With no hook, the base version calls the
     * one-bundle onCreate above, which does the binding.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onCreate(args[0] as Bundle?, args[1] as PersistableBundle?)
            }

        }, "onCreate", savedInstanceState, persistentState)
    }

    override fun onCreateContextMenu(
        menu: ContextMenu?,
        v: View?,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onCreateContextMenu(
                    args[0] as ContextMenu?,
                    args[1] as View?,
                    args[2] as ContextMenu.ContextMenuInfo?
                )
            }

        }, "onCreateContextMenu", menu, v, menuInfo)
    }

    /**
     * The description text comes from the hook's return value when a hook exists.
     */
    override fun onCreateDescription(): CharSequence? {
        return delegateMethod(object : Function<CharSequence?> {

            override fun call(vararg args: Any?): CharSequence? {
                return super@V8ScriptExecuteActivity.onCreateDescription()
            }

        }, "onCreateDescription")
    }

    /**
     * The non-null assertion applies to whatever the hook or super returns; a null there throws
     * NullPointerException, since this override's return type is non-null.
     */
    override fun onCreateDialog(id: Int): Dialog {
        return delegateMethod(object : Function<Dialog?> {

            override fun call(vararg args: Any?): Dialog? {
                return super@V8ScriptExecuteActivity.onCreateDialog((args[0] as Number).toInt())
            }

        }, "onCreateDialog", id)!!
    }

    /**
     * Inside call, args is the vararg array and hides the Bundle parameter; the Bundle arrives as
     * args[1].
     */
    override fun onCreateDialog(id: Int, args: Bundle?): Dialog? {
        return delegateMethod(object : Function<Dialog?> {

            override fun call(vararg args: Any?): Dialog? {
                return super@V8ScriptExecuteActivity.onCreateDialog((args[0] as Number).toInt(), args[1] as Bundle?)
            }

        }, "onCreateDialog", id, args)
    }

    override fun onCreateNavigateUpTaskStack(builder: TaskStackBuilder?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onCreateNavigateUpTaskStack(args[0] as TaskStackBuilder?)
            }

        }, "onCreateNavigateUpTaskStack", builder)
    }

    /**
     * Returning false from the hook keeps the options menu from being shown, as with the platform
     * contract for this callback.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onCreateOptionsMenu(args[0] as Menu)
            }

        }, "onCreateOptionsMenu", menu)
    }

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onCreatePanelMenu((args[0] as Number).toInt(), args[1] as Menu)
            }

        }, "onCreatePanelMenu", featureId, menu)
    }

    override fun onCreatePanelView(featureId: Int): View? {
        return delegateMethod(object : Function<View?> {

            override fun call(vararg args: Any?): View? {
                return super@V8ScriptExecuteActivity.onCreatePanelView((args[0] as Number).toInt())
            }

        }, "onCreatePanelView", featureId)
    }

    override fun onCreateSupportNavigateUpTaskStack(builder: androidx.core.app.TaskStackBuilder) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onCreateSupportNavigateUpTaskStack(args[0] as androidx.core.app.TaskStackBuilder)
            }

        }, "onCreateSupportNavigateUpTaskStack", builder)
    }

    override fun onCreateThumbnail(outBitmap: Bitmap?, canvas: Canvas?): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onCreateThumbnail(args[0] as Bitmap?, args[1] as Canvas?)
            }

        }, "onCreateThumbnail", outBitmap, canvas)
    }

    /**
     * Both onCreateView overloads share the hook name, so __onCreateView receives four arguments
     * starting with parent, or three starting with name.
     */
    override fun onCreateView(
        parent: View?,
        name: String,
        context: Context,
        attrs: AttributeSet
    ): View? {
        return delegateMethod(object : Function<View?> {

            override fun call(vararg args: Any?): View? {
                return super@V8ScriptExecuteActivity.onCreateView(
                    args[0] as View?,
                    args[1] as String,
                    args[2] as Context,
                    args[3] as AttributeSet
                )
            }

        }, "onCreateView", parent, name, context, attrs)
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        return delegateMethod(object : Function<View?> {

            override fun call(vararg args: Any?): View? {
                return super@V8ScriptExecuteActivity.onCreateView(args[0] as String, args[1] as Context, args[2] as AttributeSet)
            }

        }, "onCreateView", name, context, attrs)
    }

    /**
     * If the runtime is already released when the activity is destroyed, the base onDestroy runs
     * without the script.
     */
    override fun onDestroy() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onDestroy()
            }

        }, "onDestroy")
    }

    override fun onDetachedFromWindow() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onDetachedFromWindow()
            }

        }, "onDetachedFromWindow")
    }

    override fun onEnterAnimationComplete() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onEnterAnimationComplete()
            }

        }, "onEnterAnimationComplete")
    }

    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onGenericMotionEvent(args[0] as MotionEvent?)
            }

        }, "onGenericMotionEvent", event)
    }

    /**
     * The unchecked cast only restores the Consumer's generic type; the same callback object is
     * passed through.
     */
    override fun onGetDirectActions(
        cancellationSignal: CancellationSignal, callback: Consumer<List<DirectAction>>
    ) {
        delegateMethod(object : Function<Unit> {

            @Suppress("UNCHECKED_CAST")
            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onGetDirectActions(
                    args[0] as CancellationSignal,
                    args[1] as Consumer<List<DirectAction>>
                )
            }

        }, "onGetDirectActions", cancellationSignal, callback)
    }

    /**
     * The hook's Boolean return decides whether the key counts as handled; the same holds for the
     * other key callbacks below.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onKeyDown((args[0] as Number).toInt(), args[1] as KeyEvent?)
            }

        }, "onKeyDown", keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onKeyLongPress((args[0] as Number).toInt(), args[1] as KeyEvent?)
            }

        }, "onKeyLongPress", keyCode, event)
    }

    override fun onKeyMultiple(keyCode: Int, repeatCount: Int, event: KeyEvent?): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onKeyMultiple(
                    (args[0] as Number).toInt(),
                    (args[1] as Number).toInt(),
                    args[2] as KeyEvent?
                )
            }

        }, "onKeyMultiple", keyCode, repeatCount, event)
    }

    override fun onKeyShortcut(keyCode: Int, event: KeyEvent?): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onKeyShortcut((args[0] as Number).toInt(), args[1] as KeyEvent?)
            }

        }, "onKeyShortcut", keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onKeyUp((args[0] as Number).toInt(), args[1] as KeyEvent?)
            }

        }, "onKeyUp", keyCode, event)
    }

    override fun onLocalVoiceInteractionStarted() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onLocalVoiceInteractionStarted()
            }

        }, "onLocalVoiceInteractionStarted")
    }

    override fun onLocalVoiceInteractionStopped() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onLocalVoiceInteractionStopped()
            }

        }, "onLocalVoiceInteractionStopped")
    }

    override fun onLowMemory() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onLowMemory()
            }

        }, "onLowMemory")
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onMenuOpened((args[0] as Number).toInt(), args[1] as Menu)
            }

        }, "onMenuOpened", featureId, menu)
    }

    /**
     * Both multi-window overloads share one hook name and differ only in argument count.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onMultiWindowModeChanged(args[0] as Boolean)
            }

        }, "onMultiWindowModeChanged", isInMultiWindowMode)
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onMultiWindowModeChanged(args[0] as Boolean, args[1] as Configuration)
            }

        }, "onMultiWindowModeChanged", isInMultiWindowMode, newConfig)
    }

    override fun onNavigateUp(): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onNavigateUp()
            }

        }, "onNavigateUp")
    }

    override fun onNavigateUpFromChild(child: Activity?): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onNavigateUpFromChild(args[0] as Activity?)
            }

        }, "onNavigateUpFromChild", child)
    }

    /**
     * The script receives the new intent as its only argument.
     */
    override fun onNewIntent(intent: Intent?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onNewIntent(args[0] as Intent?)
            }

        }, "onNewIntent", intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onOptionsItemSelected(args[0] as MenuItem)
            }

        }, "onOptionsItemSelected", item)
    }

    override fun onOptionsMenuClosed(menu: Menu?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onOptionsMenuClosed(args[0] as Menu?)
            }

        }, "onOptionsMenuClosed", menu)
    }

    override fun onPanelClosed(featureId: Int, menu: Menu) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onPanelClosed((args[0] as Number).toInt(), args[1] as Menu)
            }

        }, "onPanelClosed", featureId, menu)
    }

    override fun onPause() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onPause()
            }

        }, "onPause")
    }

    /**
     * Not routed through doDelegateMethod: direct actions always run the base implementation, and
     * no __onPerformDirectAction property is read.
     */
    override fun onPerformDirectAction(
        actionId: String, arguments: Bundle, cancellationSignal: CancellationSignal,
        resultListener: Consumer<Bundle>
    ): Unit {
        super.onPerformDirectAction(actionId, arguments, cancellationSignal, resultListener)
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onPictureInPictureModeChanged(args[0] as Boolean)
            }

        }, "onPictureInPictureModeChanged", isInPictureInPictureMode)
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onPictureInPictureModeChanged(args[0] as Boolean, args[1] as Configuration)
            }

        }, "onPictureInPictureModeChanged", isInPictureInPictureMode, newConfig)
    }

    override fun onPictureInPictureRequested(): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onPictureInPictureRequested()
            }

        }, "onPictureInPictureRequested")
    }

    @RequiresApi(31)
    override fun onPictureInPictureUiStateChanged(pipState: PictureInPictureUiState) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onPictureInPictureUiStateChanged(args[0] as PictureInPictureUiState)
            }

        }, "onPictureInPictureUiStateChanged", pipState)
    }

    /**
     * Shares its hook name with the two-argument onPostCreate below.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onPostCreate(args[0] as Bundle?)
            }

        }, "onPostCreate", savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onPostCreate(args[0] as Bundle?, args[1] as PersistableBundle?)
            }

        }, "onPostCreate", savedInstanceState, persistentState)

    }

    override fun onPostResume() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onPostResume()
            }

        }, "onPostResume")
    }

    override fun onPrepareDialog(id: Int, dialog: Dialog?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onPrepareDialog((args[0] as Number).toInt(), args[1] as Dialog?)
            }

        }, "onPrepareDialog", id, dialog)
    }

    /**
     * Inside call, args is the vararg array and hides the Bundle parameter; the Bundle arrives as
     * args[2].
     */
    override fun onPrepareDialog(id: Int, dialog: Dialog?, args: Bundle?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onPrepareDialog((args[0] as Number).toInt(), args[1] as Dialog?, args[2] as Bundle?)
            }

        }, "onPrepareDialog", id, dialog, args)
    }

    override fun onPrepareNavigateUpTaskStack(builder: TaskStackBuilder?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onPrepareNavigateUpTaskStack(args[0] as TaskStackBuilder?)
            }

        }, "onPrepareNavigateUpTaskStack", builder)
    }

    /**
     * The hook's return value decides whether the prepared menu is displayed.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onPrepareOptionsMenu(args[0] as Menu)
            }

        }, "onPrepareOptionsMenu", menu)
    }

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onPreparePanel(
                    (args[0] as Number).toInt(),
                    args[1] as View?,
                    args[2] as Menu
                )
            }

        }, "onPreparePanel", featureId, view, menu)
    }

    override fun onProvideAssistContent(outContent: AssistContent?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onProvideAssistContent(args[0] as AssistContent?)
            }

        }, "onProvideAssistContent", outContent)
    }

    override fun onProvideAssistData(data: Bundle?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onProvideAssistData(args[0] as Bundle?)
            }

        }, "onProvideAssistData", data)
    }

    /**
     * data is the list the platform collects shortcut groups into; the same instance goes to the
     * script and to super.
     */
    override fun onProvideKeyboardShortcuts(
        data: MutableList<KeyboardShortcutGroup>?,
        menu: Menu?,
        deviceId: Int
    ) {
        delegateMethod(object : Function<Unit> {

            @Suppress("UNCHECKED_CAST")
            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onProvideKeyboardShortcuts(
                    args[0] as MutableList<KeyboardShortcutGroup>?,
                    args[1] as Menu?,
                    (args[2] as Number).toInt()
                )
            }

        }, "onProvideKeyboardShortcuts", data, menu, deviceId)
    }

    override fun onProvideReferrer(): Uri? {
        return delegateMethod(object : Function<Uri?> {

            override fun call(vararg args: Any?): Uri? {
                return super@V8ScriptExecuteActivity.onProvideReferrer()
            }

        }, "onProvideReferrer")
    }

    /**
     * permissions and grantResults are forwarded as the original arrays; the casts back only
     * restore their static types.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        delegateMethod(object : Function<Unit> {

            @Suppress("UNCHECKED_CAST")
            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onRequestPermissionsResult(
                    (args[0] as Number).toInt(),
                    args[1] as Array<String>,
                    args[2] as IntArray
                )
            }

        }, "onRequestPermissionsResult", requestCode, permissions, grantResults)
    }

    override fun onRestart() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onRestart()
            }

        }, "onRestart")
    }

    /**
     * Both restore overloads share one hook name, distinguished by argument count.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onRestoreInstanceState(args[0] as Bundle)
            }

        }, "onRestoreInstanceState", savedInstanceState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onRestoreInstanceState(args[0] as Bundle?, args[1] as PersistableBundle?)
            }

        }, "onRestoreInstanceState", savedInstanceState, persistentState)
    }

    /**
     * The base onResume runs only if a present __onResume hook calls super_onResume, or throws
     * before any super_ call.
     */
    override fun onResume() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onResume()
            }

        }, "onResume")
    }

    override fun onResumeFragments() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onResumeFragments()
            }

        }, "onResumeFragments")
    }

    /**
     * Whatever the hook returns is what the base class keeps for the next instance across a
     * configuration change.
     */
    override fun onRetainCustomNonConfigurationInstance(): Any? {
        return delegateMethod(object : Function<Any?> {

            override fun call(vararg args: Any?): Any? {
                return super@V8ScriptExecuteActivity.onRetainCustomNonConfigurationInstance()
            }

        }, "onRetainCustomNonConfigurationInstance")
    }

    /**
     * The same outState instance goes to the script and to super; both save overloads share one
     * hook name.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onSaveInstanceState(args[0] as Bundle)
            }

        }, "onSaveInstanceState", outState)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onSaveInstanceState(args[0] as Bundle, args[1] as PersistableBundle)
            }

        }, "onSaveInstanceState", outState, outPersistentState)

    }

    override fun onSearchRequested(): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onSearchRequested()
            }

        }, "onSearchRequested")
    }

    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onSearchRequested(args[0] as SearchEvent?)
            }

        }, "onSearchRequested", searchEvent)
    }

    override fun onStart() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onStart()
            }

        }, "onStart")
    }

    override fun onStateNotSaved() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onStateNotSaved()
            }

        }, "onStateNotSaved")
    }

    override fun onStop() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onStop()
            }

        }, "onStop")
    }

    override fun onSupportActionModeFinished(mode: androidx.appcompat.view.ActionMode) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onSupportActionModeFinished(args[0] as androidx.appcompat.view.ActionMode)
            }

        }, "onSupportActionModeFinished", mode)
    }

    override fun onSupportActionModeStarted(mode: androidx.appcompat.view.ActionMode) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onSupportActionModeStarted(args[0] as androidx.appcompat.view.ActionMode)
            }

        }, "onSupportActionModeStarted", mode)
    }

    override fun onSupportContentChanged() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onSupportContentChanged()
            }

        }, "onSupportContentChanged")
    }

    override fun onSupportNavigateUp(): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onSupportNavigateUp()
            }

        }, "onSupportNavigateUp")
    }

    override fun onTopResumedActivityChanged(isTopResumedActivity: Boolean) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onTopResumedActivityChanged(args[0] as Boolean)
            }

        }, "onTopResumedActivityChanged", isTopResumedActivity)
    }

    /**
     * Every touch event the activity receives passes through doDelegateMethod, and with a hook
     * present each one is a call into V8.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onTouchEvent(args[0] as MotionEvent?)
            }

        }, "onTouchEvent", event)
    }

    override fun onTrackballEvent(event: MotionEvent?): Boolean {
        return delegateMethod(object : Function<Boolean> {

            override fun call(vararg args: Any?): Boolean {
                return super@V8ScriptExecuteActivity.onTrackballEvent(args[0] as MotionEvent?)
            }

        }, "onTrackballEvent", event)
    }

    override fun onTrimMemory(level: Int) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onTrimMemory((args[0] as Number).toInt())
            }

        }, "onTrimMemory", level)
    }

    override fun onUserInteraction() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onUserInteraction()
            }

        }, "onUserInteraction")
    }

    override fun onUserLeaveHint() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onUserLeaveHint()
            }

        }, "onUserLeaveHint")
    }

    override fun onVisibleBehindCanceled() {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onVisibleBehindCanceled()
            }

        }, "onVisibleBehindCanceled")
    }

    override fun onWindowAttributesChanged(params: WindowManager.LayoutParams?) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onWindowAttributesChanged(args[0] as WindowManager.LayoutParams?)
            }

        }, "onWindowAttributesChanged", params)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        delegateMethod(object : Function<Unit> {

            override fun call(vararg args: Any?) {
                super@V8ScriptExecuteActivity.onWindowFocusChanged(args[0] as Boolean)
            }

        }, "onWindowFocusChanged", hasFocus)
    }

    /**
     * Both platform overloads share one hook name; the two-argument form also passes the action
     * mode type as an Int.
     */
    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        return delegateMethod(object : Function<ActionMode?> {

            override fun call(vararg args: Any?): ActionMode? {
                return super@V8ScriptExecuteActivity.onWindowStartingActionMode(args[0] as ActionMode.Callback?)
            }

        }, "onWindowStartingActionMode", callback)
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        return delegateMethod(object : Function<ActionMode?> {

            override fun call(vararg args: Any?): ActionMode? {
                return super@V8ScriptExecuteActivity.onWindowStartingActionMode(
                    args[0] as ActionMode.Callback?,
                    (args[1] as Number).toInt()
                )
            }

        }, "onWindowStartingActionMode", callback, type)
    }

    /**
     * AppCompat's support action mode hook, separate from the platform onWindowStartingActionMode
     * hooks above.
     */
    override fun onWindowStartingSupportActionMode(callback: androidx.appcompat.view.ActionMode.Callback): androidx.appcompat.view.ActionMode? {
        return delegateMethod(object : Function<androidx.appcompat.view.ActionMode?> {

            override fun call(vararg args: Any?): androidx.appcompat.view.ActionMode? {
                return super@V8ScriptExecuteActivity.onWindowStartingSupportActionMode(
                    args[0] as androidx.appcompat.view.ActionMode.Callback
                )
            }

        }, "onWindowStartingSupportActionMode", callback)
    }

    /**
     * update is called after super has set the content, so it runs once the new view is in place;
     * the two overloads below follow the same order.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        dynamicAssetManager?.update()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        dynamicAssetManager?.update()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        dynamicAssetManager?.update()
    }

    /**
     * KEY_ACTIVITY_ID is both the intent extra and the saved-state key that onCreate reads the id
     * from; MAIN_ACTIVITY_ID is the id ScriptLaunchTask waits for and then sends.
     */
    companion object {
        private const val KEY_ACTIVITY_ID = "lormerex.ACTIVITY_ID"

        private const val MAIN_ACTIVITY_ID = "main"

    }

    /**
     * Runs a script on the main looper and opens the activity for it. onStart waits for the script
     * to register MAIN_ACTIVITY_ID and only then starts the activity, carrying that id so onCreate
     * binds to the same object. launched records whether that happened; onSuccess and onError
     * report the outcome and, when no activity was started, run pendingListeners.
     */
    class ScriptLaunchTask(
        val context: Context,
        task: ScriptExecutionTask,
        scriptEngineManager: ScriptEngineManager,
    ) : V8ScriptExecution(
        scriptEngineManager,
        Looper.getMainLooper(),
        task
    ) {


        override fun onStart() {
            notifyStart()
            // engine is expected to be a NodeJsEngine with a live plutoJs; otherwise the cast or
            // the non-null assertion throws here.
            val plutoJs = (engine as NodeJsEngine).plutoJs!!
            // Starting the activity waits for this callback, so a script that never registers
            // "main" never opens this activity.
            plutoJs.lormeRexGlobal.whenActivityCreated(MAIN_ACTIVITY_ID) {
                // Marks the task as having started the activity, which stops notifyListeners from
                // running pendingListeners.
                launched = true
                // The activity class is the configured uiScriptActivity when set, else this class;
                // the configured intentFlags are added as given.
                context.startActivity(
                    Intent(
                        context,
                        task.config.uiScriptActivity
                            ?: V8ScriptExecuteActivity::class.java
                    ).putExtra(KEY_ACTIVITY_ID, MAIN_ACTIVITY_ID)
                        .addFlags(task.config.intentFlags)
                        .also { intent ->
                            if (context !is Activity) {
                                // Starting an activity from a context that is not an Activity,
                                // such as an application or service context, requires
                                // FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            if (context !is Activity) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                        }
                )
            }

        }

        /**
         * Set only in the onStart callback and read in notifyListeners; false until the main
         * activity has been requested.
         */
        var launched: Boolean = false

        /**
         * Success is reported first, then the pending listeners may run.
         */
        override fun onSuccess() {
            notifySuccess(Unit)

            notifyListeners()


        }

        override fun onError(e: Throwable) {
            notifyException(e)
            notifyListeners()
        }

        /**
         * Only a script that finishes, normally or with an error, without having started the
         * activity triggers the listeners, each called in list order.
         */
        fun notifyListeners() {
            if (!launched) {
                pendingListeners.forEach { f ->
                    f()
                }
            }
        }

        /**
         * Shared by every ScriptLaunchTask, so a listener added here runs for any task that ends
         * unlaunched; nothing in this class removes entries. CopyOnWriteArrayList lets forEach
         * walk a snapshot while other threads add or remove.
         */
        companion object {
            @JvmField
            val pendingListeners = CopyOnWriteArrayList<() -> Unit>()
        }
    }
}
