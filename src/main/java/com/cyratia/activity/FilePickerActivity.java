/*
 * Gives the file explorer base class three fixed integer ids for the file icon, folder icon and
 * menu image; all browsing behaviour comes from FileExplorerActivity.
 */
package com.cyratia.activity;

import com.cyratia.share.activity.FileExplorerActivity;

public class FilePickerActivity extends FileExplorerActivity
{
   /* (non-Javadoc)
    *
    * @see com.cyratia.share.activity.FileExplorerActivity#getItemLayoutId() */
   @Override
   protected final int getFileIcon ()
   {
      return (2130903119);
   }

   /* (non-Javadoc)
    *
    * @see com.cyratia.share.activity.FileExplorerActivity#getHeaderLayoutId() */
   @Override
   protected final int getFolderIcon ()
   {
      return (2130903121);
   }

   /* (non-Javadoc)
    *
    * @see com.cyratia.share.activity.FileExplorerActivity#getMenuId() */
   @Override
   protected final int getMenuImage ()
   {
      return (2130903040);
   }


}
