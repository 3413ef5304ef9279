package com.weldanor.utils;

/**
 * Product line an application variant belongs to.
 */
public enum AppSeries {
    DR_WIDGET
}
