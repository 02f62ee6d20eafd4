package com.dradeno.groovo.utils;

/**
 * Groovo wrapper of logger: the app logs through the engine's logger.
 */
public class Log extends android.groovo.videoeditor.utils.Log {
}
