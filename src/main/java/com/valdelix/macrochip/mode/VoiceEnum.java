/*
 * Lists seven movement commands, from forward and backward through stop.
 */
package com.valdelix.macrochip.mode;

public enum VoiceEnum {
    FOR_WARD,
    BACK_WARD,
    LEFT,
    RIGHT,
    FLY,
    DOWN,
    STOP
}
