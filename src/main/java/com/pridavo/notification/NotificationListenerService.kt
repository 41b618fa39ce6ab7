package com.pridavo.notification

/** The app's notification listener, which the system binds once the user allows it (a device part). */
class NotificationListenerService : android.service.notification.NotificationListenerService()
