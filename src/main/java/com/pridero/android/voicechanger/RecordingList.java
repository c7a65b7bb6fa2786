package com.pridero.android.voicechanger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @file RecordingList.java  Manager of recordings list
 *
 * Static list of recording file names, along with duration and a
 * checked flag, newest first.  These are filled in to widgets used by framework.
 */

public class RecordingList {
  /**
   * -1 means nothing is selected; load() resets to it.
   */
  static int selectedIndex = -1;
  /**
   * Static and shared. Each map holds "checked", "filename" without ".wav", and "length".
   */
  static List<Map<String, Object>> recordings = new ArrayList<Map<String, Object>>();

  /**
   * Gives access to the list for the adapters.
   *
   * @return list
   */

  static List<Map<String, Object>> getRecordings() {
    return recordings;
  }

  /**
   * Toggles given index into selected position.  At any one time, only one
   * selection can be made available.  We disable others when needed.
   *
   * @param index position in list
   */

  public static void select(int index) {
    // An index at or past the end is ignored; a negative one throws from get.
    if (index < recordings.size()) {
      if (hasSelection()) {
        // Mark old one deselected.
        recordings.get(selectedIndex).put("checked", false);
      }
      // Mark new one selected.
      recordings.get(index).put("checked", true);

      // Remember the new selection.
      selectedIndex = index;
    }
  }

  /**
   * Attempts to load recording list from given path.
   *
   * @param path  directory holding recordings
   */

  public static void load(String path) {
    selectedIndex = -1;
    recordings.clear();
    File dir = new File(path);
    // listFiles returns null when the path is not a readable directory, which leaves the list
    // empty.
    File[] files = dir.listFiles();
    if (files != null) {
      // Sorting before the WAV filter keeps the entries that remain newest first.
      Arrays.sort(files, new FileModifiedComparator());
      Map<String, Object> fileInfo;
      for (File f : files) {
        if (WavUtils.isValidWav(f.getPath())) {
          fileInfo = new HashMap<String, Object>();
          String fileName = f.getName();

          // Strip off extension.

          fileName = fileName.substring(0, fileName.length() - 4);
          fileInfo.put("checked", false);
          fileInfo.put("filename", fileName);
          fileInfo.put("length", WavUtils.formatDuration(f.getPath()));
          recordings.add(fileInfo);
        }
      }
    }
  }

  /**
   * Tells the caller if something is selected already.
   *
   * @return state of selection
   */

  public static boolean hasSelection() {
    return (selectedIndex != -1);
  }

  /**
   * Get selected filename, if one exists.
   *
   * @return selected filename
   */

  public static String getSelectedName() {
    // Only valid while hasSelection() is true; with index -1, get throws.
    return (String) recordings.get(selectedIndex).get("filename");
  }
}
