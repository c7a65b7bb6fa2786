package com.pridero.android.voicechanger;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * @file FileNameFilter.java  File name filter for EditText input on rename
 *
 * Input field for name, rejecting chars not acceptable in file names:
 * \|/?*<":> and line breaks
 */

class FileNameFilter implements InputFilter {

  /**
   * Checks for invalid file name chars, returns empty text if found.
   *
   * @param source       text to be evaluated
   * @param start        start index
   * @param end          end index
   * @param dest         destination text
   * @param destStart    destination start
   * @param destEnd      destination end
   * @return filtered text, or null to accept the input
   */

  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int destStart, int destEnd) {
    char[] invalidChars = {'/', '|', '\\', '?', '*', '<', '\"', ':', '>', '\n'};
    // Only the inserted range start..end is checked; text already in dest is not.
    for (int i = start; i < end; i++) {
      for (char charInvalid : invalidChars) {
        if (source.charAt(i) == charInvalid) {
          // Returning "" drops the whole insertion if any one char is invalid, so pasting "a/b"
          // inserts nothing.
          return "";
        }
      }
    }
    return null;
  }
}
