// The Java bridge's JavaScript side. Runs once in each runtime and gives the internal object, on which
// the bridge registers its Java methods; scripts reach it as $java. A Java object crosses to JS as a
// holder { value, javaClass } whose value is its registry id, and becomes a JS object made by
// _construct from its class's description.
(function () {
    var internal = {};

    function fromJava(holder) {
        return holder.javaClass == null ? holder.value : internal.__fromId(holder.value);
    }

    function slice(args) {
        return Array.prototype.slice.call(args);
    }

    // Methods and fields of an object (target null: the object itself) or of a class (target: its name).
    function defineMembers(object, info, target, isStatic) {
        (isStatic ? info.staticMethods : info.methods).forEach(function (name) {
            object[name] = function () {
                return fromJava(internal.__callMethod(target === null ? this : target, name, slice(arguments), 'sync'));
            };
        });
        (isStatic ? info.staticFields : info.fields).forEach(function (name) {
            Object.defineProperty(object, name, {
                get: function () {
                    return fromJava(internal.getField(target === null ? this : target, name));
                },
                set: function (value) {
                    internal.setField(target === null ? this : target, name, value);
                }
            });
        });
    }

    function infoOf(className) {
        var info = internal.getClassInfo(className);
        if (info == null) throw new Error('Class not found: ' + className);
        return info;
    }

    internal._construct = function (className) {
        var object = {};
        var info = infoOf(className);
        defineMembers(object, info, null, false);
        if (info.isArray) {
            object.set = function (index, value) {
                internal.__setArrayElement(this, index, value);
            };
        }
        return object;
    };

    // A class: called with arguments it constructs an object; its static members are its own.
    internal.type = function (className) {
        var type = function () {
            return internal.newObject(className, slice(arguments));
        };
        defineMembers(type, infoOf(className), className, true);
        return type;
    };

    // threadMode: 'sync' (the default), 'main', or 'coroutine', which gives a promise.
    internal.newObject = function (className, args, threadMode) {
        var result = internal.__createJavaObject(className, args || [], threadMode || 'sync');
        return typeof result === 'number' ? internal.__fromId(result) : result.then(internal.__fromId);
    };

    // Implements a Java interface with a JS object (its functions by method name) or a function.
    internal.implement = function (interfaceName, implementation) {
        return internal.newObject(interfaceName, [implementation]);
    };

    internal.classForName = function (className) {
        return fromJava(internal.__classForName(className));
    };

    internal.typeAsync = function (className) {
        return fromJava(internal.__resolveClass(className)).then(internal.type);
    };

    // 'field', 'method' or null for a path such as java.lang.Integer.MAX_VALUE, as a promise.
    internal.resolveMember = function (memberPath) {
        return fromJava(internal.__resolveMember(memberPath));
    };

    // A JS object as a Java object of its own, which Java can hand back or implement an interface with.
    internal.wrap = function (object) {
        return internal.__wrapJsObject(object, true);
    };

    // A JS value that Java code on any thread may keep; getValue() gives it back.
    internal.holder = function (value) {
        return internal.__anyThreadWrapper(value);
    };

    internal.newArray = function (className, length) {
        return internal.type('java.lang.reflect.Array').newInstance(internal.classForName(className), length);
    };

    internal.loadDex = function (path) {
        internal.__loadDex(path);
    };

    internal.loadJar = function (path) {
        internal.__loadJar(path);
    };

    // Defines a class that extends superClassName and implements the interfaces, with the named methods
    // overridden by JS; a promise of the dex file's path.
    internal.defineClass = function (className, superClassName, interfaces, methods) {
        return fromJava(internal.__defineClass(className, superClassName, interfaces || [], methods || null));
    };

    return internal;
})()
