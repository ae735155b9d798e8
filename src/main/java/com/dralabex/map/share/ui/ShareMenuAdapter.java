/*
 * RecyclerView adapter that shows each SharePluginInfo as a text label with an icon above it, and
 * reports taps through its own OnClickListener, which ShareBottomMenu uses to forward the tapped
 * plugin. Holders are created from item_share_plugin and filled by PlatformHolder.bind for the
 * row's plugin.
 */
package com.dralabex.map.share.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dralabex.map.share.R;
import com.dralabex.map.share.SharePluginInfo;

import java.util.List;

public class ShareMenuAdapter extends RecyclerView.Adapter {
  public List<SharePluginInfo> plugins;
  public OnClickListener itemClickListener;
  public Context context;

  public ShareMenuAdapter(List<SharePluginInfo> plugins, Context context) {
    this.plugins = plugins;
    this.context = context;
  }

  public void setItemClickListener(OnClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  @Override
  public int getItemCount() {
    // The list must not be null; its size is also what ShareBottomMenu uses to pick the window
    // height.
    return plugins.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    SharePluginInfo bean = plugins.get(position);
    ((PlatformHolder) holder).bind(bean);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // The item is inflated without a parent, so the layout parameters of its root are not taken
    // from the RecyclerView.
    View view = LayoutInflater.from(context).inflate(R.layout.item_share_plugin, null);
    return new PlatformHolder(view);
  }

  public class PlatformHolder extends RecyclerView.ViewHolder {
    public TextView label;

    public PlatformHolder(View platform) {
      super(platform);
      label = (TextView) platform.findViewById(R.id.share_item);
    }

    public void bind(SharePluginInfo info) {
      // The plugin's getOrder value is used as the drawable resource id for the icon.
      Drawable drawable = label.getResources().getDrawable(info.getOrder());
      // setCompoundDrawables draws with the drawable's own bounds, so they are set here to its
      // minimum size, or the icon would not show.
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      label.setCompoundDrawables(null, drawable, null, null);
      label.setText(info.getName());
      // A new click listener is set on every bind, so a recycled holder always reports the plugin
      // it shows now.
      label.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // Taps before a listener is registered are ignored.
          if (itemClickListener != null) {
            itemClickListener.onItemClick(info);
          }

        }
      });
    }
  }

  public interface OnClickListener {
    void onItemClick(SharePluginInfo bean);
  }
}
