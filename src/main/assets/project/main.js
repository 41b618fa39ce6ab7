console.log("YuanShen started");
