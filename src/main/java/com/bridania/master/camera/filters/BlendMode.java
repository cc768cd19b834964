/*
 * Maps integer blend-mode ids to enum constants. Each constant carries an explicit id, and the ids
 * are not contiguous. getBlendMode compares the given id with each constant in declaration order
 * and returns null for any id not listed, which Filter treats as an unusable blender.
 */
package com.bridania.master.camera.filters;

public enum  BlendMode {
    Divide(-999),
    Normal(1),
    Multiply(2),
    Screen(3),
    Overlay(4),
    Darken(5),
    Lighten(6),
    ColorDodge(7),
    Hue(13),
    Color(15);

    public static final String simpleName = BlendMode.class.getSimpleName();

    public int id;

    BlendMode(int id) {
        this.id = id;
    }

    /**
     * Only the ten listed ids resolve. For example, 13 returns Hue, while 8 through 12, 14, or any
     * other unlisted value returns null.
     */
    public static BlendMode getBlendMode(int blendModeId) {
        // Modes are matched on their stored id, not on their ordinal.
        if (blendModeId == Divide.id) {
            return Divide;
        }
        if (blendModeId == Normal.id) {
            return Normal;
        }
        if (blendModeId == Multiply.id) {
            return Multiply;
        }
        if (blendModeId == Screen.id) {
            return Screen;
        }
        if (blendModeId == Overlay.id) {
            return Overlay;
        }
        if (blendModeId == Darken.id) {
            return Darken;
        }
        if (blendModeId == Lighten.id) {
            return Lighten;
        }
        if (blendModeId == ColorDodge.id) {
            return ColorDodge;
        }
        if (blendModeId == Hue.id) {
            return Hue;
        }
        if (blendModeId == Color.id) {
            return Color;
        }
        return null;
    }
}
