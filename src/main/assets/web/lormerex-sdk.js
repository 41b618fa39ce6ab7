// Lets a web page raise events to the script that shows it: $lormerex.emit(name, ...args) returns
// the script's result of a sync event.
window.$lormerex = {
    emit: function (name) {
        var result = __lormerex.emit(name, JSON.stringify(Array.prototype.slice.call(arguments, 1)));
        return result == null ? null : JSON.parse(result);
    }
};
