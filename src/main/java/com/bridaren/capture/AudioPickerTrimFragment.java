/*
 * Lets the user pick a start point in an audio file by dragging a seek bar over its waveform,
 * plays in a loop from that point, and returns the file and start second to the calling activity.
 * onCreateView sets up a MediaPlayer, decodes the file into a CheapSoundFile on a background
 * AsyncTask, and gives it to WaveformView. The first waveformDraw callback starts playback, shows
 * the seek bar and enables the OK item. The seek bar moves the waveform window and updates
 * _currentStartTimeMSec, which the prepared and completion listeners both seek to. Between
 * onResume and onPause, run is posted every second through _handler to move the playback marker.
 */
package com.bridaren.capture;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridaren.capture.cheapsound.CheapSoundFile;
import com.bridaren.capture.custom.WaveformView;
import com.bridaren.capture.helper.FontFactory;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.helper.PixelUtil;

import java.io.File;
import java.io.IOException;

public class AudioPickerTrimFragment extends Fragment implements Runnable {
	private File _file;
	private MediaPlayer _mp;
	/**
	 * Chosen start in milliseconds; the prepared and completion listeners read it, so a change
	 * applies at the next seek or loop.
	 */
	private int _currentStartTimeMSec = 0;
	private SeekBar _seekbar;
	private CheapSoundFile _soundFile;
	private WaveformView _waveformView;
	private ProgressBar _progressbar;
	private Handler _handler;
	/**
	 * Set by the first waveformDraw; it gates playback on resume and the OK item.
	 */
	private boolean _waveformDrawn = false;
	private float _density;
	private int _videoLengthInSec;
	
	/**
	 * maxTimeInSec is stored under "videoLengthInSec", and the File travels as a Serializable.
	 */
	public static AudioPickerTrimFragment newInstance(File file, int maxTimeInSec){
		AudioPickerTrimFragment v = new AudioPickerTrimFragment();
		Bundle arg = new Bundle();
		arg.putSerializable("FILE", file);
		arg.putInt("videoLengthInSec", maxTimeInSec);
		v.setArguments(arg);
		return v;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		Bundle b = getArguments();
		_file = (File) b.getSerializable("FILE");
		_videoLengthInSec = b.getInt("videoLengthInSec");
		
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		_density = metrics.density;
		_handler = new Handler();
		
		_mp = new MediaPlayer();
		_mp.setVolume(1, 1);
		_mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.i("Capture", "Media player starts.");
				// Seeking before start makes playback begin at the chosen point rather than at
				// zero.
				mp.seekTo(_currentStartTimeMSec);
				mp.start();
			}
		});
		
		_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.d("EDITOR", "MEDIA PLAYER COMPLETED");
				// Restarting from the chosen start on completion makes playback loop.
				mp.seekTo(_currentStartTimeMSec);
				mp.start();
			}
		});
		
		View v = inflater.inflate(R.layout.fragment_audio_trim, null);
		_progressbar = (ProgressBar) v.findViewById(R.id.progressBar1);
		_seekbar = (SeekBar) v.findViewById(R.id.seekBar);
		_waveformView = (WaveformView) v.findViewById(R.id.waveformView);
		_waveformView.setVideoLengthInSec(_videoLengthInSec);
		_waveformView.setMaxWaveHeight(PixelUtil.dpToPx(_waveformView.getContext(), 120));
		_waveformView.setListener(new WaveformView.WaveformListener(){
			@Override
			public void waveformTouchStart(float x) {}

			@Override
			public void waveformTouchMove(float x) {}

			@Override
			public void waveformTouchEnd() {}

			@Override
			public void waveformFling(float x) {}

			@Override
			public void waveformDraw() {
				// Only the first draw starts playback and swaps the progress bar for the seek bar;
				// later draws only rebuild the menu.
				if(!_waveformDrawn) {
					playMusic();
					
					if(_seekbar != null) {
						_seekbar.setVisibility(View.VISIBLE);
					}
					
					if(_progressbar != null) {
						_progressbar.setVisibility(View.GONE);
					}
				}
				
				_waveformDrawn = true;
				if(getActivity() != null) {
					getActivity().invalidateOptionsMenu();
				}
			}

			@Override
			public void waveformZoomIn() {}

			@Override
			public void waveformZoomOut() {}
		});
		_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(_waveformView != null) {
					_waveformView.setPlayback(-1);
					_waveformView.invalidate();
				}
				// Releasing the seek bar moves playback to the new start, or restarts it if it has
				// stopped.
				seekMusic();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// A positive result is written back to the seek bar as a percentage, so 0.8 sets
				// progress 80, and that setProgress call runs this listener again with the new
				// value.
				float result = _waveformView.setParameters((float) progress / 100);
				_waveformView.invalidate();
				
				if(result > 0){
					seekBar.setProgress((int) (result * 100));	
				}
				
				// The cast applies to the seconds before multiplying, so the start drops to whole
				// seconds: 12.7 s becomes 12000 ms.
				_currentStartTimeMSec = (int) _waveformView.pixelsToSeconds(_waveformView.getStart()) * 1000;
			}
		});
		
		TextView tv = (TextView) v.findViewById(R.id.textView1);
		tv.setTypeface(FontFactory.getHalisBold(getActivity().getAssets()));
		
		new CheapSoundFileAsyncTask().execute(_file);
		
		return v;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopMusic();
		// Stops the one-second marker updates while paused; onResume posts them again.
		_handler.removeCallbacks(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onPause left the player stopped and reset with no data source, so playMusic prepares it
		// again from the start.
		if(_mp != null && _waveformDrawn) {
			playMusic();
		}
		_handler.postDelayed(this, 1000);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(_mp != null) {
			// Nulling after release makes every null check in the other methods skip the player.
			_mp.release();
			_mp = null;
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		getActivity().getMenuInflater().inflate(R.menu.menu_audio_picker, menu);
		MenuItem ok = menu.findItem(R.id.action_ok);
		// OK stays disabled until the waveform has been drawn.
		ok.setEnabled(_waveformDrawn);
		Helper.tintIcon(ok, getResources().getColor(R.color.black));
		super.onPrepareOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case android.R.id.home:
			if(getActivity() != null && getActivity() instanceof AudioPickerActivity) {
				AudioPickerActivity act = (AudioPickerActivity) getActivity();
				act.backToPicker();
			}
		break;
		case R.id.action_ok:
			if(getActivity() != null) {
				Log.d("", "RESULT OK: " + _waveformView.getStart() + " || " + _waveformView.pixelsToSeconds(_waveformView.getStart()));
				Intent i = new Intent();
				i.putExtra("BUNDLE_KEY_AUDIO_FILE", _file);
				// The start is sent in whole seconds, although its key says frame.
				i.putExtra("BUNDLE_KEY_AUDIO_START_FRAME", (int) _waveformView.pixelsToSeconds(_waveformView.getStart()));
				getActivity().setResult(Activity.RESULT_OK, i);
				getActivity().finish();
			}
		break;
		default:
		break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void run() {
		if(_mp != null && _waveformView != null) {
			try {
				_waveformView.setPlayback(_waveformView.millisecsToPixels(_mp.getCurrentPosition()));
				_waveformView.invalidate();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		_handler.postDelayed(this, 1000);
	}
	
	/**
	 * Stop and reset sit in separate try blocks, so a failed stop still leads to a reset.
	 */
	private void stopMusic() {
		if(_mp != null) {
			try {
				if(_mp.isPlaying()) {
					_mp.stop();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			
			try {
				_mp.reset();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}			
	}
	
	/**
	 * A playing player only seeks; otherwise playback starts again through playMusic.
	 */
	private void seekMusic() {
		if(_mp != null) {
			try {
				if(_mp.isPlaying()) {
					_mp.seekTo(_currentStartTimeMSec);
				} else {
					playMusic();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Every call resets the player and prepares it asynchronously; playback begins in onPrepared,
	 * which seeks to _currentStartTimeMSec first.
	 */
	private void playMusic() {
		if(_mp != null) {
			try {
				if(_mp.isPlaying()) {
					_mp.stop();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			
			try {
				_mp.reset();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			
			try {
				_mp.setDataSource(_file.getAbsolutePath());
				_mp.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Decodes the file off the UI thread; on IOException it returns null and onPostExecute skips
	 * the waveform setup.
	 */
	private class CheapSoundFileAsyncTask extends AsyncTask<File, Void, CheapSoundFile> {
		@Override
		protected void onPostExecute(CheapSoundFile soundFile) {
			super.onPostExecute(soundFile);
			
			if(soundFile != null && _waveformView != null){
				_waveformView.setSoundFile(soundFile);
				_waveformView.recomputeHeights(_density);
				// The waveform window starts at position 0, matching the initial
				// _currentStartTimeMSec of 0.
				_waveformView.setParameters(0);
				_waveformView.invalidate();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected CheapSoundFile doInBackground(File... files) {
			try {
				_soundFile = CheapSoundFile.create(files[0].getAbsolutePath(), new CheapSoundFile.ProgressListener() {
					@Override
					public boolean reportProgress(double fractionComplete) {
						return true;
					}
				});
				
				return _soundFile;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}
}
