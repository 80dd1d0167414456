package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's ViewPortHandler (the library is not served here): only a type
 * handed to value formatters.
 */
public class ViewPortHandler {
}
