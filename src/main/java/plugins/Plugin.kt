package plugins

/** A class that the script service loads by name and keeps one instance of. */
interface Plugin
