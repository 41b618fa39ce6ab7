package com.pridavo.lormerex.runtime.api;

/** Where a script's output goes. Levels are Android's log priorities (android.util.Log). */
public interface Console {
    String println(int level, CharSequence charSequence);

    void write(int level, CharSequence charSequence);

    void log(Object data, Object... options);

    void info(Object data, Object... options);

    void warn(Object data, Object... options);

    void error(Object data, Object... options);

    void clear();

    void show();

    void hide();

    void setTitle(CharSequence title);
}
