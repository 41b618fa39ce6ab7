// A script with a user interface: its "main" activity shows a text, and logs when it resumes.
// Run with -Dui=true.
function main() {}
main.__onCreate = function (savedInstanceState) {
    var activity = $lormerex.applicationGlobals.topActivity();
    activity.super_onCreate(savedInstanceState);
    var text = new Packages.android.widget.TextView(activity);
    text.setText("Hello from the script's activity");
    activity.setContentView(text);
};
main.__onResume = function () {
    $lormerex.applicationGlobals.topActivity().super_onResume();
    console.info("the activity resumed");
};
ui.onLoaded("main", main);
// The activity's script runs as long as the activity may call it.
var keepAlive = setInterval(function () {}, 1000);
