/*
 * A thread that records 44.1 kHz mono 16-bit PCM from the microphone and passes each non-empty
 * read to a RecordItem's sendDate until interrupted, then stops and releases the recorder.
 */
package com.example.yeelens.network;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class RecordThread extends Thread { 
    private RecordItem mItem; 
    static final int frequency = 44100; 
    static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO; 
    static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT; 
    public RecordThread(RecordItem item){ 
    this.mItem=item; 
    } 
    public void run() { 
        // Twice the platform minimum buffer size, used both for AudioRecord and for each read.
        int recBufSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding)*2;
        @SuppressWarnings("deprecation") 
		AudioRecord audioRecord = new  AudioRecord( MediaRecorder.AudioSource.MIC, frequency, channelConfiguration, audioEncoding, recBufSize);
        byte[] recBuf = new byte[recBufSize]; 
        audioRecord.startRecording(); 
        
        // Exits only when interrupted, and the check runs between reads, so shutdown waits for the
        // current read to return.
        while(!isInterrupted()){ 
            if(recBuf !=null){ 
                int nRead = audioRecord.read(recBuf, 0, recBuf.length);
                if(nRead > 0){
                    mItem.sendDate(recBuf,nRead); 
                }
            } 
        } 
        audioRecord.stop();
        audioRecord.release();
    } 
}
