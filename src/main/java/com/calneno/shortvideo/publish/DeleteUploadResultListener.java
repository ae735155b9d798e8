/*
 * Receives the result of the database delete started by DeleteUploadClickListener. On success it
 * deletes the record's cover and video files and removes the item at the stored position from the
 * fragment's list. Unless the record's state is 1, it also decrements the SDK upload count and
 * posts a VideoUploadStateEvent. On failure it only shows an error toast, and the files and list
 * are left untouched.
 */
package com.calneno.shortvideo.publish;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.publish.model.VideoUploadStateEvent;
import com.calneno.shortvideo.sql.SqlHelper;
import com.calneno.shortvideo.utils.TCFileUtil;
import com.calneno.shortvideo.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

class DeleteUploadResultListener
  implements SqlHelper.OnDeleteListener
{
  public final DeleteUploadClickListener clickListener;

  @Override
  public void onDeleted(boolean result)
  {
    if (result)
    {
      TCFileUtil.deleteFile(clickListener.record.coverPath);
      TCFileUtil.deleteFile(clickListener.record.videoPath);
      clickListener.fragment.removeItem(clickListener.position);
      if(clickListener.record.mState!=1){
          VideoSDK.getInstance().changeUploadCount(false);
          EventBus.getDefault().post(new VideoUploadStateEvent());
      }
    }
    else
    {
      ToastUtil.showResToast(R.string.video_delete_error_tips);
    }
  }

  public DeleteUploadResultListener(DeleteUploadClickListener clickListener)
  {
    this.clickListener = clickListener;
  }
}
