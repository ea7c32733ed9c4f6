// Stand-in for the ArcSoft face engine's FaceFeature (the stand-in engine reads none).
package com.arcsoft.face;

public class FaceFeature { }
