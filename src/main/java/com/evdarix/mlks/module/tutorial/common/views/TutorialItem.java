/*
 * Immutable value read by TutorialItemView to choose between an icon and a numbered badge for one
 * tutorial line.
 */
package com.evdarix.mlks.module.tutorial.common.views;

/**
 * A line of a tutorial page: a text led either by a gesture drawable or by a hint number that the
 * page's preview also shows.
 */
public class TutorialItem {
    /**
     * Meaning depends on gesture: a drawable resource id shown as an image, or the number printed
     * in the badge.
     */
    private final int value;
    private final String text;
    private final boolean gesture;

    /**
     * @param value A drawable id when gesture is true, else a hint number
     */
    public TutorialItem(int value, String text, boolean gesture) {
        this.value = value;
        this.text = text;
        this.gesture = gesture;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public boolean isGesture() {
        return gesture;
    }
}
