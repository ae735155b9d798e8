/*
 * Event holding a single letter string, stored as given.
 */
package com.zentaFen.feature.place.event;

public class ScrollToLetterEvent {
    public String letter;

    public ScrollToLetterEvent(String letter) {
        this.letter = letter;
    }
}
