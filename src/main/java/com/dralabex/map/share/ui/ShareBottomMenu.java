/*
 * Dialog anchored at the bottom of the screen that shows share platforms in a grid and,
 * optionally, a poster image above them. onCreate wires the list to ShareMenuAdapter, sizes the
 * window through resizeWindow and, when a poster URL is given, downloads it as a file with Glide.
 * A tap on a platform is passed to the registered OnClickListeren together with the poster file,
 * which is null until the download has finished, and then the dialog closes. The cancel button
 * just dismisses it.
 */
package com.dralabex.map.share.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.dralabex.map.share.R;
import com.dralabex.map.share.SharePluginInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.List;

public class ShareBottomMenu extends Dialog {
  public RecyclerView recyclerView;
  public List<SharePluginInfo> plugins;
  public ShareMenuAdapter adapter;
  public Button cancelButton;
  public OnClickListeren listener;

  /**
   * The codes 1001 to 1005 are the same values mediaTypeToCode in SuperMapSharePlugin returns for
   * each platform.
   */
  public static final int CODE_1001 = 1001;//微信

  public static final int CODE_1002 = 1002;//微信朋友圈

  public static final int CODE_1003 = 1003;//新浪微博

  public static final int CODE_1004 = 1004;//qq

  public static final int CODE_1005 = 1005;//qq空间

  public static final int CODE_1006 = 1006;

  public static final int CODE_1007 = 1007;

  public static final int CODE_1008 = 1008;

  public static final int CODE_1013 = 1013;

  /**
   * When true and posterUrl is non-empty, the poster view is shown and the window height is left
   * to the layout.
   */
  public final boolean showPoster;
  public final String posterUrl;
  public ImageView posterView;
  /**
   * Local copy of the downloaded poster; it stays null while the download is in flight or if the
   * poster is not shown.
   */
  public File posterFile;
  
  public ShareBottomMenu(Activity activity, List<SharePluginInfo> shareList,boolean showPoster,String posterUrl) {
    super(activity,R.style.DialogTransparentBG);
    this.plugins = shareList;
    this.showPoster=showPoster;
    this.posterUrl=posterUrl;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_shareplugin);
    // Removing the decor padding lets the MATCH_PARENT width from resizeWindow reach the screen
    // edges.
    getWindow().getDecorView().setPadding(0, 0, 0, 0);
    getWindow().setGravity(Gravity.BOTTOM);
    recyclerView = (RecyclerView) findViewById(R.id.share_rv);
    cancelButton = (Button) findViewById(R.id.cancel);
    posterView = findViewById(R.id.ivPoster);
    cancelButton.setOnClickListener(v -> onCancelClicked(v));
    adapter = new ShareMenuAdapter(plugins, getContext());
    adapter.setItemClickListener(plugin -> onPluginClicked(plugin));
    GridLayoutManager gridLayoutManager = null;
    // Exactly two plugins get a two-column grid; any other count, including a null list, gets
    // three columns.
    if (plugins != null && plugins.size() == 2) {
      gridLayoutManager = new GridLayoutManager(getContext(), 2);
    } else {
      gridLayoutManager = new GridLayoutManager(getContext(), 3);
    }
    recyclerView.setLayoutManager(gridLayoutManager);
    recyclerView.setAdapter(adapter);
    // Must run after the adapter is created, because the height depends on its item count.
    resizeWindow();
    if(showPoster&&!TextUtils.isEmpty(posterUrl)){
      posterView.setVisibility(View.VISIBLE);
      RequestManager requestManager = Glide.with(getContext());
      // Loading asFile gives a file that posterFile can hand to the listener, instead of only a
      // drawable.
      requestManager.asFile().load(posterUrl)
          .into(new ImageViewTarget<File>(posterView) {
            @Override
            public void setResource(@Nullable File resource) {
              // Also called with null when the file load starts or is cleared.
              if (resource != null) {
                posterFile = resource;
                // The file is then shown by a second Glide request, posted to the view's queue
                // after the file callback returns.
                posterView.post(() -> requestManager.load(resource)
                    .into(posterView));
              }
            }
          });
    }
  }

  public final void resizeWindow() {
    // Row count, not grid columns: up to three items fit in one row, more take two, so five items
    // give twice the item height plus the cancel height.
    int spanCount = adapter.getItemCount() <= 3 ? 1 : 2;
    WindowManager.LayoutParams params =  getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    if(!showPoster){
      params.height = getContext().getResources().getDimensionPixelSize(R.dimen.share_item_height) * spanCount + getContext().getResources().getDimensionPixelSize(R.dimen.share_cancel_height);
    }
    getWindow().setAttributes(params);
  }

  public final void onCancelClicked(View v) {
    dismiss();
  }

  public final void onPluginClicked(SharePluginInfo plugin) {
    if (listener != null) {
      // Icon, platform and description come from the tapped plugin; posterFile may be null.
      listener.onShareClick(plugin.getIconRes(),plugin.getPlatform(),plugin.getDescription(),posterFile);
      // The dialog only closes when a listener is set, so with no listener a tap leaves it open.
      dismiss();
    }
  }

  public void setOnPluginClickListener(OnClickListeren listener) {
    this.listener = listener;
  }

  public interface OnClickListeren {
    void onShareClick(int drawable,@Nullable SHARE_MEDIA share_media,String Description,File posterFile);
  }
}
