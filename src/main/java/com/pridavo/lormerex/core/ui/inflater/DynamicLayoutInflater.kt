/*
 * Walks the XML with a pull parser, creating one view per start tag, applying its attributes and
 * adding it to the innermost open group, or making it the root when no group is open. Only group
 * tags go on the parent stack, so children of text, button or toolbar tags land in the enclosing
 * group. Text content goes to the most recently started view while its tag is open.
 */
package com.pridavo.lormerex.core.ui.inflater

import android.content.Context
import android.graphics.Typeface
import android.util.Xml
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toolbar
import com.pridavo.lormerex.core.ui.attribute.ReflectionViewAttributes
import com.pridavo.lormerex.core.ui.inflater.util.Dimensions
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser

/**
 * Builds a script's layout from its XML: frame, vertical, horizontal, appbar, toolbar, text and
 * button. Attributes are the views' own, set by name; margin (dp when it has no unit) and textStyle
 * are the layout's. Views with an id are handed to onId.
 */
class DynamicLayoutInflater(private val context: Context, private val resourceParser: ResourceParser) {
    fun inflate(xml: String, onId: (String, View) -> Unit): View {
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(xml))
        var root: View? = null
        // Open group views, innermost last.
        val parents = ArrayList<ViewGroup>()
        var current: View? = null
        while (true) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> {
                    val view = create(parser.name)
                    // Every view gets full width and wrapped height; only margin changes these
                    // params.
                    val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    val attrs = ReflectionViewAttributes(resourceParser, view)
                    for (i in 0 until parser.attributeCount) {
                        val name = parser.getAttributeName(i)
                        val value = parser.getAttributeValue(i)
                        // Attributes apply in document order, and id reports the view before it is
                        // attached. An unknown name throws: get returns null and ?: reaches the
                        // throw, while set itself returns Unit.
                        when (name) {
                            "id" -> onId(value, view)
                            "margin" -> dimension(value, view).let { params.setMargins(it, it, it, it) }
                            "textStyle" -> if (view is TextView && value == "bold") view.setTypeface(view.typeface, Typeface.BOLD)
                            else -> attrs.get(name)?.set(value) ?: throw IllegalArgumentException("unknown attribute $name of <${parser.name}>")
                        }
                    }
                    parents.lastOrNull()?.addView(view, params) ?: run { root = view }
                    if (parser.name in GROUPS) parents.add(view as ViewGroup)
                    current = view
                }
                // Blank text between tags is ignored; "  Hello  " sets "Hello". Only TextView and
                // its Button subclass take text.
                XmlPullParser.TEXT -> (current as? TextView)?.let { if (parser.text.isNotBlank()) it.text = parser.text.trim() }
                XmlPullParser.END_TAG -> {
                    if (parser.name in GROUPS) parents.removeAt(parents.size - 1)
                    // Clearing current means text after a child's end tag is not applied to the
                    // parent.
                    current = null
                }
                // With no start tag there is no root, and this throws.
                XmlPullParser.END_DOCUMENT -> return root ?: throw IllegalArgumentException("empty layout")
            }
        }
    }

    /**
     * "16" becomes "16dp"; "4px" or "2sp" passes through as written.
     */
    private fun dimension(value: String, view: View): Int =
        value.toIntOrNull()?.let { Dimensions.parseToIntPixel("${it}dp", view) } ?: Dimensions.parseToIntPixel(value, view)

    /**
     * "appbar" is a vertical LinearLayout; "horizontal" keeps LinearLayout's default horizontal
     * orientation.
     */
    private fun create(tag: String): View = when (tag) {
        "frame" -> FrameLayout(context)
        "vertical", "appbar" -> LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        "horizontal" -> LinearLayout(context)
        "toolbar" -> Toolbar(context)
        "text" -> TextView(context)
        "button" -> Button(context)
        else -> throw IllegalArgumentException("unknown view <$tag>")
    }

    companion object {
        private val GROUPS = setOf("frame", "vertical", "appbar", "horizontal")
    }
}
