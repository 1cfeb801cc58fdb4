/*
 * Runs the home screen: a timed banner of fixed images, a catalog of downloadable contents, and a
 * one-time notice. ContentsListLoadingTask fetches the catalog XML from the first entry of the
 * saved server list, or reads the cached copy when offline. It stores the parsed ContentsData in
 * the shared ViewerApplication (app_), which ContentsListAdapter, DownloadFile and
 * DownloadThumbnail all read and update. Each content id owns a folder under contentsDir_ holding
 * its thumbnail and its zip; a file named content.zip_ marks an unfinished download that can be
 * resumed. When isLocalTestMode is set, the screen instead lists local folders that contain
 * document.st.
 */
package kr.co.welrirex.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import kr.co.welrirex.playercore.ContentsData;
import kr.co.welrirex.playercore.network.LoadXmlData;
import kr.co.welrirex.playercore.network.NetworkExceptionProcessor;
import kr.co.welrirex.viewer.iepub.tbs.efm_magazine.tablet.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class HomeActivity extends Activity {

	/**
	 * Name of the cached thumbnail inside each content folder; deleteFile removes everything in
	 * the folder except this file.
	 */
	static final String		THUMBNAIL_FILENAME	= "thumbnail_player4ux.image";
	/**
	 * Used both as the preferences file name and as the key prefix: entries are stored as
	 * server_url0, server_url1, and so on, and the count is stored under PREF_SERVER_URL_SIZE.
	 */
	private final static String	PREF_SERVER_URL		= "server_url";
	private final static String	PREF_SERVER_URL_SIZE	= "server_url_size";

	ViewerApplication			app_;
	File						contentsDir_;

	ContentsListLoadingTask		contentsListLoadingTask_;
	ListView					listView_;
	ContentsListAdapter			contentsListAdapter_;
	/**
	 * True only while the list is flinging; getView then shows the placeholder instead of decoding
	 * thumbnail files from disk.
	 */
	boolean						isBusy_				= false;

	DownloadThumbnail			downloadThumbnail_;

	/**
	 * Static, so it is shared by every DownloadFile task; it limits list refreshes from progress
	 * updates to one per 500 ms across all running downloads.
	 */
	static long					lastNotifyTime;

	/**
	 * Created with the activity on the main thread, so alerts that NetworkExceptionProcessor posts
	 * through it run on the UI thread.
	 */
	Handler networkAlertHandler_ = new Handler();

	private ArrayList<String> serverList;
	private ServerListAdapter serverListAdapter;

	/**
	 * One ImageView per entry is added to the flipper; with a single entry the flipper is stopped
	 * instead of advanced.
	 */
	private int[] imageIDs = {
			R.drawable.img_1,
			R.drawable.img_2,
			R.drawable.img_3
	};
	private ViewFlipper flipper_;
	private View currentView_;
	private Handler mReloadHandler_;
	/**
	 * Delay in milliseconds between banner advances, driven by mReloadHandler_.
	 */
	private final static int ROTATE_TIME_MS = 5000;
	/**
	 * Catalog URL in use; each ContentsListLoadingTask constructor overwrites it with the head of
	 * serverList.
	 */
	private String mServerUrl = "";

	/**
	 * Build-time switches: test mode lists local folders, the server-list flag enables the URL
	 * menu and its persistence, and analytics adds a tracker_id extra when the player is opened.
	 */
	private boolean isLocalTestMode = false	;
	private boolean isAccessibleSeverList = true;
	private boolean isUseAnalytics = true;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Window wnd = getWindow();
		// requestWindowFeature must come before setContentView, and the view-sizing code needs the
		// inflated layout, so this order is required.
		wnd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		applyMainResolution();

		app_ = (ViewerApplication) getApplication();

		flipper_ = (ViewFlipper) findViewById(R.id.photo_box_image);
		setFlipperImages(imageIDs);

		GCMIntentService.init( this );

		// Without mounted external storage nothing is loaded, not even the notice; the only choice
		// is a non-cancelable dialog that closes the activity.
		String state = Environment.getExternalStorageState();
		if(!state.contentEquals(Environment.MEDIA_MOUNTED)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setIcon(R.drawable.icon);
			alert.setTitle(R.string.notification);
			alert.setMessage(R.string.sdcard_not_available);
			alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			alert.setCancelable(false);
			alert.show();
		} else {
			// Test mode fills localContentsList in the background; the list must exist before the
			// task runs because doInBackground adds to it.
			if(isLocalTestMode) {
				listView_ = (ListView) findViewById(R.id.contents_list);
				localContentsList = new ArrayList<String>();
				new LocalContentsListLoadingTask().execute();
			} else {
				listView_ = (ListView) findViewById(R.id.contents_list);
				contentsListAdapter_ = new ContentsListAdapter();
				app_.setContentsListAdapter(contentsListAdapter_);
				listView_.setAdapter(contentsListAdapter_);
				// Thumbnails load lazily: when scrolling stops, each visible row either gets a
				// refresh (its thumbnail is already on disk) or a new DownloadThumbnail task for
				// its index.
				listView_.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if(scrollState == SCROLL_STATE_IDLE) {
							int visibleFirstIndex = view.getFirstVisiblePosition();
							ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
							for(int i=visibleFirstIndex; i<=view.getLastVisiblePosition(); i++) {
								ContentsData data = contentsDataList.get(i);
								if(data.isDownloadThumbnail()) {
									if(contentsListAdapter_ != null) {
										contentsListAdapter_.notifyDataSetChanged();
									}
								} else{
									File currentContentsDir = getCurrentContentsDir(data);
									downloadThumbnail_ = new DownloadThumbnail(data.getThumbnail(), i, currentContentsDir);
									downloadThumbnail_.execute();
								}
							}
							// isBusy_ is cleared on idle and on touch scrolling, and set only on
							// fling, so dragging still decodes thumbnails.
							isBusy_ = false;
						} else if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							isBusy_ = false;
						} else if(scrollState == SCROLL_STATE_FLING) {
							isBusy_ = true;
						}
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
				});

				// A stored size of 0 means nothing was saved yet, so the built-in Server.URL
				// becomes the only entry; with size 2, server_url0 and server_url1 are read in
				// that order, index 0 being the most recently used.
				if(isAccessibleSeverList) {
					serverList = new ArrayList<String>();

					// restore the saved server list
					final SharedPreferences serverListPref = getSharedPreferences(PREF_SERVER_URL, MODE_PRIVATE);
					int size = serverListPref.getInt(PREF_SERVER_URL_SIZE, 0);

					Log.i("test", "size: " + size);
					if(size == 0) {
						serverList.add(Server.URL);
					} else if(size > 0){
						for(int i=0; i < size; i++) {
							String url = serverListPref.getString(PREF_SERVER_URL + i, "");
							serverList.add(url);
						}
					}
				}

				// Both branches start the same loading task; the else branch only creates the
				// folder first. contentsDir_ must be set before the task is constructed because
				// the constructor builds the cache file path from it.
				contentsDir_ = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Player4UX");
				if(contentsDir_.exists()) {
					contentsListLoadingTask_ = new ContentsListLoadingTask(false);
					contentsListLoadingTask_.execute();
				} else {
					contentsDir_.mkdirs();
					contentsListLoadingTask_ = new ContentsListLoadingTask(false);
					contentsListLoadingTask_.execute();
				}
				// A .nomedia file keeps the Android media scanner from indexing the downloaded
				// images and zips.
				File nomediaFile = new File(contentsDir_, ".nomedia");
				if(!nomediaFile.exists()) {
					try {
						nomediaFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// The notice is fetched in both test and normal mode, on its own thread.
			loadNotice();
		}

	}

	@Override
	public void onDestroy() {
		GCMRegistrar.onDestroy(this);
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Once the activity is finishing, tasks that complete later find contentsListAdapter_ null
		// and skip their list refresh.
		if(isFinishing()) {
			contentsListAdapter_ = null;
		}

		// Writes the count and then every URL in list order; keys above the new count may remain,
		// but the reader in onCreate stops at the count.
		if(!isLocalTestMode && isAccessibleSeverList && serverList != null) {
			//server_pref 저장
			final SharedPreferences serverListPref = getSharedPreferences(PREF_SERVER_URL, MODE_PRIVATE);
			final SharedPreferences.Editor editor = serverListPref.edit();

			final int size = serverList.size();
			editor.putInt(PREF_SERVER_URL_SIZE, size);

			for(int i=0; i < size; i++) {
				editor.putString(PREF_SERVER_URL + i, serverList.get(i));
			}

			editor.commit();
		}
		// mReloadHandler_ is created in onResume, which always runs before onPause; removing the
		// pending message stops the banner while paused.
		mReloadHandler_.removeMessages(0);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Each message removes any other pending message and schedules the next one, so exactly
		// one is queued; with three images the banner advances every 5000 ms, with one it stops
		// flipping.
		mReloadHandler_ = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mReloadHandler_.removeMessages(0);
				if (imageIDs.length > 0) {
					if (imageIDs.length > 1)
						flipper_.showNext();
					else
						flipper_.stopFlipping();
				}
				mReloadHandler_.sendEmptyMessageDelayed(0, ROTATE_TIME_MS);
			}
		};
		mReloadHandler_.sendEmptyMessageDelayed(0, ROTATE_TIME_MS);
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The Server menu exists only when the server list is in use; otherwise the menu is empty
		// but still reported as created.
		if(!isLocalTestMode && isAccessibleSeverList) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_home, menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
		// Every item is reported as handled, including those that are not matched.
		if(!isLocalTestMode && isAccessibleSeverList) {			
			switch (item.getItemId()) {
				case R.id.serverUrl:
					final Dialog serverDlg = new Dialog(this);	

					serverDlg.setContentView(R.layout.server_dlg);
					serverDlg.setTitle("Server");
					serverDlg.setCancelable(true);

					final EditText etUrl = (EditText) serverDlg.findViewById(R.id.etUrl);

					Button btnOK = (Button) serverDlg.findViewById(R.id.btnOK);
					// All running downloads are cancelled before a new catalog loads, because the
					// list they report progress into is about to be replaced.
					btnOK.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
							for(ContentsData contentsData: contentsDataList) {
								if(contentsData != null) {
									DownloadFile downloadFile = app_.getDownloadFile(contentsData.getId());
									if(downloadFile != null) {
										downloadFile.cancelDownloadFile();
									}
								}
							}

							mServerUrl = etUrl.getText().toString();


							// Empty input leaves the dialog open and changes nothing. A non-empty
							// URL moves to the front without duplicates: with [A, B], entering B
							// gives [B, A], and the loading task then reads index 0 as its URL.
							if(!mServerUrl.equals("")){
								if(serverList.contains(mServerUrl)) {
									serverList.remove(serverList.indexOf(mServerUrl));
								}

								serverList.add(0, mServerUrl);

								contentsListLoadingTask_ = new ContentsListLoadingTask(false);
								contentsListLoadingTask_.execute();

								serverDlg.cancel();
							}
						}
					});

					ListView lvServer = (ListView)serverDlg.findViewById(R.id.listServer);  
					serverListAdapter = new ServerListAdapter(this, R.layout.server_list_row, serverList);
					lvServer.setAdapter(serverListAdapter);

					// Tapping a saved URL only fills the text field and moves the cursor to its
					// end; nothing loads until OK is pressed.
					lvServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {  
							etUrl.setText(serverList.get(position));
							etUrl.setSelection(etUrl.length());
						}  
					});


					serverDlg.show();
					break;
				default:
					break;
			}
		}
		return isHandled; 
	}

	/**
	 * Works in two passes: first one full-size ImageView is added per resource, then each child is
	 * fetched back by index and given its decoded bitmap with anti-aliasing on.
	 */
	private void setFlipperImages(int[] icons) {
		flipper_.removeAllViews();

		for (int i = 0; i < icons.length; i++) {
			ImageView v = new ImageView(this);
			v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			flipper_.addView(v);
		}

		for (int i = 0; i < icons.length; i++) {
			ImageView v = (ImageView) flipper_.getChildAt(i);
			v.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					icons[i]));
			((BitmapDrawable) v.getDrawable()).setAntiAlias(true);
		}

		Animation inFromRightAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in);
		// When a slide-in ends, the previously shown child is unselected and the new current child
		// is selected and remembered in currentView_.
		inFromRightAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(currentView_ != null)
					currentView_.setSelected(false);
				if(flipper_.getCurrentView() != null) {
					flipper_.getCurrentView().setSelected(true);
					currentView_ = flipper_.getCurrentView();
				}

			}
		});

		flipper_.setInAnimation(inFromRightAnimation);
		Animation outFromRightAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_left_out);
		flipper_.setOutAnimation(outFromRightAnimation);

		// The opening animation plays only when there is more than one image to rotate through.
		if (icons.length > 1)
			flipper_.startAnimation(inFromRightAnimation);
	}
	
	/**
	 * Returns contentsDir_/<id> and creates it if missing, so every caller (list loading,
	 * thumbnails, downloads, delete) also ensures the folder exists.
	 */
	private File getCurrentContentsDir(ContentsData data) {
		String path = contentsDir_.getPath() + "/" + data.getId();
		File currentContentsDir = new File(path);
		currentContentsDir.mkdirs();
		return currentContentsDir;
	}
	
	/**
	 * Compares canonical paths, so ids that resolve outside contentsDir_ are rejected: "book1" is
	 * accepted, while "../other" resolves beside the base and returns false. An IOException also
	 * returns false, which drops the entry.
	 */
	private boolean isInContentsDir(String id) {
		try {
			String base = contentsDir_.getCanonicalPath();
			String path = new File(contentsDir_, id).getCanonicalPath();
			return path.equals(base) || path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	// returns the zip url without its last path segment
	private String getRemoteReadServer(String zipUrl) {
		
		String[] split = zipUrl.split("\\/");
		int lengthOfPath = zipUrl.length() - split[split.length -1 ].length();
		return zipUrl.substring(0, lengthOfPath);
	}
	
	
	private void applyMainResolution() {
		ViewLayout.setLayoutParam( this, findViewById(R.id.photo_box_image), 720, 310, 0, 0);
		ViewLayout.setLayoutParam( this, findViewById(R.id.photo_box), ViewLayout.NONE, 310, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam( this, findViewById(R.id.bg_line), ViewLayout.NONE, 39, ViewLayout.NONE, 291);
		ViewLayout.setLayoutParam( this, findViewById(R.id.logo), 270, 105, 225, 69);
		ViewLayout.setLayoutParam( this, findViewById(R.id.list_frame), ViewLayout.NONE, ViewLayout.NONE, ViewLayout.NONE, 310);
		ViewLayout.setLayoutParam( this, findViewById(R.id.home_notice_fl), ViewLayout.NONE, ViewLayout.NONE, 0, 150);
	}
	
	
	/**
	 * Places each row view through ViewLayout. download, download_continue and view share one
	 * spot, and delete and cancel share another; setVisibility shows at most one view in each
	 * spot.
	 */
	public void applyListRowResolution(ContentsListAdapter.ViewHolder holder) {
		ViewLayout.setLayoutParam( this, holder.list_back, 720, 230, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam( this, holder.thumbnail, 121, 161, 37, 62);
		ViewLayout.setLayoutParam( this, holder.name, 350, ViewLayout.NONE, 190, -20);
		
		int height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		// For display heights of 1920 or more the title is scaled down to 60 percent: with a
		// height rate of 2.0, the size is 40 below that height and 24 at or above it.
		if( height < 1920.0F ) {
			holder.name.setTextSize(20 * ViewLayout.getHeightRate());
		} else {
			holder.name.setTextSize(20 * ViewLayout.getHeightRate() * 0.60f);
		}

		ViewLayout.setLayoutParam( this, holder.download_progress_frame, 350, 35, 190, 155);
		holder.download_progress_text.setTextSize(10*ViewLayout.getHeightRate());
		ViewLayout.setLayoutParam( this, holder.view, 146, 59, 555, 80);
		ViewLayout.setLayoutParam( this, holder.delete, 146, 59, 555, 150);
		ViewLayout.setLayoutParam( this, holder.download, 146, 59, 555, 80);
		ViewLayout.setLayoutParam( this, holder.download_continue, 146, 59, 555, 80);
		ViewLayout.setLayoutParam( this, holder.cancel, 146, 59, 555, 150);
	}
	
	/**
	 * Test-mode rows have only a thumbnail, a name, a view button and a delete button, so only
	 * these are placed.
	 */
	public void applyLocalListRowResolution(LocalContentsListAdapter.ViewHolder holder) {
		ViewLayout.setLayoutParam( this, holder.list_back, 720, 230, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam( this, holder.thumbnail, 121, 161, 37, 62);
		ViewLayout.setLayoutParam( this, holder.name, 350, ViewLayout.NONE, 190, 83);
		ViewLayout.setLayoutParam( this, holder.view, 146, 59, 555, 80);
		ViewLayout.setLayoutParam( this, holder.delete, 146, 59, 555, 150);
	}

	/**
	 * Returns true when either Wi-Fi or mobile data reports connected; other network types count
	 * as offline, which makes the catalog load from cache.
	 */
	private boolean checkNetworkStatus() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isWifiConn = false;
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (ni != null) {
			isWifiConn = ni.isConnected();
		}
		boolean isMobileConn = false;
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (ni != null) {
			isMobileConn = ni.isConnected();
		}
		return isWifiConn || isMobileConn;
	}
	
	/**
	 * Builds list rows straight from app_'s contents list on every call, so the list reflects
	 * whatever the tasks have last written there; items and ids are simply the position.
	 */
	public class ContentsListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return app_.sizeContentsData();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Rows are reused: a new row creates its holder and sizes its views once, while a
			// recycled row takes its holder from the tag. The adapter-wide holder field is set
			// here, before the register calls below, which bind to it.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.contents_list_row, null);

				holder = new ViewHolder();
				holder.list_back = convertView.findViewById(R.id.list_back);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.download = convertView.findViewById(R.id.download);
				holder.download_progress_frame = (FrameLayout) convertView.findViewById(R.id.download_progress_frame);
				holder.download_progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
				holder.download_progress_text = (TextView) convertView.findViewById(R.id.download_progress_text);
				holder.download_continue = convertView.findViewById(R.id.download_continue);
				holder.view = convertView.findViewById(R.id.view);
				holder.delete = convertView.findViewById(R.id.delete);
				holder.cancel = convertView.findViewById(R.id.cancel);
				convertView.setTag(holder);
				applyListRowResolution(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContentsData data = null;
			ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
			// The position is checked against the current list because the list can be replaced by
			// a reload between layout and binding.
			if (contentsDataList.size() > position) {
				data = contentsDataList.get(position);
			}
			if (data != null) {
				// The thumbnail file is decoded only when the list is not flinging, the item is
				// flagged as downloaded, and the file exists; every other case shows the
				// placeholder.
				if (isBusy_ == false) {
					if (data.isDownloadThumbnail() == true) {
						StringBuilder sb = new StringBuilder();
						sb.append(contentsDir_.getPath());
						sb.append("/");
						sb.append(data.getId());
						sb.append("/");
						sb.append(THUMBNAIL_FILENAME);
						String filename = sb.toString();
						File file = new File(filename);
						if (file.exists()) {
							holder.thumbnail.setImageBitmap(BitmapFactory.decodeFile(filename));
						} else {
							holder.thumbnail.setImageResource(R.drawable.list_photo_box);
						}
					} else {
						holder.thumbnail.setImageResource(R.drawable.list_photo_box);
					}
				} else {
					holder.thumbnail.setImageResource(R.drawable.list_photo_box);
				}
				holder.name.setText(data.getName());
				// Button visibility follows the download status alone; click listeners are
				// re-bound on each call because rows are recycled across positions.
				setVisibility(data.getDownloadStatus());

				registerViewButton(position);

				registerDeleteButton(position);

				registerDownloadContinueButton(position);

				registerCancelButton(position);

				registerDownloadButton(position);

				// Only PROGRESS writes the bar and label; for example, 42 sets the bar to 42 and
				// the text to "42%".
				if (data.getDownloadStatus() == ContentsData.DOWNLOAD_STATUS.SUCCESS
						|| data.getDownloadStatus() == ContentsData.DOWNLOAD_STATUS.FAIL) {

				} else if (data.getDownloadStatus() == ContentsData.DOWNLOAD_STATUS.PROGRESS) {
					holder.download_progress.setProgress(data.getDownloadProgress());
					holder.download_progress_text.setText(data.getDownloadProgress() + "%");
				} else if (data.getDownloadStatus() == ContentsData.DOWNLOAD_STATUS.INIT) {
				}
			}
			return convertView;
		}

		/**
		 * Download and continue share the same action; continuing resumes because DownloadFile
		 * appends to an existing content.zip_.
		 */
		private void registerDownloadButton(final int position) {
			holder.download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downloadFile(position);
				}
			});
		}
		private void registerDownloadContinueButton(final int position) {
			holder.download_continue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downloadFile(position);
				}
			});
		}
		/**
		 * Looks the item up again at click time, then opens the player with the item folder, the
		 * zip URL's directory as the remote read server, and a config bundle starting at scene
		 * "0".
		 */
		private void registerViewButton(final int position) {
			holder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ContentsData data = null;
					ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
					if (contentsDataList.size() > position) {
						data = contentsDataList.get(position);
					}
					if (data != null) {
						File currentContentsDir = getCurrentContentsDir(data);
						File zipPath = new File(currentContentsDir, "content.zip");
						Intent i = new Intent(HomeActivity.this, Player4UxActivity.class);
						Log.e("test", "path = " + zipPath);
						i.putExtra("contents_path", currentContentsDir.getPath());
						i.putExtra("remote_read_server", getRemoteReadServer(data.getZipurl()));
						Bundle bundle = new Bundle();
						bundle.putString("lastScene", "0");
						i.putExtra("xml_config", bundle);
						if(isUseAnalytics) {
							i.putExtra("tracker_id", data.gettrackerID());
						}
						startActivity(i);
					}
				}
			});
		}

		/**
		 * The item and its running task are looked up only when the user confirms; cancelling
		 * makes the task end through onCancelled, which sets the status to FAIL.
		 */
		private void registerCancelButton(final int position) {
			holder.cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
					alert.setIcon(R.drawable.icon);
					alert.setTitle(R.string.notification);
					alert.setMessage(R.string.stop_download_message);
					alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ContentsData data = null;
							ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
							if (contentsDataList.size() > position) {
								data = contentsDataList.get(position);
							}
							if (data != null) {
								DownloadFile downloadFile = app_.getDownloadFile(data.getId());
								if (downloadFile != null) {
									downloadFile.cancelDownloadFile();
								}
							}
							dialog.dismiss();
						}
					});
					alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.setCancelable(false);
					// The dialog is not shown while the activity is finishing, since showing a
					// dialog on a closing window fails.
					if(!isFinishing()) {
						alert.show();
					}
				}
			});
		}

		/**
		 * Asks for confirmation, then clears the item's downloaded files through deleteFile.
		 */
		private void registerDeleteButton(final int position) {
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
					alert.setIcon(R.drawable.icon);
					alert.setTitle(R.string.notification);
					alert.setMessage(R.string.delete_contents_message);
					alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteFile(position);
						}
					});
					alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.setCancelable(false);
					if(!isFinishing()) {
						alert.show();
					}
				}
			});
		}

		/**
		 * Status-to-buttons table: INIT shows Download; PROGRESS shows the bar and Cancel; FAIL
		 * shows the bar, Continue and Delete; SUCCESS shows View and Delete.
		 */
		private void setVisibility(ContentsData.DOWNLOAD_STATUS status) {
			if (status == ContentsData.DOWNLOAD_STATUS.INIT) {
				holder.download.setVisibility(View.VISIBLE);
				holder.download_progress_frame.setVisibility(View.GONE);
				holder.download_progress.setVisibility(View.GONE);
				holder.download_progress_text.setVisibility(View.GONE);
				holder.download_continue.setVisibility(View.GONE);
				holder.view.setVisibility(View.GONE);
				holder.delete.setVisibility(View.GONE);
				holder.cancel.setVisibility(View.GONE);
			} else if (status == ContentsData.DOWNLOAD_STATUS.PROGRESS) {
				holder.download.setVisibility(View.GONE);
				holder.download_progress_frame.setVisibility(View.VISIBLE);
				holder.download_progress.setVisibility(View.VISIBLE);
				holder.download_progress_text.setVisibility(View.VISIBLE);
				holder.download_continue.setVisibility(View.GONE);
				holder.view.setVisibility(View.GONE);
				holder.delete.setVisibility(View.GONE);
				holder.cancel.setVisibility(View.VISIBLE);
			} else if (status == ContentsData.DOWNLOAD_STATUS.FAIL) {
				holder.download.setVisibility(View.GONE);
				holder.download_progress_frame.setVisibility(View.VISIBLE);
				holder.download_progress.setVisibility(View.VISIBLE);
				holder.download_progress_text.setVisibility(View.VISIBLE);
				holder.download_continue.setVisibility(View.VISIBLE);
				holder.view.setVisibility(View.GONE);
				holder.delete.setVisibility(View.VISIBLE);
				holder.cancel.setVisibility(View.GONE);
			} else if (status == ContentsData.DOWNLOAD_STATUS.SUCCESS) {
				holder.download.setVisibility(View.GONE);
				holder.download_progress_frame.setVisibility(View.GONE);
				holder.download_progress.setVisibility(View.GONE);
				holder.download_progress_text.setVisibility(View.GONE);
				holder.download_continue.setVisibility(View.GONE);
				holder.view.setVisibility(View.VISIBLE);
				holder.delete.setVisibility(View.VISIBLE);
				holder.cancel.setVisibility(View.GONE);
			}
		}

		/**
		 * The DownloadFile constructor already marks the item as PROGRESS and registers the task
		 * in app_ before execute starts the transfer.
		 */
		private void downloadFile(int position) {
			ContentsData data = null;
			ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
			if (contentsDataList.size() > position) {
				data = contentsDataList.get(position);
			}
			if (data != null) {
				File currentContentsDir = getCurrentContentsDir(data);
				DownloadFile downloadFile = new DownloadFile(data.getZipurl(), data.getId(), currentContentsDir);
				downloadFile.execute();
			}
		}

		/**
		 * Removes every file in the item folder except the thumbnail, so both content.zip and a
		 * partial content.zip_ go; the folder itself stays, and the row returns to INIT.
		 */
		private void deleteFile(int position) {
			ContentsData data = null;
			ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
			if (contentsDataList.size() > position) {
				data = contentsDataList.get(position);
			}
			if (data != null) {
				File currentContentsDir = getCurrentContentsDir(data);
				String[] fileList = currentContentsDir.list();
				if (fileList != null) {
					for (String strFile : fileList) {
						if (strFile.contentEquals(THUMBNAIL_FILENAME) == false) {
							File file = new File(currentContentsDir, strFile);
							if (file.exists()) {
								file.delete();
							}
						}
					}
				}
				data.setDownloadStatus(ContentsData.DOWNLOAD_STATUS.INIT);
				notifyDataSetChanged();
			}
		}

		class ViewHolder {
			View list_back;
			ImageView thumbnail;
			TextView name;
			View line;    
			View download;
			FrameLayout download_progress_frame;
			ProgressBar download_progress;
			TextView download_progress_text;
			View download_continue;
			View view;
			View delete;
			View cancel;
		}
		
		/**
		 * Shared by all rows: it points to the row most recently bound in getView, and the
		 * register methods rely on that.
		 */
		private ViewHolder holder;
	}
	
	/**
	 * Loads and parses the catalog. The constructor runs on the UI thread, picks the URL and cache
	 * file, and decides whether to go online; doInBackground downloads and parses; onPostExecute
	 * publishes the result and works out each item's status from its files.
	 */
	private class ContentsListLoadingTask extends AsyncTask<URL, String, String> {
		ArrayList<ContentsData> tempContentsDataList = new ArrayList<ContentsData>();
		
		private URL url_;
		boolean isLocal_;
		File file_;
		
		public ContentsListLoadingTask(boolean isLocal) {
			//list 재요청시마다 서버주소 넣어야함.
			if(isAccessibleSeverList && serverList.size() > 0) {
				mServerUrl = serverList.get(0);
			}

			// Offline always forces local mode. A local request falls back to the network only
			// when no cache exists: a request with isLocal true and no cache file sets isLocal_
			// back to false. The check uses the argument, not isLocal_.
			findViewById(R.id.load_progress).setVisibility(View.VISIBLE);
			isLocal_ = isLocal;
			if(!checkNetworkStatus()){ //오프라인 모드 변경
				isLocal_ = true;
			}

			String[] segments = null;
			if(isAccessibleSeverList) {
				segments = mServerUrl.split("\\/");
			} else {
				segments = Server.URL.split("\\/");
			}

			// The cache file is named after the last URL segment, so ".../list.xml" is cached as
			// contentsDir_/list.xml and each server URL with a different file name keeps its own
			// cache.
			String fileName = segments[segments.length - 1];
			file_ = new File(contentsDir_.getPath() + "/" + fileName);
			
			
			try {
				if(isAccessibleSeverList) {
					url_ = new URL(mServerUrl);
				} else {
					url_ = new URL(Server.URL);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			if (isLocal == true) {
				if (file_.exists() == false) {
					isLocal_ = false;
				}
			}
		}
		
		@Override
		protected String doInBackground(URL... params) {
			String returnValue = "";
			try {
				boolean bNameTag = false;
				boolean bThumbnailTag = false;
				boolean bIdTag = false;
				boolean bZipurlTag = false;
				boolean bIconTag = false;
				boolean bTrackingIDTag = false;

				String name = "";
				String thumbnail = "";
				String id = "";
				String zipurl = "";
				String icon = "";
				String trackerID = "";

				LoadXmlData loadXmldata = new LoadXmlData();
				// Online mode refreshes the cache file first and returns "NetworkFail" if that
				// fails; both modes then parse from the local file.
				if (isLocal_ == false) {
					if (NetworkExceptionProcessor.getFile(HomeActivity.this,
						url_, networkAlertHandler_, 1, file_, R.drawable.icon)) {

					} else {
						returnValue = "NetworkFail";
						return returnValue;

					}

				}
				if (NetworkExceptionProcessor.processXmlInLocal(HomeActivity.this, file_,
					loadXmldata, networkAlertHandler_, 1)) {

				} else {
					returnValue = "LocalFail";
					return returnValue;
				}
				// A flat state machine: a start tag arms its flag, the next TEXT event fills that
				// field and disarms it, and each </book> turns the collected fields into one
				// ContentsData.
				int eventType_ = loadXmldata.parser.getEventType();
				while (eventType_ != XmlPullParser.END_DOCUMENT) {
					switch (eventType_) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String startTag = loadXmldata.parser.getName();
						if (startTag.compareTo("name") == 0) {
							bNameTag = true;
						} else if (startTag.compareTo("thumbnail") == 0) {
							bThumbnailTag = true;
						} else if (startTag.compareTo("id") == 0) {
							bIdTag = true;
						} else if (startTag.compareTo("zipurl") == 0) {
							bZipurlTag = true;
						} else if (startTag.compareTo("icon") == 0) {
							bIconTag = true;
						} else if (startTag.compareTo("trackingID") == 0) {
							bTrackingIDTag = true;
						}
						break;
					case XmlPullParser.TEXT:
						if (bNameTag) {
							bNameTag = false;
							name = loadXmldata.parser.getText();
							name.getBytes("UTF-8");
							// A literal backslash-n in the feed becomes a real line break, keeping
							// the first two pieces: "Vol\n1" with the two characters becomes
							// "Vol", a newline, and "1".
							if(name.contains("\\n")) {
								name = name.split("\\\\n")[0] + "\n" + name.split("\\\\n")[1];
							}
						} else if (bThumbnailTag) {
							bThumbnailTag = false;
							thumbnail = loadXmldata.parser.getText();
						} else if (bIdTag) {
							bIdTag = false;
							id = loadXmldata.parser.getText();
						} else if (bZipurlTag) {
							bZipurlTag = false;
							zipurl = loadXmldata.parser.getText();
						} else if (bIconTag) {
							bIconTag = false;
							icon = loadXmldata.parser.getText();
						} else if (bTrackingIDTag) {
							bTrackingIDTag = false;
							trackerID = loadXmldata.parser.getText();
						}
						break;

					case XmlPullParser.END_TAG:
						String endTag = loadXmldata.parser.getName();
						if (endTag.compareTo("book") == 0) {
							ContentsData data_ = new ContentsData();
							data_.setName(name);
							data_.setThumbnail(thumbnail);
							data_.setId(id);
							data_.setZipurl(zipurl);
							data_.setIcon(icon);
							data_.settrackerID(trackerID);
							// Only entries whose id resolves inside contentsDir_ are kept, because
							// the id is later used as a folder name for writes and deletes.
							if (isInContentsDir(id)) {
								tempContentsDataList.add(data_);
							} else {
								Log.w("Net", "Ignored contents with invalid id: " + id);
							}
							// Fields are reset after each book, so a tag that is missing from the
							// next book gives an empty string rather than the previous value.
							name = "";
							thumbnail = "";
							id = "";
							zipurl = "";
							icon = "";
							trackerID = "";
						}
						break;
					}
					eventType_ = loadXmldata.parser.next();
				}
				returnValue = "Complete";
			} catch (Exception e) {
				Log.e("Net", "(Exception)Failed in parsing ContentsListLoadingTask", e);
				returnValue = "Fail";
			}
			return returnValue;
		}

		@Override
		protected void onPostExecute(String result) {
			findViewById(R.id.load_progress).setVisibility(View.GONE);
			if (result.contentEquals("Complete") == true) {
				// The new list replaces app_'s contents only on success.
				app_.clearContentsData();
				app_.putAllContentsData(tempContentsDataList);
				if (contentsListAdapter_ != null) {
					contentsListAdapter_.notifyDataSetChanged();
				}
				ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
				// At most the first 5 items get thumbnails here. Offline, an item is flagged only
				// if its file already exists; online, a download is started. The rest wait for the
				// scroll listener; for example, item 7 starts no task now.
				final int thumbnailDownloadCount = 5;
				int dataCount = contentsDataList.size();
				if (dataCount > thumbnailDownloadCount) {
					dataCount = thumbnailDownloadCount;
				}
				for (int i = 0; i < contentsDataList.size(); i++) {
					ContentsData data = contentsDataList.get(i);
					if(data != null) {
						File currentContentsDir = getCurrentContentsDir(data);
						if(i < dataCount) {
							if (isLocal_ == true) {
								File file = new File(currentContentsDir, THUMBNAIL_FILENAME);
								if (file.exists()) {
									data.setDownloadThumbnail(true);
								}
							} else {
								downloadThumbnail_ = new DownloadThumbnail(data.getThumbnail(), i, currentContentsDir);
								downloadThumbnail_.execute();
							}
						}
						// Status comes from the disk: content.zip means SUCCESS; content.zip_
						// means PROGRESS if a task for the id is in app_'s download map, otherwise
						// FAIL (resumable); with neither file the status is INIT.
						File file = new File(currentContentsDir, "content.zip");
						File partFile = new File(currentContentsDir, "content.zip_");
						if (file.exists()) {
							data.setDownloadStatus(ContentsData.DOWNLOAD_STATUS.SUCCESS);
						} else if (partFile.exists()) {
							if (app_.containsKeyInDownloadMap(data.getId()) == true) {
								data.setDownloadStatus(ContentsData.DOWNLOAD_STATUS.PROGRESS);
							} else {
								data.setDownloadStatus(ContentsData.DOWNLOAD_STATUS.FAIL);
							}
						} else {
							data.setDownloadStatus(ContentsData.DOWNLOAD_STATUS.INIT);
						}
					}

				}
				if (contentsListAdapter_ != null) {
					contentsListAdapter_.notifyDataSetChanged();
				}
				listView_.setVisibility(View.VISIBLE);
				
				super.onPostExecute(result);
			} else {
				// When the network fetch fails but an earlier cache exists, a second task reloads
				// from that cache; other failures are only logged.
				if(result.equals("NetworkFail") && file_.exists()) {
					contentsListLoadingTask_ = new ContentsListLoadingTask(true);
					contentsListLoadingTask_.execute();
				}
				Log.w("Net", "Failed in ContentsListLoadingTask");
			}
		}
	}
	
	/**
	 * Downloads one content zip into content.zip_ and renames it to content.zip when done. The
	 * instance is registered in app_ by content id from construction until onPostExecute or
	 * onCancelled removes it. The notification fields are used only when isNotificationSupported
	 * is true.
	 */
	public class DownloadFile extends AsyncTask<String, Integer, String> {
		private File file_ = null;
		private File currentContentsDir_ = null;
		private String url_;
		private String filename_;
		boolean isNotificationSupported = false;

		private boolean bCanceled_ = false;


		//download notification section
		NotificationManager notificationManager;
		Notification notification;
		CharSequence tickerText;
		CharSequence contentTitle;
		CharSequence contentText;
		Context context;
		PendingIntent contentIntent;

		int icon;
		long time;

		/**
		 * Runs on the UI thread: it marks the item as PROGRESS at 0 percent and registers the
		 * task, so a catalog reload shows PROGRESS rather than FAIL while the transfer runs.
		 */
		public DownloadFile(String url, String filename, File currentContentsDir) {
			this.url_ = url;
			this.filename_ = filename;
			currentContentsDir_ = currentContentsDir;
			if (currentContentsDir_.exists() == false) {
				currentContentsDir_.mkdirs();
			}

			ContentsData data = app_.getContentsData(filename_);
			data.setDownloadStatus(ContentsData.DOWNLOAD_STATUS.PROGRESS);
			data.setDownloadProgress(0);
			if (app_.getContentsListAdapter() != null) {
				app_.getContentsListAdapter().notifyDataSetChanged();
			}

			if(isNotificationSupported) {
				downloadNotification();
			}

			app_.putDownloadFile(data.getId(), this);
		}

		/**
		 * cancel(false) does not interrupt the read. The loop stops at its next 4096-byte chunk
		 * through bCanceled_, and AsyncTask then calls onCancelled instead of onPostExecute.
		 */
		public void cancelDownloadFile() {
			cancel(false);
			bCanceled_ = true;
		}

		public void downloadNotification() {
			String ns = Context.NOTIFICATION_SERVICE;
			notificationManager = (NotificationManager) getSystemService(ns);

			context = getApplicationContext();
			icon = R.drawable.icon;
			tickerText = context.getString(R.string.downloading_contents);
			time = System.currentTimeMillis();
			
			notification = new Notification(icon, tickerText, time);

			ContentsData data = app_.getContentsData(filename_);
			contentTitle = data.getName();
			contentText = "0% complete";
			Intent notificationIntent = new Intent(Intent.ACTION_VIEW);

			Uri uri = Uri.parse("p4ux://"+filename_);

			notificationIntent.setData(uri);
			contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);

			notification.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);

			// The content id's hash code is the notification id, so each update replaces the same
			// notification.
			notificationManager.notify(filename_.hashCode(), notification);
		}

		@Override
		protected String doInBackground(String... params) {
			String returnValue = "";
			try {
				file_ = new File(currentContentsDir_, "content.zip_");

				URL url = new URL(url_);
				URLConnection conexion = url.openConnection();

				conexion.setConnectTimeout(4000);
				conexion.setReadTimeout(4000);

				// resume a partial download
				boolean bAppend_ = false;
				long currentBytes = 0;
				// A leftover partial file is resumed with a Range header; with 1,000,000 bytes on
				// disk the request asks for "bytes=1000000-".
				if (file_.exists()) 
				{
					bAppend_ = true;
					currentBytes = file_.length();
					conexion.addRequestProperty("Range", "bytes=" + currentBytes + "-");
				}
				conexion.connect();
				// a server that ignores the range sends the whole file again
				if (bAppend_ && conexion.getHeaderField("Content-Range") == null) {
					bAppend_ = false;
					currentBytes = 0;
				}
				// this will be useful so that you can show a tipical 0-100% progress bar
				int lenghtOfFile = conexion.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(conexion.getInputStream());
				OutputStream output = new FileOutputStream(file_, bAppend_);

				byte data_[] = new byte[4096];
				int count;
				int prevPercent = 0;
				// The total is the bytes already on disk plus the reply length: with 1,000,000
				// stored and 3,000,000 left, the first 4096 bytes give 25 percent. Progress is
				// published only when the whole percent changes.
				long contentsBytes = lenghtOfFile + currentBytes;


				while ((count = input.read(data_)) != -1 && bCanceled_ == false) {
					// writing data to file
					currentBytes += count;
					int percent = (int)((currentBytes*100)/contentsBytes);
					if(percent != prevPercent) {
						publishProgress(percent);
						prevPercent = percent;
					}
					output.write(data_, 0, count);
				}
				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				returnValue = "Fail";
				return returnValue;
			}

			if(bCanceled_ == true)
				returnValue = "Cancel";
			else
				returnValue = "Complete";
			return returnValue;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread; the progress value is always stored, but the list redraws at
			// most every 500 ms, using the static timestamp shared by all downloads.
			ContentsData data = app_.getContentsData(filename_);
			data.setDownloadProgress(progress[0]);
			if (app_.getContentsListAdapter() != null) {
				long currentTime = System.currentTimeMillis();
				if(currentTime - lastNotifyTime > 500) {
					app_.getContentsListAdapter().notifyDataSetChanged();
					lastNotifyTime = currentTime;
				}
			}

			if(isNotificationSupported) {
				contentText = progress[0] + "% "+context.getString(R.string.downloading);
				notification.setLatestEventInfo(context, contentTitle, contentText,
						contentIntent);
				notificationManager.notify(filename_.hashCode(), notification);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// The task is removed from the download map first, so later status checks no longer
			// treat this id as running.
			app_.removeDownloadFile(filename_);
			ContentsData data = app_.getContentsData(filename_);

			if(isNotificationSupported) {
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}

			if (result.contentEquals("Complete") == false) {
				data.setDownloadStatus(ContentsData.DOWNLOAD_STATUS.FAIL);
				if (app_.getContentsListAdapter() != null) {
					app_.getContentsListAdapter().notifyDataSetChanged();
				}

				if(isNotificationSupported) {
					contentText = context.getString(R.string.contents_download_error);
					notification.setLatestEventInfo(context, contentTitle, contentText,
							contentIntent);
					notificationManager.notify(filename_.hashCode(), notification);
				}

			} else {
				// Only a finished download is renamed to content.zip; that name alone makes the
				// item count as SUCCESS on the next catalog load.
				File newFile_ = new File(currentContentsDir_, "content.zip");
				file_.renameTo(newFile_);
				data.setDownloadStatus(ContentsData.DOWNLOAD_STATUS.SUCCESS);
				if (app_.getContentsListAdapter() != null) {
					app_.getContentsListAdapter().notifyDataSetChanged();
				}

				if(isNotificationSupported) {
					contentText = context.getString(R.string.contents_download_complete);
					notification.setLatestEventInfo(context, contentTitle, contentText,
							contentIntent);
					notificationManager.notify(filename_.hashCode(), notification);
				}

				super.onPostExecute(result);
			}
		}
		
		@Override
		protected void onCancelled() {
			// Same bookkeeping as a failed download: the task is unregistered and the item is set
			// to FAIL, keeping the partial file for resuming.
			app_.removeDownloadFile(filename_);
			ContentsData data = app_.getContentsData(filename_);
			data.setDownloadStatus(ContentsData.DOWNLOAD_STATUS.FAIL);
			if (app_.getContentsListAdapter() != null) {
				app_.getContentsListAdapter().notifyDataSetChanged();
			}

			if(isNotificationSupported) {
				contentText = context.getString(R.string.contents_download_stop);
				notification.setLatestEventInfo(context, contentTitle, contentText,
						contentIntent);
				notificationManager.notify(filename_.hashCode(), notification);
			}

			super.onCancelled();
		}
	}
	
	/**
	 * Fetches one item's thumbnail into its folder and records the result in the item's flag,
	 * found through index_ in app_'s current list.
	 */
	private class DownloadThumbnail extends AsyncTask<URL, String, String> {

		private File file_ = null;
		private File currentContentsDir_ = null;
		private String url_;
		private int index_;

		public DownloadThumbnail(String url, int index, File currentContentsDir) {
			this.url_ = url;
			this.index_ = index;
			currentContentsDir_ = currentContentsDir;
		}

		protected String doInBackground(URL... urlParams) {
			String returnValue = "";
			try {

				file_ = new File(currentContentsDir_, THUMBNAIL_FILENAME);
				// A fetch that returns false still yields "Complete"; only the item flag records
				// the failure. Exceptions yield "Fail", and onPostExecute then deletes the file.
				boolean isFetched = NetworkExceptionProcessor.getFile(HomeActivity.this, new URL(url_), networkAlertHandler_, 1, file_, R.drawable.icon);
						returnValue = "Complete";
						ArrayList<ContentsData> contentsDataList = app_.valuesContentsData();
						ContentsData data = contentsDataList.get(index_);
						if (data != null) {
							data.setDownloadThumbnail(isFetched);
						}

			} catch (MalformedURLException e) {
				Log.e("Net", "(MalformedURLException)Failed in parsing ProductThumbnailXML", e);
				returnValue = "Fail";
			} catch (Exception e) {
				Log.e("Net", "(Exception)Failed in parsing ProductThumbnailXML", e);
				returnValue = "Fail";
			}
			return returnValue;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (result.contentEquals("Complete") == false) {
				deleteFile();
			} else {
				if (contentsListAdapter_ != null) {
					contentsListAdapter_.notifyDataSetChanged();
				}

				super.onPostExecute(result);
			}
		}

		private void deleteFile() {
			if (file_ != null) {
				if (file_.exists()) {
					file_.delete();
				}
			}
		}
	}
	
	////////////////////////////////////////////////////////////// 
	// notice
	////////////////////////////////////////////////////////////// 
	private void loadNotice()
	{
		// Runs on a plain thread because it does network I/O; the parsed notice goes to uiHandler,
		// because views may only be touched on the main thread. Any exception ends silently with
		// no notice shown.
		new Thread() {
			public void run()
			{
				String url = Server.NOTICE_URL ;
				
		
				try
				{
					HttpURLConnection conn = newHttpURLConnectionGet(new URL(url), TIME_OUT);
					
					StringBuilder sb = new StringBuilder();
					
					if( conn != null ) {
						
						BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						
						// Lines are joined without separators; this does not affect JSON that
						// spans several lines.
						for( ; ; )
						{
							String str = reader.readLine();
							if( str == null ) break;
							
							sb.append(str);
						}
						reader.close();
					}
					
					String msg = parseJSON( sb.toString() );
					
					if( msg != "" )
					{
						uiHandler.obtainMessage(0, msg).sendToTarget();
					}       
				} 
				catch( Exception e )
				{
				}
			}
		}.start();
	}
	
	
	/**
	 * Only configures the GET request; the connection opens when getInputStream is first called.
	 */
	private HttpURLConnection newHttpURLConnectionGet(URL url, int timeout) throws IOException
	{
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		
		if( urlConnection != null )
		{
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setReadTimeout(timeout);
			urlConnection.setUseCaches(false);
			
			urlConnection.setRequestMethod("GET");
			
			urlConnection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml");
			
			urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
		}
		
		return urlConnection;
	}
	  /**
	   * Connect and read timeout for the notice request, 60000 ms; it is an instance field set at
	   * construction, before loadNotice runs.
	   */
	  private final int TIME_OUT = 60000 ;
	
	private String parseJSON( String response )
	{
		
		try
		{
			// The response must be an object with "type", "contents" and "result"; a missing key
			// throws JSONException and gives "". For
			// {"type":"x","contents":"Hi","result":"success"} the method returns "Hi".
			JSONObject jobj = new JSONObject( response ) ;
			String type = jobj.getString( "type" ) ;
			String contents = jobj.getString( "contents" ) ;
			String result = jobj.getString( "result" ) ;
			
			if( result != null && result.equals( "success" ) ) 
			{
				return contents ; 
			}
		} 
		catch( JSONException e )
		{
		}
		
		return "" ;
	}
	
	 /**
	  * Created on the main thread with the activity; msg.obj carries the notice text from
	  * loadNotice.
	  */
	 Handler uiHandler = new Handler()
	 {
		 @Override
		 public void handleMessage(Message msg)
		 {
			 checkAlreadRead( (String)(msg.obj) );
		 }
	 } ;
	 
	 // shows the notice unless it was already shown
	 private void checkAlreadRead( String msg )
	 {
		 // The notice is shown only when its text differs from the last one stored. It is stored
		 // as soon as it is shown, so the same text does not appear on a later launch even if it
		 // was never tapped.
		 if( msg != null )
		 {
			 SharedPreferences pref = getSharedPreferences( "NAME_NOTICE", Context.MODE_PRIVATE );
			 
			 String key = pref.getString( "KEY_MESSAGE", null );
			 if( key == null ||
					 ( key != null && !msg.equals( key ) ) )
			 {
				 TextView tv = (TextView) findViewById( R.id.home_notice_tv );
				 tv.setText( msg );
				 
				 findViewById( R.id.home_notice_fl ).setVisibility(View.VISIBLE);
				 
				 // Tapping the text hides the notice frame.
				 tv.setOnClickListener( new View.OnClickListener()
				 {
					 public void onClick(View v)
					 {
						 findViewById( R.id.home_notice_fl ).setVisibility(View.GONE);
					 }
				 });
				 SharedPreferences.Editor e = pref.edit();
				 e.putString( "KEY_MESSAGE", msg );
				 e.commit();
			 } 
		 }
	 }
		
  ////////////////////////////////////////////////////////////// 
  // test mode
  ////////////////////////////////////////////////////////////// 
  private ArrayList<String> localContentsList;

  /**
   * Test mode: the base folder switches to Player4UX_test, and only subfolders that contain
   * document.st are listed by name.
   */
  private class LocalContentsListLoadingTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;

		@Override
		protected Void doInBackground(Void... params) {
			contentsDir_ = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Player4UX_test");
			contentsDir_.mkdirs();
			File nomediaFile = new File(contentsDir_, ".nomedia");
			if(!nomediaFile.exists()) {
				try {
					nomediaFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs off the UI thread and appends to localContentsList, which the adapter reads
			// only after onPostExecute installs it.
			String[] dirList = contentsDir_.list();
			for(String dir: dirList){
				File dirFile = new File(contentsDir_, dir);
				if(dirFile.isDirectory() && new File(contentsDir_ + "/" + dir, "document.st").exists()) {
					localContentsList.add(dir);
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(HomeActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			// The adapter is created only after the scan, so getCount sees the finished list.
			localContentsListAdapter_ = new LocalContentsListAdapter();
			listView_.setVisibility(View.VISIBLE);
			listView_.setAdapter(localContentsListAdapter_);
		}
	}
	
	LocalContentsListAdapter localContentsListAdapter_;
	
	/**
	 * Rows show local folder names; View opens the player with only the folder path, without a
	 * remote server or config.
	 */
	public class LocalContentsListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return localContentsList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.local_contents_list_row, null);

				holder = new ViewHolder();
				holder.list_back = convertView.findViewById(R.id.list_back);
				holder.thumbnail = convertView.findViewById(R.id.thumbnail);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.view = convertView.findViewById(R.id.view);
				holder.delete = convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
				applyLocalListRowResolution(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(localContentsList.get(position) != null) {
				final String contentsName = localContentsList.get(position);
				if(holder.name != null) {
					holder.name.setText(contentsName);
				}
				
				if(holder.view != null) {
					holder.view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(HomeActivity.this, Player4UxActivity.class);
							i.putExtra("contents_path", contentsDir_ + "/" + contentsName);
							startActivity(i);
						}
					});
				}
				
				if(holder.delete != null) {
					holder.delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
							alert.setIcon(R.drawable.icon);
							alert.setTitle(R.string.notification);
							alert.setMessage(R.string.delete_contents_message);
							alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteFile(contentsName);
								}
							});
							alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alert.setCancelable(false);
							if(!isFinishing()) {
								alert.show();
							}
						}
					});
				}
				
			}
			
			return convertView;
		}

		/**
		 * Deletes the files directly inside the folder, then the folder itself, then the row by
		 * name; File.delete does not remove a folder that still has entries.
		 */
		private void deleteFile(String contentsName) {
			File dir = new File(contentsDir_, contentsName);
			String[] fileList = dir.list();
			for(String strFile: fileList) {
				File file = new File(dir, strFile);
				if(file.exists()){
					file.delete();
				}
			}
			dir.delete();
			localContentsList.remove(contentsName);
			notifyDataSetChanged();
		}

		/**
		 * Holder for test-mode rows, set on each getView call and cached in the row's tag like the
		 * catalog holder.
		 */
		class ViewHolder {
			View list_back;
			public View thumbnail;
			TextView name;
			View line;    
			View view;
			View delete;
		}
		
		private ViewHolder holder;
	}
  ////////////////////////////////////////////////////////////// 
  // end test mode
  ////////////////////////////////////////////////////////////// 
	
	
	//////////////////////////////////////////////////////////////
	// server list
	//////////////////////////////////////////////////////////////
	private class ServerListAdapter extends ArrayAdapter<String> {


	    /**
	     * In use this is the same list object as serverList, so removing from serverList also
	     * changes what this adapter shows.
	     */
	    ArrayList<String> items;

	    public ServerListAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
	            super(context, textViewResourceId, items);
	            this.items = items;
	    }

	    @Override
	    public View getView(final int position, View v, ViewGroup parent) {
	            View view = v;

	            if (view == null) {
	                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    view = vi.inflate(R.layout.server_list_row, null);
	                    
	                    ServerListHolder holder = new ServerListHolder();
	                    holder.textUrl = (TextView) view.findViewById(R.id.textUrl);
	                    holder.btnDel = (Button) view.findViewById(R.id.btnDel);
	                    view.setTag(holder);
	            }

	            ServerListHolder holder = (ServerListHolder) view.getTag();

	            if (holder.textUrl != null) {
	            	holder.textUrl.setText(items.get(position));
	            }

	            if (holder.btnDel != null) {
	                    holder.btnDel.setOnClickListener(new View.OnClickListener() {
	                            public void onClick(View v) {
	                                    // Removes by the row's position: in [A, B, C], deleting
	                                    // row 1 leaves [A, C]; the change is saved with the rest
	                                    // of the list in onPause.
	                                    serverList.remove(position);
	                                    
	                                    notifyDataSetChanged();
	                            }
	                    });
	            }

	            return view;
	    }

	}
	
	/**
	 * Caches the URL label and delete button of a recycled server-list row so they are not looked
	 * up again.
	 */
	static class ServerListHolder {
		TextView textUrl;
		Button btnDel;
    }
}
