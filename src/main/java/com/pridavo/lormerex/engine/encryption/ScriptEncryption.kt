package com.pridavo.lormerex.engine.encryption

/** Keeps the project's fingerprint, which keys its encrypted scripts. */
class ScriptEncryption {
    companion object {
        @Volatile
        var fingerprint: String? = null
            private set

        fun initFingerprint(fingerprint: String) {
            this.fingerprint = fingerprint
        }
    }
}
