// Stand-in for the ArcSoft face engine's GenderInfo: 0 male, 1 female.
package com.arcsoft.face;

public class GenderInfo {
    private int gender = -1;

    public int getGender() { return gender; }
}
