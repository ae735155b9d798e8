/*
 * Has no fields, so only the type of an instance carries meaning.
 */
package com.zentaFen.model;

public class InputCommunityCancelEvent {


    public InputCommunityCancelEvent() {
    }
}
