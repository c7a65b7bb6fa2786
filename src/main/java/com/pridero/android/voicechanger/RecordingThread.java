package com.pridero.android.voicechanger;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;

import java.io.RandomAccessFile;

/**
 * Records 16-bit mono PCM at 44100 Hz from the microphone into a WAV file until
 * RecordingController.recording is false, then sends what = 2 on success or 1 on failure to the
 * fragment's handler.
 */
class RecordingThread extends Thread {
	final RecordingController recorder;
	
	RecordingThread(RecordingController recorder)
	{
		super();
		this.recorder = recorder;
	}
	
	@Override
	public void run() {
		AudioRecord audioRecord = null;
		RandomAccessFile out = null;
		Message msg = Message.obtain();
		
        try {
        	// Try to find buffer size
            int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // Both error codes lead to the failure message.
            if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            	throw new Exception();
            }
            // Need twice the size of min buffer size
            bufferSize <<= 1;
            
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            	throw new Exception();
            }

            // Opened read-write so the size fields can be filled in by seeking back after the data
            // is written.
            out = new RandomAccessFile(recorder.filePath, "rw");
            
            // Reserve space for WAVE format header, which is as follows:        
	        //   Offset     Name                     Size
            // -------------------------------------------
            // 	    0     ChunkID                    4B
            //      4     ChunkSize                  4B
            //      8     Format                     4B
            //     12     Subchunk1ID                4B
            //     16     Subchunk1Size              4B
            //     20     AudioFormat                2B
            //     22     NumChannels                2B
            //     24     SampleRate                 4B
            //     28     ByteRate                   4B
            //     32     BlockAlign                 2B
            //     34     BitsPerSample              2B
            //     36     Subchunk2ID                4B
            //     40     Subchunk2Size              4B
            
            // Zero file content
            out.setLength(0);
            
            out.writeBytes("RIFF"); // Chunk ID
            out.writeInt(0);        // Delay chunk size header
            out.writeBytes("WAVE"); // Format
            out.writeBytes("fmt "); // Subchunk1ID
            
            // RandomAccessFile writes numbers big-endian while WAV fields are little-endian, so
            // every numeric field is byte-reversed first.
            out.writeInt(Integer.reverseBytes(16)); // Subchunk1 Size (for PCM)

            out.writeShort(Short.reverseBytes((short)1)); // AudioFormat (1 for PCM)
            
            out.writeShort(Short.reverseBytes((short)1)); // Num of Channels
            
            out.writeInt(Integer.reverseBytes(44100)); // Sample rate
            
            // 44100 samples per second × 1 channel × 2 bytes = 88200 bytes per second.
            out.writeInt(Integer.reverseBytes(88200)); // Byte Rate  
            
            // 1 channel × 2 bytes = 2 bytes per sample frame.
            out.writeShort(Short.reverseBytes((short)2)); // Block Align
            
            out.writeShort(Short.reverseBytes((short)16)); // Bits Per Sample  

            out.writeBytes("data"); // Subchunk2ID
            
            out.writeInt(0); // Delay Subchunk2Size
            
            // startRecording() set the flag before this thread began; clearing it ends the read loop.
        	audioRecord.startRecording();
        	
        	// Buffer for reading PCM
            byte[] buffer = new byte[bufferSize];
            int readBytes = 0;
            recorder.byteCount = 0; // Counting read bytes
            
            // NOTE: The very first read is flushed due to unwanted sounds.
            // Keep reading the data...
            boolean isFirstRead = true;
            while (RecordingController.recording) {
                readBytes = audioRecord.read(buffer, 0, bufferSize);
                if (isFirstRead) {
                	isFirstRead = false;
                	continue;
                }
            
                recorder.applyGain(buffer, readBytes);
                
                // Write to file
                out.write(buffer, 0, readBytes);

                // Update data count
                recorder.byteCount += readBytes;
                
                // Notify the stream progress
                recorder.sendProgress();
            }
            
            // Write ChunkSize and Subchunk2Size
            out.seek(4);
            // ChunkSize adds the 36 header bytes after offset 8, so one second (88200 bytes) gives 88236.
            out.writeInt(Integer.reverseBytes(36 + recorder.byteCount));
            out.seek(40);
            out.writeInt(Integer.reverseBytes(recorder.byteCount));
            
            // Recording is done. Prepare the success message to be sent to the fragment
            msg.what = 2;
        } catch (Exception e) {
            e.printStackTrace();
            
            // We have an error, set the fail message
            msg.what = 1;
        }
        
        // Reset the status and clean up the objects
        RecordingController.recording = false;
        // Runs after both success and failure, so the microphone is released either way.
        if (audioRecord != null) {
        	if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
        		audioRecord.stop();
        	}
        	audioRecord.release();
        }
        if (out != null) {
        	try {
        		out.close();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
        // Send a status update to the fragment
        recorder.fragment.handler.sendMessage(msg);
	}
}
