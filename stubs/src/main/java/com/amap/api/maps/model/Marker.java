// Stand-in for the AMap SDK's Marker: a point the map holds, with its icon, order and data.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorU, anchorV;
    private boolean clickable = true;
    private boolean visible = true;
    private float zIndex;
    private Object object;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public boolean isClickable() { return clickable; }
    public void setClickable(boolean clickable) { this.clickable = clickable; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }

    /** Draws this marker above every other one. */
    public void setToTop() {
        for (Marker m : owner) zIndex = Math.max(zIndex, m.zIndex);
        if (owner.remove(this)) owner.add(this);
    }

    public void remove() { owner.remove(this); }

    public void destroy() {
        remove();
        icon = null;
        object = null;
    }
}
