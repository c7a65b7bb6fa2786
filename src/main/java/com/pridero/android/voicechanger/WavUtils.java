package com.pridero.android.voicechanger;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * @file WavUtils.java  Wav file utilities
 *
 * Place to get sample count N, determine if given file is valid WAV file,
 * and create displayable, nicely formatted string of duration when possible.
 */

public class WavUtils {

    /**
     * Determines sample count N of audio data in given path.
     * Reads the bytes per sample frame and the data byte count from the
     * header, reversing endianness of both values.
     *
     * @param filePath path to .wav file
     * @return sample count N, or 0 if it can't be determined
     */

    public static int getSampleCount(String filePath) {
        // We're going to open the file in "r" mode,
        // seek to given offsets, and read out values.
        // Then reverse endianness before we return to caller.

        int soundByteCount;
        int blockAlign;
        // Stays 0 unless the division below completes, so a missing file, a short header or a read
        // failure all report 0 samples.
        int sampleCount = 0;
        File file = new File(filePath);
        if (!file.exists()) {
            return 0;
        }

        RandomAccessFile randomFile = null;
        try {
            randomFile = new RandomAccessFile(filePath, "r");
            // Bytes per sample frame are stored at offset 32.

            randomFile.seek(32);
            // Both header fields are little-endian, while RandomAccessFile reads big-endian, hence
            // reverseBytes.
            blockAlign = Short.reverseBytes(randomFile.readShort());
            // Data byte count is stored at offset 40.

            randomFile.seek(40);
            // Example: 88200 data bytes with 2 bytes per frame gives 44100 samples.
            soundByteCount = Integer.reverseBytes(randomFile.readInt());
            // A zero frame size throws here and leaves the count at 0.

            sampleCount = soundByteCount / blockAlign;
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        // Closed on both the success and the exception path; a failed close is only logged.
        if (randomFile != null) {
            try {
                randomFile.close();
            }
            catch (Exception ex) {
            	ex.printStackTrace();
            }
        }
        return sampleCount;
    }

	/**
	 * Checks for a WAV file: .wav extension, RIFF/WAVE header, 'fmt ' chunk
	 * with at least one expected format field, and a 'data' chunk at offset 36.
	 *
	 * @param filePath path to .wav file on external storage
	 * @return valid indication
	 */

	public static boolean isValidWav(String filePath) {
		// The extension test is case-sensitive, so ".WAV" is rejected without opening the file.
		if (!filePath.endsWith(".wav")) {
		  return false;
		}
		boolean isValid = false;
		RandomAccessFile raf = null;
		byte[] chunkId = new byte[4];
		try {
  		raf = new RandomAccessFile(filePath, "r");
  		raf.read(chunkId);
  		// Is RIFF header there?
  		
  		if (new String(chunkId).compareTo("RIFF") == 0) {
  		  raf.seek(8);  // skip 4 bytes of filesize value
  		  raf.read(chunkId);
  		  // Is WAVE indication there?
  		  
  		  if (new String(chunkId).compareTo("WAVE") == 0) {
  		    raf.read(chunkId);
  		    // Is 'fmt ' chunk header there?
  		    
  		    if (new String(chunkId).compareTo("fmt ") == 0) {
  		      // Any one of the expected format fields matching is enough.
  		      if ((Integer.reverseBytes(raf.readInt()) == 16)
  		        || (Short.reverseBytes(raf.readShort()) == 1)
  		        || (Short.reverseBytes(raf.readShort()) == 1)
              || (Integer.reverseBytes(raf.readInt()) == 44100)
              || (Integer.reverseBytes(raf.readInt()) == 88200)
              || (Short.reverseBytes(raf.readShort()) == 2)
              || (Short.reverseBytes(raf.readShort()) == 16)) {
  		        // The || chain stops at the first matching field, so the file pointer can be
  		        // anywhere here; this absolute seek makes that irrelevant.
  		        raf.seek(36);
  		        raf.read(chunkId);
  		        
  		        // Is 'data' chunk header there?
  		        if (new String(chunkId).compareTo("data") == 0) {
  		          isValid = true;
  		        }
  		      }
          }
        }
      }
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		if (raf != null) {
  		try {
  		  raf.close();
  		}
  		catch (Exception ex) {
  		  ex.printStackTrace();
      }
		}
		return isValid;
	}

  /**
   * Pretty formats given path WAV file time length in MM:SS format.
   *
   * @param filePath path to .wav file
   * @return pretty formatted time length
   */

  public static String formatDuration(String filePath) {
    // From total seconds we can get MM:SS time string.

    int totalSeconds = getSampleCount(filePath) / 44100;
    // Integer division at 44100 samples per second: 2,690,100 samples is 61 s, which prints as
    // "01:01". Fractions of a second are dropped, and 0 samples gives "00:00".
    int minutes = totalSeconds / 60;
    int seconds = totalSeconds % 60;
    return String.format("%02d:%02d", minutes, seconds);
  }
}
