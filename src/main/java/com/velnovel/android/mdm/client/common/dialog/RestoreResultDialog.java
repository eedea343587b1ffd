package com.velnovel.android.mdm.client.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.interfaces.RestoreListener;

/**
 * Tells the user how the restore went; after a successful restore OK closes the restore screen.
 */
public class RestoreResultDialog extends DialogFragment
{
   private RestoreListener listener;

   public static RestoreResultDialog newInstance(boolean result, String path, RestoreListener listener)
   {
      RestoreResultDialog dialog = new RestoreResultDialog();
      Bundle args = new Bundle();
      args.putBoolean("result", result);
      args.putString("path", path);
      dialog.setArguments(args);
      dialog.listener = listener;
      return dialog;
   }

   @Override
   public void onAttach(Context context)
   {
      super.onAttach(context);
      if (listener == null && context instanceof RestoreListener)
      {
         listener = (RestoreListener) context;
      }
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      final boolean result = requireArguments().getBoolean("result");
      return new AlertDialog.Builder(requireContext())
            .setTitle(result ? R.string.Restore_Success : R.string.Restore_Failed)
            .setMessage(requireArguments().getString("path"))
            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                  if (result && listener instanceof Activity)
                  {
                     ((Activity) listener).finish();
                  }
               }
            })
            .create();
   }
}
