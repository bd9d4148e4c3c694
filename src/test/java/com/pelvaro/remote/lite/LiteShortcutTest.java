package com.pelvaro.remote.lite;

import com.pelvaro.remote.ShortcutTest;

/** ShortcutTest, in the lite app. */
public class LiteShortcutTest extends ShortcutTest {
}
