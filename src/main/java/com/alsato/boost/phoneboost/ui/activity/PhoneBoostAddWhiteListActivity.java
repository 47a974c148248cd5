package com.alsato.boost.phoneboost.ui.activity;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class PhoneBoostAddWhiteListActivity {
}
