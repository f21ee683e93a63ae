package com.dormedor.aam.activity;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dormedor.aam.R;

public class LIMediaViewActivity extends LIViewActivity {
	public static final String TYPE = ".activity.LIMediaViewActivity";
	private VideoView _videoView;
	private ProgressDialog _dialog;
	private MediaController _mediaController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.li_media_view_activity);
		
		_videoView = ((VideoView)findViewById(R.id.video_view));
        _videoView.setKeepScreenOn(true);
        
        _mediaController = new MediaController(LIMediaViewActivity.this);
	}

	@Override
	public void setSource(String aSource) {
		super.setSource(aSource);

		// If this runs before onCreate has found the video view, nothing is played.
		if (_videoView != null) {
	        _videoView.setMediaController(_mediaController);
	        _videoView.requestFocus();
	        
	        // Both listeners are set before setVideoURI, which starts preparing the video.
	        _videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Closes the loading dialog, then starts playback.
					if (_dialog != null) {
						_dialog.dismiss();
					}
					
					_videoView.start();
				}						
			});
	        
	        _videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The activity closes itself as soon as playback ends (or a failed load is
					// acknowledged), the loading dialog with it.
					if (_dialog != null) {
						_dialog.dismiss();
					}
					LIMediaViewActivity.this.finish();
				}				
			});
	        
	        _videoView.setVideoURI(Uri.parse(aSource));
	        // The loading dialog is shown right after playback is requested and stays up until
	        // onPrepared. One shown for an earlier source is closed first.
	        if (_dialog != null) {
	        	_dialog.dismiss();
	        }
	        _dialog = ProgressDialog.show(LIMediaViewActivity.this, null, getString(R.string.loading_media));
		}		
	}
}
