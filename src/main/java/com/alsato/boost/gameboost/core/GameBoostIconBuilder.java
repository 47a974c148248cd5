package com.alsato.boost.gameboost.core;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class GameBoostIconBuilder {
}
