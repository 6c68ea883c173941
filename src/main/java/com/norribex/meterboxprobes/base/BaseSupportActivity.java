package com.norribex.meterboxprobes.base;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the screen that hosts the live pages: starts them through Fragmentation.
 */
public class BaseSupportActivity extends SupportActivity {
}
