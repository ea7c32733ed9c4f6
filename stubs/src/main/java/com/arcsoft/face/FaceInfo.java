// Stand-in for the ArcSoft face engine's FaceInfo: a face found in a picture (the stand-in engine finds none).
package com.arcsoft.face;

public class FaceInfo { }
