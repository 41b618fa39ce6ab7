package com.pridavo.lormerex.core.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/** Shows the stack trace that CrashHandler hands over. */
class CrashReportActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra("error") })
    }
}
