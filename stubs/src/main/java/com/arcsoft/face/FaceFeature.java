// Stand-in for the ArcSoft face engine's FaceFeature: the features it would read from a face (the stand-in
// engine reads none).
package com.arcsoft.face;

public class FaceFeature { }
