/*
 * Enumerates three progress indicator styles: wheel, pie and indeterminate.
 */
package com.manuelpeinado.refreshactionitem;

public enum ProgressIndicatorType {
    WHEEL,
    PIE,
    INDETERMINATE
}
