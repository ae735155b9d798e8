/*
 * Edit text that stores tags as literal markup strings covered by TagSpan, with the plain text
 * between tags forming each tag's body. insertTagSpan writes a span's markup at the cursor on its
 * own line. installSelectionHandlers hooks the XEditText context-menu and selection callbacks so
 * that select-all and the selection stay out of the markup. getContentWithTag splits the text back
 * into Tag objects in document order, and length and LengthFilter leave out the open and close
 * markers so a maximum length applies to what the user sees.
 */
package com.zentaFen.view.tag;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.zentaFen.view.XEditText;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class TagEditText extends XEditText {

    public TagEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagEditText(Context context) {
        super(context);
    }

    /**
     * tagSpan.tagString must already be set, normally through setContent. Example: text "ab" with
     * the cursor at 2 and a tagString of length 12 gets "\n" at 2, start becomes 3, and the span
     * covers 3..15.
     */
    public void insertTagSpan(@NonNull TagSpan tagSpan) {
        final String tagString = tagSpan.tagString;
        final int length = tagString.length();

        int start = 0;
        final Editable text = getText();
        if (!TextUtils.isEmpty(text)) {
            final int len = text.length();
            // Only the selection start is used, so selected text is not replaced; with no
            // selection the tag is appended at the end.
            start = getSelectionStart();
            int end = getSelectionEnd();
            if (start == -1 || end == -1) {
                start = len;
            }
            // a tag always starts on its own line
            if (start > 0 && text.charAt(start - 1) != '\n') {
                text.insert(start, "\n");
                // start moves past the new line break only if the insert really grew the text,
                // since input filters can reject it.
                if (len < text.length()) {
                    start += 1;
                }
            }
            text.insert(start, tagString);
        } else {
            setText(tagString);
        }
        final int end = start + length;

        final Spanned txt = getText();
        // If the markup was shortened on insert, the span would run past the text, so no span is
        // set and the cursor stays where it is.
        if (end > txt.length()) {
            return;
        }
        // The text is copied into a new SpannableString, which keeps the existing spans, and set
        // again with the new span; the cursor then goes right after the tag.
        final SpannableString spanString = new SpannableString(txt);
        spanString.setSpan(tagSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spanString);
        setSelection(end);
    }

    public void installSelectionHandlers() {
        // "select all" selects only the plain text between tags
        setOnTextContextMenuListener((editText, id, handled, sequence) -> {
            // Unless another handler took it, select-all is narrowed to the text between the
            // nearest closing marker at or before the selection start and the line break before
            // the next opening marker after the selection end. Example: in
            // "<tag>a</tag>hello\n<tag>b</tag>" with the cursor at 14, the start is 6 + 6 = 12 and
            // the end is 18 - 1 = 17, selecting "hello".
            if (!handled && id == android.R.id.selectAll) {
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();
                if (selectionStart >= 0 && selectionEnd >= 0) {
                    String text = editText.getText().toString();
                    int start2 = text.lastIndexOf(TagSpan.closeTag, selectionStart);
                    start2 = start2 >= 0 ? start2 + TagSpan.closeTag.length() : 0;

                    int end2 = text.indexOf(TagSpan.openTag, selectionEnd);
                    end2 = end2 >= 0 ? end2 - 1 : text.length();

                    editText.setSelection(start2, end2);
                    return true;
                }
            }
            return false;
        });

        // keeps the cursor and selection out of the tag markup
        setOnSelectionChangedListener((mode, selStart, selEnd, oldSelStart, oldSelEnd) -> {
            // The range oldSelStart..oldSelEnd is the one corrected, while selStart and selEnd
            // only decide which way it is pushed past a tag. Negative values mean there is no
            // selection. A cursor at the very end is left alone, since no tag can start there.
            if (oldSelStart < 0 || oldSelEnd < 0) {
                return;
            }

            Editable selection = mode.getText();
            if (TextUtils.isEmpty(selection)) {
                return;
            }
            boolean selectInRange = oldSelEnd != oldSelStart;
            if (!selectInRange && oldSelStart == selection.length()) { // cursor at the end of the text
                return;
            }

            // A range that covers any TagSpan is only shrunk, never grown. Its ends snap to the
            // plain text around selStart..selEnd, as in select-all, and are then clamped into
            // oldSelStart..oldSelEnd.
            if (selectInRange) {
                TagSpan[] tagSpans = selection.getSpans(oldSelStart, oldSelEnd, TagSpan.class);
                if (tagSpans != null && tagSpans.length > 0) {
                    String text = selection.toString();
                    int start2 = text.lastIndexOf(TagSpan.closeTag, selStart);
                    start2 = start2 >= 0 ? start2 + TagSpan.closeTag.length() : 0;

                    int end2 = text.indexOf(TagSpan.openTag, selEnd);
                    end2 = end2 >= 0 ? end2 - 1 : selection.length();

                    start2 = start2 < oldSelStart ? oldSelStart : start2;
                    end2 = end2 > oldSelEnd ? oldSelEnd : end2;
                    if (start2 == oldSelStart && end2 == oldSelEnd) {
                        return;
                    }
                    mode.setSelection(start2, end2);
                    return;
                }
            }

            int start = oldSelStart;
            int end = oldSelEnd;
            // A start sitting on a tag's opening marker is moved off it. At position 0 nothing
            // comes before the tag, so the start jumps past the whole markup.
            if (oldSelStart == 0) {
                String tag = TagSpan.extractTag(selection, oldSelStart);
                if (tag != null) {
                    int len = tag.length();
                    start = 0 + len;
                    if (oldSelEnd < start) {
                        end = start;
                    }
                }
            } else if (selection.charAt(oldSelStart - 1) == '\n') {
                String tag = TagSpan.extractTag(selection, oldSelStart);
                if (tag != null) {
                    int len = tag.length();
                    if (selStart < oldSelStart) {
                        start = oldSelStart + len;
                        // A range keeps its end only if the end is not before the moved start;
                        // otherwise it collapses to a cursor.
                        end = selectInRange && oldSelEnd >= start ? oldSelEnd : start;
                    } else {
                        start = oldSelStart - 1;
                        end = selectInRange && oldSelEnd >= start ? oldSelEnd : start;
                    }
                }
            }
            // A range end sitting on a tag's opening marker is likewise pushed past the tag or
            // back before its line break, depending on selEnd < oldSelEnd. An empty or inverted
            // result collapses to start.
            if (end > start) {
                if (selection.charAt(end - 1) == '\n') {
                    String tag = TagSpan.extractTag(selection, end);
                    if (tag != null) {
                        int len = tag.length();
                        if (selEnd < oldSelEnd) {
                            end = end + len;
                        } else {
                            end = end - 1;
                        }
                    }
                }
            } else {
                end = start;
            }

            // The selection is set only when something changed, so a selection already in place is
            // not set again.
            if (start != oldSelStart || end != oldSelEnd) {
                mode.setSelection(start, end);
            }
        });
    }


    /**
     * Returns null for empty text, and text without spans becomes one Tag holding only str.
     * Otherwise each span yields a clone of its tag whose str is the text up to the next tag's
     * line break, preceded by a str-only Tag for any leading text. Example:
     * "intro\n<tag>a</tag>body" gives a Tag with str "intro", then the span's tag with str "body".
     */
    public List<Tag> getContentWithTag() {
        List<Tag> data = null;
        Editable text = getText();
        if (!TextUtils.isEmpty(text)) {
            data = new LinkedList<>();
            TagSpan[] tagSpans = text.getSpans(0, text.length(), TagSpan.class);
            if (tagSpans == null || tagSpans.length == 0) {
                Tag tag = new Tag();
                tag.str = text.toString();
                data.add(tag);

            } else {
                int end = text.length();
                // The loop reads spanStart and spanEnd, which the Comparator fills in while
                // sorting; a lone span is never compared, so its positions are read directly.
                if (tagSpans.length > 1) {
                    Arrays.sort(tagSpans, new TagSpan.Comparator(text));
                } else {
                    TagSpan tagSpan = tagSpans[0];
                    tagSpan.spanStart = text.getSpanStart(tagSpan);
                    tagSpan.spanEnd = text.getSpanEnd(tagSpan);
                }
                // Walks the tags from last to first so that end marks where the following part
                // begins, and inserts at index 0 to keep document order.
                for (int i = tagSpans.length - 1; i >= 0; i--) {
                    TagSpan tagSpan = tagSpans[i];

                    int tagStart = tagSpan.spanStart;
                    // The line break before a tag belongs to neither part and is dropped.
                    if (tagStart > 0 && text.charAt(tagStart - 1) == '\n') {
                        tagStart--;
                    }

                    int tagEnd = tagSpan.spanEnd;
                    Tag tag = tagSpan.tag.clone();
                    // A tag with no text after it keeps whatever str the span's tag already held.
                    if (tagEnd < end) {
                        String content = text.subSequence(tagEnd, end).toString();
                        tag.str = content;
                    }
                    data.add(0, tag);
                    end = tagStart;
                }
                // Text before the first tag becomes a leading Tag with no id or title.
                if (end > 0) {
                    Tag tag = new Tag();
                    tag.str = text.subSequence(0, end).toString();
                    data.add(0, tag);
                }
            }
        }
        return data;
    }


    @Override
    public int length() {
        // Leaves out the open and close markers of each TagSpan: for "<tag>ab</tag>" the result is
        // 13 - 11 = 2.
        return LengthFilter.displayLength(getText());
    }

    /**
     * Enforces maxLength on the length counted by displayLength. As the InputFilter contract
     * defines, returning null keeps the proposed text, an empty string rejects it, and any other
     * value replaces it.
     */
    public static class LengthFilter implements InputFilter {
        public final int maxLength;

        public LengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        public static int displayLength(CharSequence txt) {
            if (txt == null) {
                return 0;
            }
            int length = txt.length();
            if (txt instanceof Spannable) {
                TagSpan[] tagSpans = ((Spannable) txt).getSpans(0, length, TagSpan.class);
                if (tagSpans != null && tagSpans.length > 0) {
                    // the tag markup of each span is not counted
                    length -= (TagSpan.openTag.length() + TagSpan.closeTag.length()) * tagSpans.length;
                }
            }
            return length;
        }

        public int getMaxLength() {
            return maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int length = source == null ? 0 : source.length();
            if (length <= 0) {
                return null;
            }
            try {
                // max is the room left: maxLength minus the display length of dest without the
                // replaced range, which is counted in raw characters.
                int max = maxLength - (displayLength(dest) - (dend - dstart));
                if (max <= 0) {
                    return "";
                }
                // Text whose raw length fits in max falls through to the final return and is kept.
                int sourceLen = end - start;
                if (max < sourceLen) {
                    // Display length is taken on source itself when all of it is inserted, so its
                    // spans are seen; otherwise it is taken on the slice. Example: maxLength 10
                    // and dest of display length 8 leave max 2, so plain "abcd" has part 4 and is
                    // cut below to "ab".
                    int part = source.length() == sourceLen ? displayLength(source) : displayLength(source.subSequence(start, end));
                    if (max >= part) {
                        return null; // keep original
                    }
                    // A raw length above the display length means the insert carries a TagSpan,
                    // and such text is taken whole or not at all.
                    if (sourceLen > part) {
                        return "";
                    } else {
                        // Literal markup at start without a span is kept only if it fits once its
                        // markers are left out, and it is never cut partway.
                        String tag = TagSpan.extractTag(source, start);
                        if (tag != null) {
                            sourceLen -= TagSpan.openTag.length() + TagSpan.closeTag.length();
                            if (max >= sourceLen) {
                                return null;
                            }
                            return "";
                        }
                        // max becomes an absolute index into source.
                        max += start;
                        // do not cut a surrogate pair in half
                        if (Character.isHighSurrogate(source.charAt(max - 1))) {
                            max--;
                            if (max == start) {
                                return "";
                            }
                        }
                        return source.subSequence(start, max);
                    }
                }
            } catch (Exception e) {
                return null;
            }
            return null; // keep original
        }
    }

}
