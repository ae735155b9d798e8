/*
 * Adapter for the dial keypad: each String item becomes the text of one Button from item_dial. The
 * click listener stored on the adapter is handed to each holder when the holder is created. The
 * holder forwards button clicks to it with its layout position, which the keypad fragment uses as
 * an index into its key list.
 */
package com.zentaFen.feature.voip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

class DialKeyBoardAdapter extends BaseRecyclerAdapter<String> {

    public DialKeyBoardAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The listener is read at creation time. A holder created before setOnItemClickListener
        // would keep a null listener, and its button would get no click handler.
        return new ItemHolder(inflater.inflate(R.layout.item_dial, parent, false), onItemClickListener);
    }

    public static class ItemHolder extends BaseRecyclerHolder<String> {
        public Button numberButton;

        public ItemHolder(View view, OnItemClickListener itemClickListener) {
            super(view, itemClickListener);
        }

        private void dispatchItemClick(OnItemClickListener itemClickListener, View view) {
            itemClickListener.onItemClick(view, getLayoutPosition());
        }

        @Override
        public void bindViews() {
            numberButton = (Button) findViewById(R.id.dial_num);
        }

        @Override
        public void initListener(final OnItemClickListener itemClickListener) {
            super.initListener(itemClickListener);
            // With a null listener the button gets no click handler at all.
            if (itemClickListener != null) {
                 numberButton.setOnClickListener(view -> dispatchItemClick(itemClickListener, view));
            }
        }

        @Override
        public void bindData(Context context, int position, String data) {
            numberButton.setText(data);
        }
    }
}
