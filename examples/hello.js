console.log("Hello from " + process.platform);
console.info("1 + 2 =", 1 + 2);
console.warn("a warning");
setTimeout(() => console.log("later"), 10);
