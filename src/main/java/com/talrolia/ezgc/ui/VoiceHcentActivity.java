/*
 * Loops the microphone straight back to the speaker while a button is held down. init builds an
 * AudioTrack and an AudioRecord for 8000 Hz mono 16-bit PCM before test wires the touch handler,
 * so both exist before any press. On press, playback starts and a VoiceSpeech thread copies each
 * recorded buffer into the track. On release, the track stops and the shared stopSpeech flag ends
 * the thread's loop. The native library is loaded once when the class loads.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class VoiceHcentActivity extends Activity{
	
	static{   
		
        System.loadLibrary("media_jni");  
        
    } 
	
	private Button startSpeech;
	public int frequency=8000;
	private AudioTrack player;
	private AudioRecord recorder;
	private int rBufferSize;
	private int pBufferSize;
	private boolean stopSpeech = false;
	private VoiceSpeech vspeech;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		startSpeech = new Button(this);
		startSpeech.setText("press and speak");
		setContentView(startSpeech);
		init();
		test();
	}
	
	public void init(){
		try{
			//create AudioTrack
			 //有效的硬件支持的缓存大小
			pBufferSize = AudioTrack.getMinBufferSize(frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);	 	  
			// Both buffers use the smallest size the platform reports for this format, so little
			// audio is held back.
			player=new AudioTrack(AudioManager.STREAM_MUSIC, frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					  AudioFormat.ENCODING_PCM_16BIT, pBufferSize, AudioTrack.MODE_STREAM);		  
			//create AudioRecord
			rBufferSize   = AudioRecord.getMinBufferSize(frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, rBufferSize);
		}catch(Exception e){
			String msg = "ERROR init: " + e.getStackTrace();
			toastMsg(msg);
		}
	}
	
	
	
	public void startRecord(){
		// The flag is cleared before the thread starts, otherwise the loop could exit at once.
		// Each press starts a new thread.
		stopSpeech = false; 
		vspeech = new VoiceSpeech();
		vspeech.start();
	}
	
	public void stopRecord(){
		stopSpeech = true;
	}
	
	public void startPlay(){
		 //设置喇叭音量
		player.setStereoVolume(0.7f,0.7f);//设置当前播放的音量 	  
		//开始播放	 	
        player.play();
	}
	
	public void stopPlay(){
		player.stop();
	}

	public void test(){
		startSpeech.setOnTouchListener( new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// Playback starts before recording, so the track is already playing when the
					// first buffer is written.
					startPlay();
					startRecord();
					toastMsg("starting record!");
					break;
				
				case MotionEvent.ACTION_UP:
					Log.i("hcent","111");
					stopPlay();
					Log.i("hcent","222");
					stopRecord();
					toastMsg("stoped record!");
					break;
				}
				// Returning false lets the button run its own touch handling as well.
				return false;
			}
		});
	}
	
	@Override
	protected void onDestroy(){
		player.release();
		recorder.release();
		super.onDestroy();
		// Leaving this screen ends the whole app process, not only this screen; a rotation only
		// recreates it.
		if (isFinishing()) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	public class VoiceSpeech extends Thread{
		@Override
		public void run(){
			super.run();
			try{	
				// The read buffer is sized to the recorder's minimum buffer, so one read fills at
				// most one buffer.
				byte[] readBuffer = new byte[rBufferSize];
				recorder.startRecording();

				while(!stopSpeech){
					//循环读音频数据，并播放音乐
					int bufResult = recorder.read(readBuffer, 0, rBufferSize);

					// Only whole 16-bit samples are passed on. An even byte count means each
					// sample has both of its 2 bytes.
					if(bufResult>0 && bufResult%2==0){
						byte[] tempBuffer = new byte[bufResult];
						// The copy is exactly the bytes read, so a short read does not replay
						// stale data from the end of readBuffer.
						System.arraycopy(readBuffer, 0, tempBuffer, 0, bufResult);
						player.write(tempBuffer, 0, tempBuffer.length);						
					}
					Log.d("hcent","get read:" + bufResult + "___" + readBuffer.length);
				}
				
				recorder.stop();
				// The Toast is shown on the UI thread, so this thread ends here.
				runOnUiThread(new Runnable() {
					public void run() {
						toastMsg("AudioSpeech have ended!");
					}
				});
			}catch(Exception e){
				final String msg = "ERROR AudioRecord: " + e.getStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						toastMsg(msg);
					}
				});
			}
		}
	}

		public void toastMsg(String msg){
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			Log.e("hcent",msg);
		}
}
