/*
 * Turns a centre point, a radius and an angle in degrees into a Cartesian point, and keeps the
 * result in two fields that getX and getY read back. A set call must come before the getters, or
 * both return 0. The two set methods have identical bodies, so either gives the same point.
 */
package com.pridevio.common;

/**
 * 计算极坐标的点
 */
public class PolarPointCalculator {
    /**
     * Both stay 0 until a set method runs, and each set call overwrites both fields.
     */
    private float x = 0, y = 0;

    //deg 值以°为单位
    public void setPolarPoint(float x0, float y0, float r, float deg) {
        float rad = (float) (deg * Math.PI / 180);
        // Each quadrant folds the angle back to its offset from the nearest horizontal axis and
        // then fixes the signs. For example, x0=0, y0=0, r=10, deg=150 uses 30°, giving x =
        // -10*cos30 ≈ -8.66 and y = 10*sin30 = 5.
        if (deg < 90) {
            this.x = x0 + r * (float) Math.cos(rad);
            this.y = y0 + r * (float) Math.sin(rad);
        } else if (deg == 90) {
            this.x = x0;
            this.y = y0 + r;
        } else if (deg > 90 && deg < 180) {
            rad = (float) ((180 - deg) * Math.PI / 180);
            this.x = x0 - r * (float) Math.cos(rad);
            this.y = y0 + r * (float) Math.sin(rad);
        } else if (deg == 180) {
            this.x = x0 - r;
            this.y = y0;
        } else if (deg > 180 && deg < 270) {
            rad = (float) ((deg - 180) * Math.PI / 180);
            this.x = x0 - r * (float) Math.cos(rad);
            this.y = y0 - r * (float) Math.sin(rad);
        } else if (deg == 270) {
            this.x = x0;
            this.y = y0 - r;
        } else {
            rad = (float) ((360 - deg) * Math.PI / 180);
            this.x = x0 + r * (float) Math.cos(rad);
            this.y = y0 - r * (float) Math.sin(rad);
        }
    }

    public void setPolarPointAlt(float x0,float y0, float r, float deg){
        float rad = (float) (deg * Math.PI / 180);
        // The branching matches setPolarPoint exactly. A negative deg lands in this first branch,
        // where cos and sin handle it directly.
        if (deg < 90) {
            this.x = x0 + r * (float) Math.cos(rad);
            this.y = y0 + r * (float) Math.sin(rad);
        } else if (deg == 90) {
            this.x = x0;
            this.y = y0 + r;
        } else if (deg > 90 && deg < 180) {
            rad = (float) ((180 - deg) * Math.PI / 180);
            this.x = x0 - r * (float) Math.cos(rad);
            this.y = y0 + r * (float) Math.sin(rad);
        } else if (deg == 180) {
            this.x = x0 - r;
            this.y = y0;
        } else if (deg > 180 && deg < 270) {
            rad = (float) ((deg - 180) * Math.PI / 180);
            this.x = x0 - r * (float) Math.cos(rad);
            this.y = y0 - r * (float) Math.sin(rad);
        } else if (deg == 270) {
            this.x = x0;
            this.y = y0 - r;
        } else {
            rad = (float) ((360 - deg) * Math.PI / 180);
            this.x = x0 + r * (float) Math.cos(rad);
            this.y = y0 - r * (float) Math.sin(rad);
        }
    }
    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

}
