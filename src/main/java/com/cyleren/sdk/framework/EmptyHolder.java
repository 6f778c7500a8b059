/*
 * Declares a final, empty class with no fields, methods or behavior.
 */
package com.cyleren.sdk.framework;

public final class EmptyHolder {}
