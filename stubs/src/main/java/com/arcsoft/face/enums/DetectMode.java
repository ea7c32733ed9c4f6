// Stand-in for the ArcSoft face engine's detect modes (the engine is licence-activated and not served).
package com.arcsoft.face.enums;

public enum DetectMode { ASF_DETECT_MODE_IMAGE }
