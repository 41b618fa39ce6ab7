/*
 * Builds a Rhino script that shows a three-button screen and wires each button to a handler that
 * moves one kept game-data folder into place for a chosen client package. An instance's id selects
 * its body: 0 runs the top-level script, and 1 to 3 run the click handlers. The top-level run sets
 * up shell defaults, declares the global finish, lays out the UI and registers three new instances
 * as click callbacks. Each handler runs du on three data folders and clears every folder whose
 * size unit is M. It records in finish each folder whose unit is G, renames the recorded folder to
 * the target path, and then launches the target package. The handlers share only finish, which
 * lives in the top-level scope and persists across clicks.
 */
package org.lormerex.autojspro.gen;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

/**
 * One class serves as both the top-level script and the three anonymous click callbacks, and the
 * id field selects the role for every overridden method.
 */
public class ServerSwitchScript extends NativeFunction implements Script {

    /**
     * The top-level body runs once, through exec or main, and creates the handler instances that
     * later clicks invoke.
     */
    private static Object runScript(ServerSwitchScript function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // This must run before any name is bound, so that top-level declarations such as finish
        // become properties of scope.
        ScriptRuntime.initScript(function, thisObj, cx, scope, false);
        Object result = Undefined.instance;
                    // The addInstructionCount calls only feed the Context's instruction counter
                    // and do not affect the result.
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // This passes {adb: true} to $shell.setDefaultOptions before any button is
                    // wired, so the setting is already in place when a handler later issues shell
                    // commands.
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "$shell"), "setDefaultOptions", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] {"adb"}, new Object[] {(Boolean.TRUE)}, null, cx, scope), cx, scope);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // This declares the global finish and gives it its start value. It is written
                    // once per script run, never per click, so a click that records no folder
                    // leaves the value from an earlier click in place.
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "finish"), "", cx, scope, "finish");
                    // The XML holds a toolbar, three notice texts and three buttons, and the
                    // button ids must match the property names read on the next three lines.
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "ui"), "layout", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObject(ScriptRuntime.name(cx, scope, "XML"), cx, scope, new Object[] {"<frame>\n        <vertical>\n            <appbar>\n                <toolbar id=\"title\" title=\"原神切服器\" />\n            </appbar>\n            <text textSize=\"18sp\" textColor=\"#000000\" margin=\"20\" textStyle=\"bold\">\n                使用前需注意：\n            </text>\n            <text textSize=\"18sp\" textColor=\"#000000\" margin=\"20\" >\n                1.本机须有你所想切换的服务器的客户端。\n            </text>\n            <text textSize=\"18sp\" textColor=\"#000000\" margin=\"20\" >\n                2.本切换器将删除掉其余的游戏数据，只保留一份完整的游戏数据，所以请确保至少有一个客户端是可以正常进入游戏的。\n            </text>\n\n            <button id=\"YuanShen\" text=\"切换到官服\" />\n            <button id=\"Bilibili\" text=\"切换到B服\" />\n            <button id=\"GenshinImpact\" text=\"切换到国际服\" />\n\n        </vertical>\n    </frame>"}), cx, scope);
                    // This passes a new handler with id 1, created with the top-level scope as its
                    // parent, so that its names resolve against the same globals.
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ui"), "YuanShen", cx, scope), "click", cx, scope), ScriptRuntime.lastStoredScriptable(cx), new ServerSwitchScript(scope, cx, 1), cx, scope);
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ui"), "Bilibili", cx, scope), "click", cx, scope), ScriptRuntime.lastStoredScriptable(cx), new ServerSwitchScript(scope, cx, 2), cx, scope);
                    // The script's result is whatever the third click registration returns, and
                    // not a value the script builds itself.
                    result = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "ui"), "GenshinImpact", cx, scope), "click", cx, scope), ScriptRuntime.lastStoredScriptable(cx), new ServerSwitchScript(scope, cx, 3), cx, scope);
                    ScriptRuntime.addInstructionCount(cx, 266);
        return result;
    }

    /**
     * Runs when the first button is clicked. Every name it uses, including shell, launch, toast
     * and finish, is looked up in the parent scope and not in the scope argument.
     */
    private static Object onYuanShenClick(ServerSwitchScript function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // Because the handler uses the parent scope, a write to finish here updates the global
        // that the top-level script declared.
        Scriptable _parentScope = function.getParentScope();
        Object result = Undefined.instance;
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // GF holds the result property of the du output for the first data folder. The
                    // rest of the handler reads only the one character that sizeUnitIndex picks
                    // from it.
                    Object GF = ScriptRuntime.getObjectProp(OptRuntime.callName(new Object[] {"du -sh /sdcard/Android/data/com.miHoYo.Yuanshen"}, "shell", cx, _parentScope), "result", cx, _parentScope);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    Object BF = ScriptRuntime.getObjectProp(OptRuntime.callName(new Object[] {"du -sh /sdcard/Android/data/com.miHoYo.ys.bilibili"}, "shell", cx, _parentScope), "result", cx, _parentScope);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    Object GJ = ScriptRuntime.getObjectProp(OptRuntime.callName(new Object[] {"du -sh /sdcard/Android/data/com.miHoYo.GenshinImpact"}, "shell", cx, _parentScope), "result", cx, _parentScope);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 113);
                    // The character after the digits and point of du's output is the size unit: "M" data is cleared, "G" data is kept as the one to rename
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(GF, sizeUnitIndex(GF), cx), "M")) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        // The pm clear call runs before the folder is removed. A folder is removed
                        // only when its unit is M, so smaller units such as K never trigger it.
                        OptRuntime.callName(new Object[] {"pm clear com.miHoYo.Yuanshen"}, "shell", cx, _parentScope);
                        OptRuntime.callName(new Object[] {"rm /sdcard/Android/data/com.miHoYo.Yuanshen -r"}, "shell", cx, _parentScope);
                        ScriptRuntime.addInstructionCount(cx, 178);
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 5);
                    // A folder is tested for M before G, and the unit character is a single
                    // letter, so no folder is both cleared and recorded.
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(GF, sizeUnitIndex(GF), cx), "G")) {
                        // If several folders report G, the last one in the order GF, BF, GJ wins.
                        // For example, with GF at 1.2G and GJ at 3.4G, finish ends up naming the
                        // GJ folder's package.
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, _parentScope, "finish"), "com.miHoYo.Yuanshen", cx, _parentScope, "finish");
                        ScriptRuntime.addInstructionCount(cx, 47);
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 5);
                    // For BF the steps are the same as for GF, and only the package name in each
                    // command differs.
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(BF, sizeUnitIndex(BF), cx), "M")) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        OptRuntime.callName(new Object[] {"pm clear com.miHoYo.ys.bilibili"}, "shell", cx, _parentScope);
                        OptRuntime.callName(new Object[] {"rm /sdcard/Android/data/com.miHoYo.ys.bilibili -r"}, "shell", cx, _parentScope);
                        ScriptRuntime.addInstructionCount(cx, 69);
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 5);
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(BF, sizeUnitIndex(BF), cx), "G")) {
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, _parentScope, "finish"), "com.miHoYo.ys.bilibili", cx, _parentScope, "finish");
                        ScriptRuntime.addInstructionCount(cx, 47);
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 5);
                    // This is the last folder checked, so its G branch can override any package
                    // that the GF or BF steps recorded.
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(GJ, sizeUnitIndex(GJ), cx), "M")) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        OptRuntime.callName(new Object[] {"pm clear com.miHoYo.GenshinImpact"}, "shell", cx, _parentScope);
                        OptRuntime.callName(new Object[] {"rm /sdcard/Android/data/com.miHoYo.GenshinImpact -r"}, "shell", cx, _parentScope);
                        ScriptRuntime.addInstructionCount(cx, 69);
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 5);
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(GJ, sizeUnitIndex(GJ), cx), "G")) {
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, _parentScope, "finish"), "com.miHoYo.GenshinImpact", cx, _parentScope, "finish");
                        ScriptRuntime.addInstructionCount(cx, 47);
                    }
                    // The rename runs only when finish is truthy, which means either a G folder
                    // was found now or an earlier click left a package name behind.
                    if(ScriptRuntime.toBoolean(ScriptRuntime.name(cx, _parentScope, "finish"))) {
                        // This builds "rename /sdcard/Android/data/<finish>
                        // /sdcard/Android/data/<target>". For example, with GF at 120M and GJ at
                        // 15G, GF is cleared and removed, and then the GJ folder is renamed to the
                        // first package's path.
                        OptRuntime.callName(new Object[] {ScriptRuntime.add(ScriptRuntime.add("rename /sdcard/Android/data/", ScriptRuntime.name(cx, _parentScope, "finish"), cx), " /sdcard/Android/data/com.miHoYo.Yuanshen", cx)}, "shell", cx, _parentScope);
                    }
                    // The target package is launched whether or not a rename took place, and the
                    // toast confirms the switch.
                    OptRuntime.callName(new Object[] {"com.miHoYo.Yuanshen"}, "launch", cx, _parentScope);
                    OptRuntime.callName(new Object[] {"已切换到官服"}, "toast", cx, _parentScope);
                    result = Undefined.instance;
                    ScriptRuntime.addInstructionCount(cx, 71);
        return result;
    }

    /**
     * This matches the first handler step for step, except that the rename target, the launched
     * package and the toast text belong to the second package.
     */
    private static Object onBilibiliClick(ServerSwitchScript function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        Scriptable _parentScope = function.getParentScope();
        Object result = Undefined.instance;
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // The same three du probes are taken in the same order as in the first
                    // handler, so the rules for clearing and recording folders are identical.
                    Object GF = ScriptRuntime.getObjectProp(OptRuntime.callName(new Object[] {"du -sh /sdcard/Android/data/com.miHoYo.Yuanshen"}, "shell", cx, _parentScope), "result", cx, _parentScope);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    Object BF = ScriptRuntime.getObjectProp(OptRuntime.callName(new Object[] {"du -sh /sdcard/Android/data/com.miHoYo.ys.bilibili"}, "shell", cx, _parentScope), "result", cx, _parentScope);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    Object GJ = ScriptRuntime.getObjectProp(OptRuntime.callName(new Object[] {"du -sh /sdcard/Android/data/com.miHoYo.GenshinImpact"}, "shell", cx, _parentScope), "result", cx, _parentScope);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 113);
                    // The character after the digits and point of du's output is the size unit: "M" data is cleared, "G" data is kept as the one to rename
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(GF, sizeUnitIndex(GF), cx), "M")) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        OptRuntime.callName(new Object[] {"pm clear com.miHoYo.Yuanshen"}, "shell", cx, _parentScope);
                        OptRuntime.callName(new Object[] {"rm /sdcard/Android/data/com.miHoYo.Yuanshen -r"}, "shell", cx, _parentScope);
                        ScriptRuntime.addInstructionCount(cx, 178);
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 5);
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(GF, sizeUnitIndex(GF), cx), "G")) {
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, _parentScope, "finish"), "com.miHoYo.Yuanshen", cx, _parentScope, "finish");
                        ScriptRuntime.addInstructionCount(cx, 47);
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 5);
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(BF, sizeUnitIndex(BF), cx), "M")) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        OptRuntime.callName(new Object[] {"pm clear com.miHoYo.ys.bilibili"}, "shell", cx, _parentScope);
                        OptRuntime.callName(new Object[] {"rm /sdcard/Android/data/com.miHoYo.ys.bilibili -r"}, "shell", cx, _parentScope);
                        ScriptRuntime.addInstructionCount(cx, 69);
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 5);
                    // When BF itself is the G folder and no later folder reports G, the rename
                    // command names the same path twice.
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(BF, sizeUnitIndex(BF), cx), "G")) {
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, _parentScope, "finish"), "com.miHoYo.ys.bilibili", cx, _parentScope, "finish");
                        ScriptRuntime.addInstructionCount(cx, 47);
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 5);
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(GJ, sizeUnitIndex(GJ), cx), "M")) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        OptRuntime.callName(new Object[] {"pm clear com.miHoYo.GenshinImpact"}, "shell", cx, _parentScope);
                        OptRuntime.callName(new Object[] {"rm /sdcard/Android/data/com.miHoYo.GenshinImpact -r"}, "shell", cx, _parentScope);
                        ScriptRuntime.addInstructionCount(cx, 69);
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 5);
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(GJ, sizeUnitIndex(GJ), cx), "G")) {
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, _parentScope, "finish"), "com.miHoYo.GenshinImpact", cx, _parentScope, "finish");
                        ScriptRuntime.addInstructionCount(cx, 47);
                    }
                    if(ScriptRuntime.toBoolean(ScriptRuntime.name(cx, _parentScope, "finish"))) {
                        // The target here is the second package's folder, so whichever folder was
                        // kept ends up under that path.
                        OptRuntime.callName(new Object[] {ScriptRuntime.add(ScriptRuntime.add("rename /sdcard/Android/data/", ScriptRuntime.name(cx, _parentScope, "finish"), cx), " /sdcard/Android/data/com.miHoYo.ys.bilibili", cx)}, "shell", cx, _parentScope);
                    }
                    OptRuntime.callName(new Object[] {"com.miHoYo.ys.bilibili"}, "launch", cx, _parentScope);
                    OptRuntime.callName(new Object[] {"已切换到B服"}, "toast", cx, _parentScope);
                    result = Undefined.instance;
                    ScriptRuntime.addInstructionCount(cx, 73);
        return result;
    }

    /**
     * This also matches the first handler step for step, except that the rename target, the launch
     * and the toast belong to the third package.
     */
    private static Object onGenshinImpactClick(ServerSwitchScript function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        Scriptable _parentScope = function.getParentScope();
        Object result = Undefined.instance;
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    Object GF = ScriptRuntime.getObjectProp(OptRuntime.callName(new Object[] {"du -sh /sdcard/Android/data/com.miHoYo.Yuanshen"}, "shell", cx, _parentScope), "result", cx, _parentScope);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    Object BF = ScriptRuntime.getObjectProp(OptRuntime.callName(new Object[] {"du -sh /sdcard/Android/data/com.miHoYo.ys.bilibili"}, "shell", cx, _parentScope), "result", cx, _parentScope);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    // GJ is probed last, but it is the third package's own folder, which this
                    // handler renames into.
                    Object GJ = ScriptRuntime.getObjectProp(OptRuntime.callName(new Object[] {"du -sh /sdcard/Android/data/com.miHoYo.GenshinImpact"}, "shell", cx, _parentScope), "result", cx, _parentScope);
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 113);
                    // The character after the digits and point of du's output is the size unit: "M" data is cleared, "G" data is kept as the one to rename
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(GF, sizeUnitIndex(GF), cx), "M")) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        OptRuntime.callName(new Object[] {"pm clear com.miHoYo.Yuanshen"}, "shell", cx, _parentScope);
                        OptRuntime.callName(new Object[] {"rm /sdcard/Android/data/com.miHoYo.Yuanshen -r"}, "shell", cx, _parentScope);
                        ScriptRuntime.addInstructionCount(cx, 178);
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 5);
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(GF, sizeUnitIndex(GF), cx), "G")) {
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, _parentScope, "finish"), "com.miHoYo.Yuanshen", cx, _parentScope, "finish");
                        ScriptRuntime.addInstructionCount(cx, 47);
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 5);
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(BF, sizeUnitIndex(BF), cx), "M")) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        OptRuntime.callName(new Object[] {"pm clear com.miHoYo.ys.bilibili"}, "shell", cx, _parentScope);
                        OptRuntime.callName(new Object[] {"rm /sdcard/Android/data/com.miHoYo.ys.bilibili -r"}, "shell", cx, _parentScope);
                        ScriptRuntime.addInstructionCount(cx, 69);
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 5);
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(BF, sizeUnitIndex(BF), cx), "G")) {
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, _parentScope, "finish"), "com.miHoYo.ys.bilibili", cx, _parentScope, "finish");
                        ScriptRuntime.addInstructionCount(cx, 47);
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 5);
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(GJ, sizeUnitIndex(GJ), cx), "M")) {
                        ScriptRuntime.addInstructionCount(cx, 1);
                        OptRuntime.callName(new Object[] {"pm clear com.miHoYo.GenshinImpact"}, "shell", cx, _parentScope);
                        OptRuntime.callName(new Object[] {"rm /sdcard/Android/data/com.miHoYo.GenshinImpact -r"}, "shell", cx, _parentScope);
                        ScriptRuntime.addInstructionCount(cx, 69);
                    }
                    ScriptRuntime.addInstructionCount(cx, 1);
                    ScriptRuntime.addInstructionCount(cx, 5);
                    // A G result here always overrides earlier choices, so if the third package's
                    // own folder is large, finish names it regardless of the other two.
                    if(ScriptRuntime.eq(ScriptRuntime.getObjectIndex(GJ, sizeUnitIndex(GJ), cx), "G")) {
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, _parentScope, "finish"), "com.miHoYo.GenshinImpact", cx, _parentScope, "finish");
                        ScriptRuntime.addInstructionCount(cx, 47);
                    }
                    if(ScriptRuntime.toBoolean(ScriptRuntime.name(cx, _parentScope, "finish"))) {
                        // The rename target is the third package's folder path, and the source is
                        // whichever package finish holds.
                        OptRuntime.callName(new Object[] {ScriptRuntime.add(ScriptRuntime.add("rename /sdcard/Android/data/", ScriptRuntime.name(cx, _parentScope, "finish"), cx), " /sdcard/Android/data/com.miHoYo.GenshinImpact", cx)}, "shell", cx, _parentScope);
                    }
                    OptRuntime.callName(new Object[] {"com.miHoYo.GenshinImpact"}, "launch", cx, _parentScope);
                    OptRuntime.callName(new Object[] {"已切换到国际服"}, "toast", cx, _parentScope);
                    result = Undefined.instance;
                    ScriptRuntime.addInstructionCount(cx, 73);
        return result;
    }

    // du -sh prints the size ("5.1M", "144M", "1.2G"), a tab and the folder: the unit follows the size's digits and point
    private static double sizeUnitIndex(Object duOutput) {
        // A non-string result is converted with JavaScript string rules first, so an output object
        // is scanned through its string form.
        String size = ScriptRuntime.toString(duOutput);
        int index = 0;
        // The scan stops at the first character that is neither a digit nor a point, or at the end
        // of the string. For "144M" followed by a tab and a path it stops at 3, and for "5.1M" it
        // also stops at 3.
        while (index < size.length() && (Character.isDigit(size.charAt(index)) || size.charAt(index) == '.')) {
            index++;
        }
        // On an empty output this returns 0. Indexing past the end of a string then yields
        // undefined, which matches neither "M" nor "G", so that folder is left alone.
        return index;
    }

    /**
     * This no-argument form creates the top-level script with id 0, as used by main and by any
     * host that executes the class directly.
     */
    public ServerSwitchScript() {
        this.id = 0;
    }

    /**
     * Each handler instance is built through this constructor with id 1 to 3, and the scope given
     * here becomes its parent scope.
     */
    public ServerSwitchScript(Scriptable scope, Context cx, int id) {
        this.id = id;
        // Any id other than 2 or 3 falls through to init1, and all three init methods run the same
        // initScriptFunction.
        switch (id) {
            case 2:
                init2(cx, scope);
                break;
            case 3:
                init3(cx, scope);
                break;
            default:
                init1(cx, scope);
                break;
        }
    }

    private final void init1(Context cx, Scriptable scope) {
        // initScriptFunction sets the parent scope and the function prototype from scope, and
        // getParentScope in the handlers depends on this.
        initScriptFunction(cx, scope);
    }

    private final void init2(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    private final void init3(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

    /**
     * Runs the top-level script through OptRuntime.main, which supplies its own Context and global
     * scope for the given arguments.
     */
    public static void main(String[] args) {
        OptRuntime.main(new ServerSwitchScript(), args);
    }

    @Override
    public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        if(!ScriptRuntime.hasTopCall(cx)) {
            return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args, false);
        }
        // Dispatch on id: 1 to 3 select the click bodies, and anything else, including 0, runs the
        // top-level script.
        switch (id) {
            case 1:
                return onYuanShenClick(this, cx, scope, thisObj, args);
            case 2:
                return onBilibiliClick(this, cx, scope, thisObj, args);
            case 3:
                return onGenshinImpactClick(this, cx, scope, thisObj, args);
            default:
                return runScript(this, cx, scope, thisObj, args);
        }
    }

    @Override
    public final Object exec(Context cx, Scriptable scope) {
        // The top-level script runs with scope as its this object and no arguments.
        Object result = call(cx, scope, scope, null);
        // Microtasks are drained only after the whole script body has finished, so any queued jobs
        // run before exec returns.
        cx.processMicrotasks();
        return result;
    }

    @Override
    public String getFunctionName() {
        // Every instance reports the empty name, because both the script and the click callbacks
        // are anonymous.
        switch (id) {
            default:
                return "";
        }
    }

    @Override
    public int getLanguageVersion() {
        // 200 is the value of Context.VERSION_ES6, so every body is declared as ES6-level code.
        return 200;
    }

    @Override
    public int getParamAndVarCount() {
        // Each handler has three locals, GF, BF and GJ, while the top-level script has the single
        // variable finish.
        switch (id) {
            case 1:
            case 2:
            case 3:
                return 3;
            default:
                break;
        }
        return 1;
    }

    @Override
    public int getParamCount() {
        // No body declares parameters, so the click handlers ignore any arguments they are passed.
        switch (id) {
            default:
                return 0;
        }
    }

    @Override
    public boolean getParamOrVarConst(int index) {
        // Every inner switch breaks out of its own block and control falls through to the final
        // return, so each name is reported as not const.
        switch (id) {
            case 1:
                switch (index) {
                    default:
                        break;
                }
            case 2:
                switch (index) {
                    default:
                        break;
                }
            case 3:
                switch (index) {
                    default:
                        break;
                }
            default:
                break;
        }
        return false;
    }

    @Override
    public String getParamOrVarName(int index) {
        // For ids 1 to 3, index 1 maps to BF, index 2 to GJ and any other index to GF. Every other
        // id reports finish for all indexes.
        switch (id) {
            case 1:
                switch (index) {
                    case 1:
                        return "BF";
                    case 2:
                        return "GJ";
                    default:
                        break;
                }
                return "GF";
            case 2:
                switch (index) {
                    case 1:
                        return "BF";
                    case 2:
                        return "GJ";
                    default:
                        break;
                }
                return "GF";
            case 3:
                switch (index) {
                    case 1:
                        return "BF";
                    case 2:
                        return "GJ";
                    default:
                        break;
                }
                return "GF";
            default:
                break;
        }
        return "finish";
    }

    @Override
    protected boolean isGeneratorFunction() {
        // No body is a generator, whatever the id.
        switch (id) {
            default:
                return false;
        }
    }

    /**
     * The id is fixed at construction. It is 0 for the top-level script and 1 to 3 for the
     * handlers, and every overridden method branches on it.
     */
    private int id;
}
