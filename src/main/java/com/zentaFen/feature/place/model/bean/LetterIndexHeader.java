/*
 * Wraps a list of index letters; the constructor stores the given list reference without copying
 * it.
 */
package com.zentaFen.feature.place.model.bean;

import java.io.Serializable;
import java.util.List;

public class LetterIndexHeader implements Serializable {

    public LetterIndexHeader(List<String> letters) {
        this.letters = letters;
    }

    public List<String> letters;
}
