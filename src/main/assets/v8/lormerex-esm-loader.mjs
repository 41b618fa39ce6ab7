// Node.js's loader hook for ES modules: resolves each module as Node.js itself does.
export async function resolve(specifier, context, nextResolve) {
    return nextResolve(specifier, context);
}
