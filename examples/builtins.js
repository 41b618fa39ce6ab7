// Uses the app's built-in objects: a datastore with and without a password, a toast, the running
// engines, and a broadcast receiver.
var plain = datastore("plain");
plain.setSync("greeting", "hello");
console.log("plain:", plain.getSync("greeting"), plain.containsSync("greeting"));
plain.removeSync("greeting");
console.log("after remove:", plain.containsSync("greeting"));

var secret = datastore("secret", "0123456789abcdef");
var op = $lormerex.datastoreManager;
secret.commitSync([op.newOp(0, "a", "1"), op.newOp(0, "b", "2"), op.newOp(1, "a", null)]);
console.log("secret:", secret.getSync("a"), secret.getSync("b"));

toast("Hello from a script");
console.log("engines running:", $lormerex.engineService.getRunningEngines().size());

var context = $lormerex.androidContext;
var receiver = new org.lormerex.autojspro.v8.api.app.BroadcastReceiver(
    new com.pridavo.lormerex.core.content.BroadcastReceiverInterface({
        onReceive: function (ctx, intent) {
            console.log("received", intent.getStringExtra("text"));
            context.unregisterReceiver(receiver);
            clearInterval(keepAlive);
        }
    }));
context.registerReceiver(receiver, new Packages.android.content.IntentFilter("examples.BUILTINS"), 4);
context.sendBroadcast(new Packages.android.content.Intent("examples.BUILTINS").putExtra("text", "a broadcast"));
var keepAlive = setInterval(function () {}, 100);
