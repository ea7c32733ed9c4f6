// Stand-in for the ArcSoft face engine's result codes.
package com.arcsoft.face;

public final class ErrorInfo {
    public static final int MOK = 0;
    /** The engine was asked to work without having been initialised. */
    public static final int MERR_BAD_STATE = 5;
    /** The licence server refused the activation. */
    public static final int MERR_ASF_ACTIVATION_FAIL = 90113;
    /** The engine can't start: this device was never activated. */
    public static final int MERR_ASF_NOT_ACTIVATED = 90115;

    private ErrorInfo() { }
}
