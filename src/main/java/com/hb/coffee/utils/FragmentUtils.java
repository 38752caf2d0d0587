package com.hb.coffee.utils;

/**
 * Shared flag read by fragments in onCreateAnimation: while it is true they return a zero-length
 * animation, so popping the back stack shows no transitions.
 */
public class FragmentUtils {

    public static boolean sDisableFragmentAnimations = false;
}
