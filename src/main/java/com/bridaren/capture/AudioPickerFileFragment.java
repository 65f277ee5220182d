/*
 * Lists the audio files found by a background scan, lets the user filter them by title or artist
 * from a search action, and passes a chosen file to the host AudioPickerActivity. onCreateView
 * builds the list and starts AudioScanAsyncTask. Each scanned file is added on the UI thread to
 * both the adapter and _mainAudios, the unfiltered master list that every search reads from. When
 * the scan finishes, _scanned is set and the options menu is rebuilt so the search item becomes
 * enabled. The adapter keeps a header row at index 0, so adapter positions are one higher than the
 * matching _mainAudios indices.
 */
package com.bridaren.capture;

import android.app.Fragment;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridaren.capture.custom.AudioScanAsyncTask;
import com.bridaren.capture.helper.FontFactory;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.model.AudioFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.recyclerview.animators.FadeInDownAnimator;

public class AudioPickerFileFragment extends Fragment implements SearchView.OnQueryTextListener{
	private ViewGroup _v;
	private ViewGroup _empty;
	private RecyclerView _recyclerView;
	private AudioFileAdapter _adapter;
	private TextView _loading;
	/**
	 * Becomes true once onScanned runs; it enables the search item and decides whether an empty
	 * unfiltered list shows the empty view.
	 */
	private boolean _scanned = false;
	private View _shadow;
	/**
	 * Every scanned file without the header row; searches filter this list and hand the result to
	 * the adapter, which copies it into its own list.
	 */
	private ArrayList<AudioFile> _mainAudios;
	/**
	 * Length of the target video; a value of 0 or less turns off the too-short check in the
	 * adapter's onClick.
	 */
	private int _videoLengthInSec;
	
	/**
	 * The video length goes into the arguments bundle so it survives fragment recreation;
	 * onCreateView reads it back under the same key.
	 */
	public static AudioPickerFileFragment newInstance(int videoLengthInSec) {
		AudioPickerFileFragment v = new AudioPickerFileFragment();
		Bundle args = new Bundle();
		args.putInt("videoLengthInSec", videoLengthInSec);
		v.setArguments(args);
		return v;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_videoLengthInSec = getArguments().getInt("videoLengthInSec");
		
		setHasOptionsMenu(true);
		_v = (ViewGroup) inflater.inflate(R.layout.fragment_audio_file_picker, null);
		_shadow = _v.findViewById(R.id.shadow);
		_recyclerView = (RecyclerView) _v.findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
		_adapter = new AudioFileAdapter(new ArrayList<AudioFile>());
		_mainAudios = new ArrayList<AudioFile>();
		
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		_recyclerView.setHasFixedSize(true);
		_recyclerView.setLayoutManager(layoutManager);
		_recyclerView.setAdapter(_adapter);
		_recyclerView.setItemAnimator(new FadeInDownAnimator());
		// _y adds up every dy since creation, so it tracks how far the list sits below its top;
		// scrolling down 30 px and back up 30 px returns it to 0 and hides the shadow.
		_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
			private int _y = 0;
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				_y += dy;
				
				if(_y > 0) {
					if(_shadow.getVisibility() != View.VISIBLE) {
						_shadow.setVisibility(View.VISIBLE);
					}
				} else {
					_shadow.setVisibility(View.GONE);
				}
			}
		});
		
		_empty = (ViewGroup) _v.findViewById(R.id.empty);
		_loading = (TextView) _v.findViewById(R.id.loading);
		_loading.setVisibility(View.GONE);
		_loading.setTypeface(FontFactory.getHalisBold(getActivity().getAssets()));
		
		TextView empty1 = (TextView) _empty.findViewById(R.id.empty1);
		TextView empty2 = (TextView) _empty.findViewById(R.id.empty2);
		
		empty1.setTypeface(FontFactory.getRobotoMediumFont(_empty.getContext().getAssets()));
		empty2.setTypeface(FontFactory.getRobotoMediumFont(_empty.getContext().getAssets()));
		
		// onFileScanned posts to the UI thread before touching the adapter and views, and drops
		// the file if the fragment has no activity at that moment.
		AudioScanAsyncTask asat = new AudioScanAsyncTask(getActivity().getApplicationContext(), new AudioScanAsyncTask.OnAudioScanListener(){
			@Override
			public void onPreScan() {
				if(getActivity() != null && getActivity() instanceof AudioPickerActivity) {
					((AudioPickerActivity) getActivity()).showProgressBar(true);
				}
				
				if(_loading != null) {
					_loading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFileScanned(final AudioFile audio) {
				if(getActivity() != null) {
					getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							addAudioFile(audio);
							
							// showEmpty may have hidden the list, so it is shown again as soon as
							// a file arrives.
							if(_recyclerView.getVisibility() != View.VISIBLE) {
								_recyclerView.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
			
			@Override
			public void onScanned(List<AudioFile> audios) {
				_scanned = true;

				if(getActivity() != null) {
					// Rebuilding the menu runs onPrepareOptionsMenu again, which now enables the
					// search item because _scanned is true.
					getActivity().invalidateOptionsMenu();
				}
				
				showEmpty(audios.size() == 0);
				
				if(getActivity() != null && getActivity() instanceof AudioPickerActivity) {
					((AudioPickerActivity) getActivity()).showProgressBar(false);
				}
				
				if(_loading != null) {
					_loading.setVisibility(View.GONE);
				}
			}
		});
		// THREAD_POOL_EXECUTOR lets the scan run in parallel instead of waiting behind other
		// AsyncTasks on the default serial executor.
		asat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		return _v;
	}
	
	/**
	 * Both lists get the file; in the adapter it is appended after the header row.
	 */
	private void addAudioFile(AudioFile audio) {
		_adapter.add(audio);
		_mainAudios.add(audio);
	}
	
	/**
	 * Matching is a case-insensitive substring test on title or artist, lowercased with Locale.US
	 * so results do not depend on the device locale; the query "bea" matches the artist "The
	 * Beatles", and a null title or artist simply never matches.
	 */
	private void searchAudioFile(String q) {
		String s = q.toLowerCase(Locale.US);
		if(s.isEmpty()) {
			_adapter.set(_mainAudios);
			// With no query, the empty view appears only after the scan has finished with zero
			// files, so it never appears mid-scan.
			showEmpty(_scanned && _mainAudios.size() == 0);
		} else {
			ArrayList<AudioFile> queriedAudioFiles = new ArrayList<AudioFile>();
			for(AudioFile af : _mainAudios) {
				if((af._title != null && af._title.toLowerCase(Locale.US).contains(s)) || (af._artist != null && af._artist.toLowerCase(Locale.US).contains(s))) {
					queriedAudioFiles.add(af);
				}
			}
			
			_adapter.set(queriedAudioFiles);
			showEmpty(queriedAudioFiles.size() == 0);
		}
	}
	
	/**
	 * Exactly one of the list and the empty view is visible after each call.
	 */
	private void showEmpty(boolean empty) {
		if(empty) {
			_empty.setVisibility(View.VISIBLE);
			_recyclerView.setVisibility(View.GONE);
		} else {
			_empty.setVisibility(View.GONE);
			_recyclerView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs whenever the menu is rebuilt; calling onQueryTextChange("") resets the adapter to the
	 * full list each time, for example after the scan ends or the search view collapses.
	 */
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		getActivity().getMenuInflater().inflate(R.menu.menu_audio_file_picker, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		Helper.tintIcon(searchItem, getResources().getColor(R.color.black));
		searchItem.setEnabled(_scanned);
		
		SearchView sv = (SearchView) MenuItemCompat.getActionView(searchItem);
		sv.setIconifiedByDefault(true);
		sv.setQueryHint(getResources().getString(R.string.abc_search_hint));
		sv.setOnQueryTextListener(this);
		onQueryTextChange("");
		
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener(){
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Clearing the filter on collapse brings back the full list before the menu is
				// rebuilt.
				searchAudioFile("");
				
				if(getActivity() != null) {
					getActivity().invalidateOptionsMenu();
				}
				
				return true;
			}
		});
	}
	
	/**
	 * Home closes the host activity; the event still reaches the superclass afterwards.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			if(getActivity() != null) {
				getActivity().finish();
			}
		break;
		default:
		break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onQueryTextSubmit(String s) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		searchAudioFile(s);
		return false;
	}

	/**
	 * Position 0 is a disabled header showing column titles, and each later position maps straight
	 * to an index in _audios; a row's AudioFile travels in its view tag to onClick.
	 */
	private class AudioFileAdapter extends RecyclerView.Adapter<AudioFileAdapter.ViewHolder> implements View.OnClickListener {
		private ArrayList<AudioFile> _audios;
		private final int BLACK, GREY;
		
		public AudioFileAdapter(ArrayList<AudioFile> audios) {
			_audios = audios;
			// Placeholder entry for the header; its fields are never shown because
			// onBindViewHolder handles position 0 separately.
			_audios.add(new AudioFile("", "", 0, ""));
			
			BLACK = getResources().getColor(R.color.black);
			GREY = getResources().getColor(R.color.mid_grey);
		}
		
		/**
		 * Appends at the end and reports a single insertion, so FadeInDownAnimator animates only
		 * the new row.
		 */
		public void add(AudioFile item) {
			int len = _audios.size();
			_audios.add(len, item);
			notifyItemInserted(len);
		}
		
		public void add(int position, AudioFile item) {
			_audios.add(position, item);
			notifyItemInserted(position);
		}
		
		/**
		 * Rebuilds the list from scratch with the header first; notifyDataSetChanged redraws
		 * everything without per-row animations.
		 */
		public void set(ArrayList<AudioFile> audios) {
			_audios.clear();
			_audios.add(new AudioFile("", "", 0, ""));
			_audios.addAll(audios);
			notifyDataSetChanged();
		}
		
		@Override
		public AudioFileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_row_item, parent, false);
			ViewHolder holder = new ViewHolder(v);
			AssetManager assets = parent.getContext().getAssets();
			holder.txtTitle.setTypeface(FontFactory.getHalisBold(assets));
			holder.txtArtist.setTypeface(FontFactory.getHalisBold(assets));
			holder.txtTime.setTypeface(FontFactory.getHalisBold(assets));
			// One listener serves every row because the clicked file is read from the view's tag,
			// not from the position.
			v.setOnClickListener(this);
			return holder;
		}
		
		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if(obj != null && obj instanceof AudioFile) {
				AudioFile af = (AudioFile) obj;
				Log.d("", "AUDIO FILE " + af._path);
				
				if(getActivity() != null && getActivity() instanceof AudioPickerActivity) {
					// Checks run in order: shorter than the video (only when a video length is
					// set), then longer than 600 s, then a usable file. For a 30 s video, a 20 s
					// track shows the too-short message, a 700 s track shows too-long, and a 120 s
					// track goes on to trimming.
					if(_videoLengthInSec > 0 && af.getDurationInSec() < _videoLengthInSec) {
						((AudioPickerActivity) getActivity()).showSnackbar(R.string.toast_import_soundtrack_too_short, Snackbar.LENGTH_SHORT);
					} else if(af.getDurationInSec() > 600) {
						((AudioPickerActivity) getActivity()).showSnackbar(R.string.toast_import_soundtrack_too_long, Snackbar.LENGTH_SHORT);
					} else if(af.getFile() != null){
						((AudioPickerActivity) getActivity()).proceedToTrim(af.getFile());
					}
				}
			}
		}
		
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			if(position == 0) { //header
				// The null tag makes onClick ignore header taps.
				holder.parent.setEnabled(false);
				holder.txtTitle.setText(R.string.title);
				holder.txtArtist.setText(R.string.artist);
				holder.txtTime.setText(R.string.duration);
				holder.txtTitle.setTextColor(GREY);
				holder.txtArtist.setTextColor(GREY);
				holder.txtTime.setTextColor(GREY);
				holder.parent.setTag(null);
			} else {
				// Views are recycled, so each branch resets the enabled state, colours and tag
				// that the other branch may have set.
				holder.parent.setEnabled(true);
				
				AudioFile audio = _audios.get(position);
				holder.txtTitle.setText(audio._title);
				holder.txtArtist.setText(audio._artist);
				holder.txtTime.setText(audio.getDuration());
				holder.txtTitle.setTextColor(BLACK);
				holder.txtArtist.setTextColor(BLACK);
				holder.txtTime.setTextColor(BLACK);
				holder.parent.setTag(audio);
			}
		}
		
		@Override
		public int getItemCount() {
			return _audios.size();
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder {
			public View parent;
			public TextView txtTitle;
			public TextView txtArtist;
			public TextView txtTime;
			
			public ViewHolder(View v) {
				super(v);
				parent = v;
				txtTitle = (TextView) v.findViewById(R.id.textView1);
				txtArtist = (TextView) v.findViewById(R.id.textView2);
				txtTime = (TextView) v.findViewById(R.id.textView3);
			}
		}
	}
}
