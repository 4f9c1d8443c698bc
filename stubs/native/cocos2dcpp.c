/* Stand-in for the game's native library libcocos2dcpp (the cocos2d-x engine and game), which BelnoLin loads: empty. */
