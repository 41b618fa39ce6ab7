package com.pridavo.lormerex.extension

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import lormerex.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pridavo.lormerex.core.console.LogView
import com.pridavo.pio.PFiles
import floating.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import overlay.WindowTypes

/**
 * A floating overlay panel that shows the script's name and run state, with run or stop, edit, log
 * and exit buttons, and can fold down to its action arrow.
 */
class FloatingControllerView(
    context: Context,
    private val controller: ScriptController,
    private val scope: CoroutineScope
) : FrameLayout(context) {

    /**
     * The exit button calls this. While it is null, tapping exit does nothing.
     */
    var onExitClick: (() -> Unit)? = null
    var onEditClick: (() -> Unit)? = null
        set(value) {
            // The edit button is shown only while a callback is set, so assigning null hides it.
            field = value
            findViewById<ImageView>(R.id.edit).isVisible = value != null
        }


    init {
        inflate(context, R.layout.floating_controller, this)
        setBackgroundColor(0)
        // This paints the icon for the current value at once, so it is right before the collector
        // below gets its first emission.
        renderState(controller.state.value)
        // Collection runs in the given scope and keeps re-rendering for as long as that scope is
        // active.
        scope.launch {
            controller.state.collect(StateCollector(this@FloatingControllerView))
        }
        // The title shows only the file name taken from the script's source path.
        findViewById<TextView>(R.id.title).text = PFiles.getName(controller.source.toString())
        findViewById<ImageView>(R.id.runOrStop).apply {
            setOnClickListener { runOrStop() }
        }
        findViewById<ImageView>(R.id.edit).apply {
            setOnClickListener { onEditClick?.invoke() }
        }
        findViewById<ImageView>(R.id.log).apply {
            setOnClickListener { showLog() }
        }
        findViewById<ImageView>(R.id.exit).apply {
            setOnClickListener { onExitClick?.invoke() }
        }
    }

    /**
     * Any state other than RUNNING, including DISAPPEARED, starts the script. While it is RUNNING,
     * the current execution is stopped in a coroutine launched on the controller. If there is no
     * execution, nothing happens.
     */
    fun runOrStop() {
        if (controller.state.value !== ScriptState.RUNNING) {
            controller.start()
        } else {
            if (controller.state.value == ScriptState.RUNNING) {
                controller.execution?.let { scriptExecution ->
                    controller.launch {
                        stopExecution(scriptExecution)
                    }
                }
            }
        }
    }

    /**
     * STOPPED and DISAPPEARED both show the play icon, and only RUNNING shows stop. Because the
     * when is exhaustive, a new ScriptState value needs its own branch here.
     */
    fun renderState(state: ScriptState) {
        findViewById<ImageView>(R.id.runOrStop).setImageResource(
            when (state) {
                ScriptState.STOPPED -> R.drawable.round_play_arrow_20
                ScriptState.RUNNING -> R.drawable.round_stop_20
                ScriptState.DISAPPEARED -> R.drawable.round_play_arrow_20
            }
        )
    }

    /**
     * Passes each emitted state to renderState.
     */
    private class StateCollector(val view: FloatingControllerView) : FlowCollector<ScriptState> {
        override suspend fun emit(value: ScriptState) {
            view.renderState(value)
        }
    }

    private fun animateRotation(image: View, toDegree: Float) {
        // Cancelling a running animation means a quick second call starts from the stored
        // rotation, which is the last target, not from the angle on screen.
        image.clearAnimation()
        // The view keeps its angle in rotation; the animation turns it there from the angle before
        val rotateAnimation = RotateAnimation(
            image.rotation - toDegree, 0f,
            (image.width / 2).toFloat(), (image.height / 2).toFloat()
        )
        rotateAnimation.duration = 300L
        // Keeps the final, zero-offset transform, so the view rests at its new rotation.
        rotateAnimation.fillAfter = true

        // For example, with rotation 0 and a target of 180, the animation runs from -180 to 0 on
        // top of rotation 180, so the arrow turns on screen from 0 to 180.
        image.rotation = toDegree
        image.startAnimation(rotateAnimation)
    }

    fun collapse() {
        val imageView = findViewById<ImageView>(R.id.action)
        animateRotation(imageView, 180f)
        val containerView = findViewById<LinearLayout>(R.id.container)
        val transitionSet = TransitionSet().apply {
            ordering = TransitionSet.ORDERING_TOGETHER
            addTransition(Fade(Fade.OUT))
            addTransition(ChangeBounds())
            duration = 300L
        }
        // This has to come before the visibility changes below, because only changes made after it
        // get animated.
        TransitionManager.beginDelayedTransition(containerView, transitionSet)
        // 更新视图的可见性
        findViewById<View>(R.id.buttonContainer).isVisible = false
        findViewById<TextView>(R.id.title).isVisible = false
    }

    fun expand() {
        val imageView = findViewById<ImageView>(R.id.action)
        animateRotation(imageView, 0f)
        val containerView = findViewById<LinearLayout>(R.id.container)
        val transitionSet = TransitionSet().apply {
            ordering = TransitionSet.ORDERING_TOGETHER
            addTransition(Fade(Fade.IN))
            addTransition(ChangeBounds())
            duration = 300L
        }
        TransitionManager.beginDelayedTransition(containerView, transitionSet)
        // 更新视图的可见性
        findViewById<View>(R.id.buttonContainer).isVisible = true
        findViewById<TextView>(R.id.title).isVisible = true
    }

    /**
     * Returns the arrow that collapse and expand rotate. It stays visible in both layouts.
     */
    fun getActionView(): View {
        return findViewById<ImageView>(R.id.action)
    }

    fun showLog() {
        // Each call builds a new dialog and log view.
        val dialog = BottomSheetDialog(context)
        dialog.window?.setType(WindowTypes.overlayType())
        val behavior = dialog.behavior
        behavior.isDraggable = false
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        val logView = LogView(dialog.context)
        // three quarters of the screen height
        val height = logView.context.resources.displayMetrics.heightPixels / 4 * 3
        logView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            height
        )
        // This closes the sheet when the log is opened in another app, and returns false for every
        // item.
        logView.setMenuOnClickListener { item ->
            if (item.itemId == R.id.action_open_by_other_apps) dialog.dismiss()
            false
        }
        dialog.setContentView(logView)
        dialog.show()
    }

    fun toggle() {
        // The visibility of the button container is the only record of whether the panel is
        // expanded or collapsed.
        if (findViewById<View>(R.id.buttonContainer).isVisible) {
            collapse()
        } else {
            expand()
        }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
