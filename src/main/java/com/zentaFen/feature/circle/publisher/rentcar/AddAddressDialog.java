/*
 * Dialog where the user types a custom address of at most MAX_ADDRESS_LENGTH characters. onCreate
 * inflates the layout at the dialog width, adds a watcher that trims spaces and toggles the
 * over-limit hint, and brings up the keyboard. The confirm button dismisses and calls
 * confirmListener only when the text is 1 to 20 characters long; the caller then reads the text
 * through getAddressText.
 */
package com.zentaFen.feature.circle.publisher.rentcar;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.view.XCharacterFilter;
import com.zentaFen.view.XTextWatcher;
import com.zentaFen.view.dialog.BaseDialog;

public class AddAddressDialog extends BaseDialog implements android.view.View.OnClickListener {

    public static final int MAX_ADDRESS_LENGTH = 20;

    public TextView errorView;
    public EditText addressEdit;
    public android.view.View.OnClickListener confirmListener;

    public AddAddressDialog(final Context context) {
        super(context);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        return View.inflate(getContext(), R.layout.dialog_add_address, null);
    }

    /**
     * Returns null until onCreate has looked up the edit field.
     */
    public String getAddressText() {
        if (addressEdit == null) {
            return null;
        }
        return addressEdit.getText().toString();
    }

    @SuppressWarnings("UnusedReturnValue")
    public AddAddressDialog setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.negativeButton: {
                dismiss();
                break;
            }
            case R.id.positiveButton: {
                // Empty or over-long input leaves the dialog open with no callback; for example 21
                // characters keeps it showing while the watcher shows the error hint.
                Editable editable = addressEdit.getText();
                int length = editable == null ? 0 : editable.length();
                if (length > 0 && length <= MAX_ADDRESS_LENGTH) {
                    // Dismisses before notifying, so the listener runs with the dialog closed but
                    // can still read the field.
                    dismiss();
                    if (confirmListener != null) {
                        confirmListener.onClick(view);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int dialogWidth = getDialogWidth();
        View contentView = createContentView(null);
        setContentView(contentView, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        errorView = findViewById(R.id.errorTv);
        addressEdit = findViewById(R.id.addressEt);
        // The hint text is filled in with the limit, 20, and stays hidden until the trimmed length
        // goes past it.
        errorView.setText(getContext().getString(R.string.driving_circle_publisher_add_address_limit_word, String.valueOf(MAX_ADDRESS_LENGTH)));
        addressEdit.addTextChangedListener(new XTextWatcher() {
            @Override
            public void afterTextChanged(Editable Editable) {
                int length = 0;
                if (Editable != null) {
                    length = Editable.length();
                    // Surrounding spaces are removed by writing the trimmed text back; setText
                    // runs this watcher again, and that pass finds nothing to trim.
                    String trim = Editable.toString().trim();
                    length = trim.length();
                    if (length != Editable.length()) {
                        // charAt(0) is reached only when trimming changed the length, so the text
                        // is not empty. The cursor is moved to the end only when no leading space
                        // was removed; otherwise setText's own cursor placement stays.
                        boolean startWithSpace = Editable.charAt(0) == ' ';
                        addressEdit.setText(trim);
                        if (!startWithSpace) {
                            addressEdit.setSelection(length);
                        }
                    }
                }
                // Uses the trimmed length, so spaces never count toward the limit.
                errorView.setVisibility(length <= MAX_ADDRESS_LENGTH ? View.GONE : View.VISIBLE);
            }
        });
        addressEdit.setFilters(new InputFilter[]{new XCharacterFilter()});

        findViewById(R.id.negativeButton).setOnClickListener(this);
        findViewById(R.id.positiveButton).setOnClickListener(this);

        // Asks for the soft keyboard and focuses the field so typing can start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        addressEdit.requestFocus();
    }

}
