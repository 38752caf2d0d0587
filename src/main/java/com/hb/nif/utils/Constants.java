package com.hb.nif.utils;

/**
 * Values shared by the screens.
 */
public class Constants {

    /** Width of the screen in pixels; HomeActivity sets it when it starts. */
    public static int SCREEN_WIDTH;
}
