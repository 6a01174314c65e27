/*
 * Holds a list of named sounds, each a raw resource or a Uri, and serves it as a list adapter that
 * shows the names. Playing goes through SoundEntry, which asks getMediaPlayer for a freshly
 * prepared player on the ring stream each time. The entry keeps the latest player so that it can
 * be stopped. Positions in the play, stop and lookup methods are list indices, in the order sounds
 * were added.
 */
package cmn;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A sound store to preload and play sounds.
 */
public class SoundStore extends BaseAdapter {
	/**
	 * Only one of resid and uri is set by the constructors; getMediaPlayer uses the Uri whenever
	 * it is non-null.
	 */
	static class SoundEntry {
		String name;
		int resid;
		Uri uri;
		MediaPlayer mp;
		boolean looping;

		public SoundEntry(final String soundName, final int soundId) {
			resid = soundId;
			name = soundName;
		}

		public SoundEntry(final String soundName, final Uri uri) {
			name = soundName;
			this.uri = uri;
		}

		/**
		 * Each play creates a new player and overwrites mp, so stop only reaches the most recent
		 * one; a looping one is stopped first, non-looping players release themselves on completion.
		 * A sound that can't be loaded doesn't play.
		 */
		public void play(Context context, boolean looping) {
			if (this.looping) {
				stop();
			}
			mp = getMediaPlayer(context, this);
			// looping stays true only when a player exists, so a failed load doesn't make the next
			// play try to stop it.
			this.looping = looping && mp != null;
			if (mp == null) {
				return;
			}
			// Looping players stay alive until stop; others are released by the completion
			// callback.
			if (!looping) {
				mp.setOnCompletionListener(new OnCompletionListener() {
					public void onCompletion(final MediaPlayer m) {
						m.release();
					}
				});
			}
			mp.setLooping(looping);
			mp.start();
		}

		public void stop() {
			try {
				// Only a player that is still playing is stopped and released; otherwise mp is
				// left as it is.
				if (mp != null && mp.isPlaying()) {
					mp.stop();
					mp.release();
					mp = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected static final MediaPlayer getMediaPlayer(final Context context, final SoundEntry host) {
		if (host.uri != null) {
			MediaPlayer mp = new MediaPlayer();
			// Both paths use the ring stream, so these sounds follow the ringer volume.
			mp.setAudioStreamType(AudioManager.STREAM_RING);
			// A failed load is logged, and the player released; null is returned.
			try {
				mp.setDataSource(context, host.uri);
				mp.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				mp.release();
				return null;
			}
			return mp;
		}

		final MediaPlayer mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_RING);
		try {
			final AssetFileDescriptor afd = context.getResources().openRawResourceFd(host.resid);
			try {
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				mp.prepare();
			} finally {
				// The descriptor is closed once the player has been set up and prepared, whether
				// or not that worked.
				afd.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mp.release();
			return null;
		}
		return mp;
	}

	private Context context;

	private ArrayList<SoundEntry> entries = new ArrayList<SoundEntry>();

	private int itemLayoutID;

	public SoundStore(int resource, Context context) {
		itemLayoutID = resource;
		this.context = context;
	}

	public void addSound(String name, int resId) {
		SoundEntry se = new SoundEntry(name, resId);
		entries.add(se);
		notifyDataSetChanged();
	}

	public void addSound(String name, Uri uri) {
		SoundEntry se = new SoundEntry(name, uri);
		entries.add(se);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are the sound names, which getView also shows.
		return entries.get(position).name;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getSoundResource(int pos) {
		// Entries built from a Uri report 0, the int default.
		return entries.get(pos).resid;
	}

	public String getSoundTitle(int pos) {
		return entries.get(pos).name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// A new view is inflated for each row; the item layout's root must be a TextView for this
		// cast.
		TextView result = (TextView) inflater.inflate(itemLayoutID, parent, false);
		result.setText(entries.get(position).name);
		return result;
	}

	public void playSound(int pos) {
		playSound(pos, false);
	}

	public void playSound(int pos, boolean repeat) {
		SoundEntry entry = entries.get(pos);
		entry.play(context, repeat);
	}

	public void preload(final int pos) {
		// A load failure is logged and ends the call here; the player is never stored in the
		// entry.
		final MediaPlayer mediaPlayer = getMediaPlayer(context, entries.get(pos));
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(final MediaPlayer mp) {
				mp.release();
			}
		});
	}

	public void stop(final int sound) {
		entries.get(sound).stop();
	}
}
