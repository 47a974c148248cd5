package com.alsato.boost.gameboost.model;

/**
 * Posted when a game is removed.
 */
public class NewGameRemoveEvent {
}
