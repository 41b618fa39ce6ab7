// The app's built-in objects for scripts. Runs once in each runtime, before the main script, with
// the runtime's built-in objects; returns the host object whose emit the app calls with an event
// and its arguments as JSON.
(function (builtIns) {
    var global = this;
    var listeners = {};
    global.$lormerex = builtIns;
    global.events = {
        on: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        }
    };
    // A script's activity (registered as "main" to be the first) and its floating windows.
    global.ui = {
        onLoaded: function (activityName, callback) {
            builtIns.ui.onLoaded(activityName, __v8handle(callback));
        },
        addFloatyWindow: function (window) {
            builtIns.ui.addFloatyWindow(window);
        }
    };
    global.toast = function (text, duration) {
        builtIns.applicationGlobals.toast(String(text), duration || 0);
    };
    // The password's UTF-8 bytes are the AES key: 16, 24 or 32 of them.
    global.datastore = function (name, password) {
        var key = password == null ? null : new java.lang.String(password).getBytes("UTF-8");
        return builtIns.datastoreManager.createDatastore(name, key);
    };
    return {
        emit: function (event) {
            var args = Array.prototype.slice.call(arguments, 1).map(function (json) {
                return JSON.parse(json);
            });
            (listeners[event] || []).forEach(function (listener) {
                listener.apply(null, args);
            });
        }
    };
})
