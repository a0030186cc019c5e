console.log("sample game");
