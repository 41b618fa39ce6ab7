// The Java bridge ($java): Java objects, fields, an interface implemented by JS, a class's description.
var ArrayList = $java.type("java.util.ArrayList");
var list = ArrayList();
list.add("a");
list.add("b");
list.add("c");
console.log("list size:", list.size(), "first:", list.get(0));
console.log("Integer.MAX_VALUE:", $java.type("java.lang.Integer").MAX_VALUE);
var ran = false;
var runnable = $java.implement("java.lang.Runnable", { run: function () { ran = true; } });
$java.newObject("java.lang.Thread", [runnable]).run();
console.log("runnable ran from Java:", ran);
var info = $java.getClassInfo("java.util.ArrayList");
console.log("ArrayList extends", info.superclass + ";", "isArray:", info.isArray + ";",
    "has size():", info.methods.indexOf("size") >= 0);
