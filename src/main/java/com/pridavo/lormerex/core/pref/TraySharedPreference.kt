package com.pridavo.lormerex.core.pref

/** The preference store that FlowUtil.trayPreference keeps; nothing reads it yet. */
class TraySharedPreference
