package com.obvovan.ptouch.sdk;

/**
 * Options of a template print handed to the native side.
 */
public class JNITemplatePrintOption {
}
