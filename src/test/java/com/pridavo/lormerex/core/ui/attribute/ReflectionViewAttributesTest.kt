/*
 * Drives ReflectionViewAttributes on a TextView: attributes are looked up by name, set from
 * strings converted to the setter's type, and read back as strings. Colours accept hex or a colour
 * name, sizes are scaled by display density, and booleans ignore case. Unparsable values raise
 * ConvertException, while a null size raises NullPointerException. Attributes registered through
 * ViewAttributeBinder take precedence over the view's own property of the same name.
 */
package com.pridavo.lormerex.core.ui.attribute

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import app.ui.util.ViewAttributeBinder
import com.pridavo.lormerex.core.ui.inflater.ResourceParser
import java.lang.reflect.InvocationTargetException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReflectionViewAttributesTest {
    private val view = TextView(RuntimeEnvironment.getApplication())
    private val attrs = ReflectionViewAttributes(ResourceParser(), view)

    /**
     * get returns null for an unknown name, and !! turns that into a failing NullPointerException.
     */
    private fun set(name: String, value: String?) = attrs.get(name)!!.set(value)

    @Test
    fun textColorSizeEnabledAndBackgroundAreSetAndReadByName() {
        set("text", "hello")
        assertEquals("hello", view.text.toString())
        assertEquals("hello", attrs.get("text")!!.get())

        set("textColor", "#ff0000")
        assertEquals(Color.RED, view.currentTextColor)
        assertEquals("#ff0000", attrs.get("textColor")!!.get())
        set("textColor", "blue")
        assertEquals(Color.BLUE, view.currentTextColor)

        val density = view.resources.displayMetrics.density
        set("textSize", "12")
        // A size without a unit is scaled like sp, so "12" becomes 12 × scaledDensity pixels.
        assertEquals(12f * view.resources.displayMetrics.scaledDensity, view.textSize, 0.01f)
        set("textSize", "10dp")
        // The read-back value is a bare float string with no unit.
        assertEquals("${10f * density * view.resources.displayMetrics.scaledDensity}", attrs.get("textSize")!!.get())

        set("enabled", "false")
        assertFalse(view.isEnabled)
        assertEquals("false", attrs.get("enabled")!!.get())
        set("enabled", "TRUE")
        // "TRUE" enables the view, so parsing ignores letter case.
        assertTrue(view.isEnabled)

        set("background", "#00ff00")
        assertEquals(Color.GREEN, (view.background as ColorDrawable).color)
    }

    @Test
    fun wrongValuesRaiseConvertException() {
        assertThrows(ReflectionViewAttributes.ConvertException::class.java) { set("textSize", "twelve") }
        assertThrows(ReflectionViewAttributes.ConvertException::class.java) { set("textColor", "notacolour") }
        // A null size fails with NullPointerException rather than being wrapped in
        // ConvertException.
        assertThrows(NullPointerException::class.java) { set("textSize", null as String?) }
    }

    @Test
    fun boundAttributesComeBeforeReflectedOnes() {
        var text: CharSequence = ""
        // Each binder gets a getter and a setter; the text one writes to the local variable, so
        // the view's own text must stay empty.
        ViewAttributeBinder.bindText(attrs, "text", { text }, { text = it })
        ViewAttributeBinder.bindInt(attrs, "maxLines", { view.maxLines }, { view.maxLines = it })
        ViewAttributeBinder.bindBoolean(attrs, "selected", { view.isSelected }, { view.isSelected = it })
        set("text", "bound")
        assertEquals("bound", text)
        assertEquals("", view.text.toString())
        set("maxLines", "3")
        // The bound int is read back through its getter as "3".
        assertEquals("3", attrs.get("maxLines")!!.get())
        set("selected", "yes")
        // After "yes" the bound getter still reads "false", so that word does not count as true
        // here.
        assertEquals("false", attrs.get("selected")!!.get())
        // Bound ints are parsed as whole numbers, so "1.5" raises NumberFormatException directly
        // instead of ConvertException.
        assertThrows(NumberFormatException::class.java) { set("maxLines", "1.5") }
    }
}
