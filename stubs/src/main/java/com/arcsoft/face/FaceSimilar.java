// Stand-in for the ArcSoft face engine's FaceSimilar: how alike two features are.
package com.arcsoft.face;

public class FaceSimilar {
    private float score;

    public float getScore() { return score; }
}
