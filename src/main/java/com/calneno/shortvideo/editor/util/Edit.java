/*
 * Declares listener contracts for cut range edits and repeat range edits, each with start, end and
 * range-changed callbacks.
 */
package com.calneno.shortvideo.editor.util;

public class Edit {

    public interface OnCutChangeListener {

        public void onCutStart();

        public void onCutEnd();

        public void onCutChanged(long start, long end, int startOrEnd);

    }

    public interface OnRepeatChangeListener {

        public void onRepeatStart();

        public void onRepeatEnd();

        public void onRepeatChanged(long start, long end);

    }

}
