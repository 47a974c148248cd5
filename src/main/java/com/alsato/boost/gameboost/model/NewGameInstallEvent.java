package com.alsato.boost.gameboost.model;

/**
 * Posted when a game is installed.
 */
public class NewGameInstallEvent {
}
