package com.velnovel.android.mdm.client.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.interfaces.RestoreListener;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the backups in the app's backup folder (newest first); a tap restores that backup.
 */
public class RestoreFragment extends Fragment
{
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_restore, container, false);
      LinearLayout list = view.findViewById(R.id.restore_backup_list);
      File[] backups = new File(requireContext().getExternalFilesDir(null) + "/mdm/backup").listFiles();
      if (backups == null || backups.length == 0)
      {
         view.findViewById(R.id.restore_empty).setVisibility(View.VISIBLE);
         return view;
      }
      Arrays.sort(backups, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
      for (final File backup : backups)
      {
         TextView row = (TextView) inflater.inflate(R.layout.row_restore_backup, list, false);
         row.setText(backup.getName());
         row.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               ((RestoreListener) requireActivity()).onRestoreSelected(backup);
            }
         });
         list.addView(row);
      }
      return view;
   }
}
