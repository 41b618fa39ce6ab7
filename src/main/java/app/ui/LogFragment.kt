/*
 * Shows the log console screen, with a toolbar and an options menu for searching, switching the
 * log level, opening the log file in another app, clearing logs and opening settings. The console
 * view is looked up again from the fragment's view each time it is used. Because of that, the menu
 * setup and the clear action need the view to exist.
 */
package app.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.pridavo.lormerex.core.console.ConsoleActions
import com.pridavo.lormerex.core.console.GlobalConsole
import com.pridavo.lormerex.inrt.SettingsActivity
import com.pridavo.lormerex.core.console.LogStore
import com.pridavo.lormerex.core.console.FileConsoleView
import util.FileUtils
import xyz.anye.yuanshen.R

class LogFragment : Fragment() {

    companion object {
        const val defaultValue = 0
    }

    /**
     * Each access calls findViewById again and throws if the view is not created yet or has been
     * destroyed.
     */
    private val console: FileConsoleView
        get() = view!!.findViewById<FileConsoleView>(R.id.console)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag the fragment's menu callbacks are not invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_log, menu)

        // The search and log-level items act on the current console, so this runs only while the
        // view exists.
        val consoleAction = ConsoleActions(console)

        consoleAction.setUpSearchMenuItem(activity!!, menu.findItem(R.id.action_search))
        consoleAction.setupLogLevelMenuItem(activity as AppCompatActivity, menu.findItem(R.id.action_switch_log_level))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The file provider authority is built as the package name followed by
            // ".fileprovider".
            R.id.action_open_by_other_apps ->
                // 使用其他应用程序打开日志文件。
                FileUtils.openByOtherApps(
                    activity,
                    GlobalConsole.getLogFilePath(),
                    context?.packageName + ".fileprovider"
                )
            R.id.action_clear_log_file -> {
                // 清空日志。
                LogStore.instance.logs.clear()
                console.clear()
            }
            R.id.settings -> {
                val intent = Intent(activity, SettingsActivity::class.java)
                // If the settings activity already exists, it is brought to the front instead of
                // stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
            }
        }
        // Every item is reported as handled, including ids not listed above.
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 设置状态栏颜色
        activity?.window?.statusBarColor = ResourcesCompat.getColor(
            resources,
            R.color.scriptColorPrimaryDark, activity?.theme
        )
        return inflater.inflate(R.layout.fragment_log, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 设置 Toolbar 标题
        val toolbarX = view.findViewById<Toolbar>(R.id.toolbar)
        // The host must be an AppCompatActivity, or the casts below throw.
        toolbarX.setTitle(R.string.text_log)


        (activity as AppCompatActivity).setSupportActionBar(toolbarX)

        // 添加返回按钮
        val hideBack = arguments?.getBoolean("hide_back", false)
        // A missing argument or hide_back set to false both show the back arrow; only an explicit
        // true hides it.
        if (hideBack != true) {
            toolbarX.setNavigationOnClickListener { activity?.onBackPressed() }
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

}
