/*
 * Handles the buttons of the delete dialog for one local upload record. The negative button
 * cancels the record's upload task, then starts an asynchronous database delete and hands itself
 * to a DeleteUploadResultListener. That listener reads the fragment, record and position kept in
 * this object's final fields. Each of the two buttons reports its own event.
 */
package com.calneno.shortvideo.publish;

import android.content.DialogInterface;

import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.sql.SqlHelper;
import com.calneno.shortvideo.sql.Tables;
import com.calneno.shortvideo.upload.UploadCenter;

class DeleteUploadClickListener
  implements android.content.DialogInterface.OnClickListener
{

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
      if (which == DialogInterface.BUTTON_NEGATIVE){
          // The upload task is cancelled before the row delete starts. The later file and list
          // cleanup then runs only after UploadCenter has been told to drop the record.
          UploadCenter.getInstance().cancelTask(record);
          SqlHelper.deleteWithCallback(fragment.getActivity(), new DeleteUploadResultListener(this), record);
          VideoSDK.getInstance().reportEvent(1, 14);
      } else if (which == DialogInterface.BUTTON_POSITIVE) {
          VideoSDK.getInstance().reportEvent(1, 15);
      }
  }

   public DeleteUploadClickListener(MyVideoFragment fragment, Tables.UploadRecord upload, int pos)
  {
      this.fragment = fragment;
      this.record = upload;
      this.position = pos;
  }
   /**
    * These stay public and final because DeleteUploadResultListener reads them after the delete
    * finishes.
    */
   public final MyVideoFragment fragment;
   public final Tables.UploadRecord record;
   public final int position;
}
