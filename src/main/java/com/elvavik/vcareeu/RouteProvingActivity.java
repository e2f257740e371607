/*
 * Sends the phone's Wi-Fi credentials to a gateway device by one of three modes, then passes the
 * found device's IP and MAC to GatewayProvingActivity. The gwA mode starts a multicast smart-link
 * with the SSID and password. The gwB mode feeds the password to EasySdk and polls for a reply. AP
 * mode waits until the phone has joined the device's "alarm-system" hotspot, then searches for the
 * device over UDP. Each mode ticks a progress runnable on handler every 50 ms, and the button
 * label plus checked_flag decide which stop method runs. Worker threads report back through
 * mhandler messages, leaving results in ip_address, mac_address or parts before meditor saves
 * them.
 */
package com.elvavik.vcareeu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raltara.camera.util.CommonUtil;
import com.raltara.camera.util.WifiAutoConnectManager;
import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.elvavik.miguardeu.R;
import com.elvavik.vcareeu.utils.MACTools;
import com.elvavik.vcareeu.utils.OnUdpReceiveListener;
import com.elvavik.vcareeu.utils.TcpPacket;
import com.elvavik.vcareeu.utils.UDPSocket;
import com.elvavik.vcareeu.view.DialogFactory;
import com.elvavik.vcareeu.wifi.WifiAdmin;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import yhq.jad.easysdk.EasySdk;

/**
 * Implements OnClickListener only for the cancel button; the start button, the radio buttons and
 * the checkbox use their own listener fields.
 */
public class RouteProvingActivity extends Activity implements OnClickListener {

	public static final String EXTRA_SMARTLINK_VERSION = "EXTRA_SMARTLINK_VERSION";
	public static WifiManager.MulticastLock lock;
	Button butn;
	ImageView ivViewPw;
	TextView tips;
	ProgressBar progressBar;
	WifiManager wifiManager;
	private DatagramSocket socket;
	private TimerTask task;
	private DatagramPacket packetToSend;
	private Timer timer;
	private String ip_address, mac_address;
	private ReceiveData receiveData;
	private UDPSocket apSocket;
	private Socket ck_socket;
	private SharedPreferences preferences = null;
	private Editor editor = null;
	private Button btn_cancel = null;
	private WifiManager manager;
	boolean teo = false;
	/**
	 * Both defaults are replaced in onCreate by string resources; BUTN_STOP also marks a running
	 * mode, since the start, back and cancel handlers compare the button text against it.
	 */
	String BUTN_STAR = "Start";
	String BUTN_STOP = "Stop";
	private WifiAdmin wifiAdmin;
	private List<ScanResult> scanResults;
	EditText souce_pskEditText = null;
	TextView souce_ssidText = null;
	private int ssid_saved; // to save user's original wifi network Id
	/**
	 * Filled by getdata with the SSIDs captured in onCreate.
	 */
	private String[] mssid;
	/**
	 * Fields of the last accepted device reply, split on commas; message 7 and IsNew use parts[0]
	 * as the device IP and parts[1] as its MAC.
	 */
	private String[] parts;
	/**
	 * Main-thread handler for the progress, poll and check runnables; the stop methods remove them
	 * by reference, so each must be posted on this same handler.
	 */
	Handler handler = new Handler();
	// 默认最大的progressbar为1200，即1分钟
	int Maxtime = 1200;
	private RadioButton gwA, gwB, gwAp;
	private LinearLayout ssid_layout;
	private RadioGroup select_gw;
	/**
	 * Set to "gwA", "gwB" or "ap_mode" when a run starts; the stop paths pick the stop method from
	 * it, and the empty default matches none, so nothing is stopped.
	 */
	private String checked_flag = "";
	// mWifiAutoConnectManager也是判断用的;
	private WifiAutoConnectManager mWifiAutoConnectManager;
	/**
	 * Created on the first AP-mode press; onResume and onPause register and unregister it only
	 * once mWifiAutoConnectManager is non-null.
	 */
	private BroadcastReceiver mWifiConnectBroadcastReceiver;
	private IntentFilter mWifiConnectIntentFilter;
	/**
	 * start AP_MODE parameters
	 */
	private InetAddress inetAddress;
	private int networkId;
	private String flag;
	private WifiInfo currentWifiInfo;
	private List<WifiConfiguration> configuratedList;
	private List<ScanResult> scanResultList;

	private String SCANSSID;
	/**
	 * Quoted form of the SSID, which is how configured networks and WifiInfo report it; mlinkwifi
	 * sets it again from the SSID it receives.
	 */
	private String CONFIGURATESSID = "\"" + SCANSSID + "\"";
	/**
	 * Set by mlinkwifi once the hotspot shows up in the scan results; apWifiCheck waits for a
	 * connection only after that.
	 */
	private boolean canConnectable = false;
	private boolean isConfigurated = false;
	private boolean isConnected = false;
	private BroadcastReceiver wifiConnectReceiver;
	private boolean wifiisconnected = false;
	/**
	 * Counts failed apWifiCheck connection checks; stopApMode resets it.
	 */
	private int waitCount = 0;
	private boolean success = false;
	/**
	 * False between onPause and onResume, so timeout dialogs and the AP help dialog appear only
	 * while the screen is in front.
	 */
	private boolean isRunning = true;
	private CheckBox ap_mode;
	private ImageButton ap_explanation;
	/**
	 * Counts IsNew attempts, starting from 1.
	 */
	private int again = 1;

	private boolean isNew = false;
	/**
	 * True while no AP search is pending; apConnect's sender thread loops while it is false, and
	 * the first usable reply or stopApMode sets it back to true.
	 */
	private boolean isSearchSuccess = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((Zksmart) getApplication()).addActivitys(this);
		setContentView(R.layout.activity_route_proving);
		manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// startScan is asynchronous, so getScanResults here returns whatever results the system
		// already holds.
		manager.startScan();
		scanResults = manager.getScanResults();
		wifiAdmin = new WifiAdmin(this);
		sdk = new EasySdk();
		preferences = getSharedPreferences("gw_mac", MODE_PRIVATE);
		editor = preferences.edit();
		BUTN_STAR = getString(R.string.activity_route_proving_xml_start);
		BUTN_STOP = getString(R.string.butn_staring);
		// The start button id comes from the zuo.biao library's R class rather than the app's own.
		butn = (Button) findViewById(zuo.biao.library.R.id.start);
		butn.setOnClickListener(buton_onclik);
		tips = (TextView) findViewById(R.id.tips);

		souce_pskEditText = (EditText) findViewById(R.id.et_psk);
		// The password starts hidden; ivViewPw's tag tracks the state, with null or 0 meaning
		// hidden.
		souce_pskEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

		souce_ssidText = (TextView) findViewById(R.id.et_ssid);

		progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
		progressBar.setMax(Maxtime);
		btn_cancel = (Button) findViewById(R.id.cancel);
		btn_cancel.setOnClickListener(this);
		gwAp = (RadioButton) findViewById(R.id.gwAp);
		gwA = (RadioButton) findViewById(R.id.gwA);
		gwB = (RadioButton) findViewById(R.id.gwB);
		gwA.setOnClickListener(gwA_onclick);
		gwB.setOnClickListener(gwB_onclick);
		ap_mode = (CheckBox) findViewById(R.id.ap_mode);

		ivViewPw = (ImageView) findViewById(R.id.ivViewPw);
		ivViewPw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null tag counts as hidden, so the first tap shows the password and sets the
				// tag to 1.
				if (ivViewPw.getTag() != null && !ivViewPw.getTag().equals(0)) {
					ivViewPw.setImageResource(R.drawable.pwd_eye_gray);
					souce_pskEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					ivViewPw.setTag(0);
				} else {
					ivViewPw.setImageResource(R.drawable.pwd_eye_blue);
					souce_pskEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					ivViewPw.setTag(1);
				}
			}
		});
		ap_explanation = (ImageButton) findViewById(R.id.ap_explanation);
		ap_explanation.setOnClickListener(ap_explanation_onclick);
		ssid_layout = (LinearLayout) findViewById(R.id.ssid_layout);

		select_gw = (RadioGroup) findViewById(R.id.select_gw);
		select_gw.setOnCheckedChangeListener(modeListener);
		ap_mode.setOnCheckedChangeListener(ap_onchecked);
		// The shared linker instance is configured once here; setSmartLinker only replaces its
		// listener before each start.
		smartLinker = MulticastSmartLinker.getInstance();
		((MulticastSmartLinker) smartLinker).setMixType(2);
		// Prefills the SSID field from the current Wi-Fi connection.
		Start();
	}

	View.OnClickListener gwA_onclick = new OnClickListener() {
		public void onClick(View v) {
			// Only the new-gateway choice allows AP mode.
			ap_mode.setEnabled(true);
		}
	};

	View.OnClickListener gwB_onclick = new OnClickListener() {
		public void onClick(View v) {
			// Unchecking fires ap_onchecked's unchecked branch, which restores the gateway choice
			// and the Start label.
			ap_mode.setEnabled(false);
			ap_mode.setChecked(false);
		}
	};

	View.OnClickListener ap_explanation_onclick = new OnClickListener() {
		public void onClick(View v) {
			if (isRunning) {
				DialogFactory mDlg = new DialogFactory(RouteProvingActivity.this);
				mDlg.ap_explanation();
			}
		}
	};

	CompoundButton.OnCheckedChangeListener ap_onchecked = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// When checked, the gateway choice is hidden and the button shows the connect label,
			// because an AP run starts from the Wi-Fi settings screen and not from this button.
			if (isChecked) {
				select_gw.setVisibility(View.GONE);
				butn.setText(R.string.go_to_connect);
				tips.setText(R.string.RouteProvingActivity_tips);
			} else {
				ssid_layout.setVisibility(View.VISIBLE);
				select_gw.setVisibility(View.VISIBLE);
				butn.setText(R.string.activity_route_proving_xml_start);
				tips.setText(R.string.activity_route_proving_xml_press);
			}
		}
	};

	RadioGroup.OnCheckedChangeListener modeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only the labels change here; the start handler reads the checked radio button
			// itself.
			switch (checkedId) {
			case R.id.gwAp:
				tips.setText(R.string.RouteProvingActivity_tips);
				butn.setText(R.string.go_to_connect);
				break;
			case R.id.gwA:
				tips.setText(R.string.activity_route_proving_xml_press);
				butn.setText(R.string.activity_route_proving_xml_start);
				break;
			// Covers gwB, which also gets the old-gateway notice above the usual prompt.
			default:
				tips.setText(getString(R.string.old_gateway) + "\n\n" + getString(R.string.activity_route_proving_xml_press));
				butn.setText(R.string.activity_route_proving_xml_start);
				break;
			}
		}
	};

	/**
	 * Copies SSIDs from the scan results captured in onCreate, keeping scan order; an empty list
	 * gives an empty array.
	 */
	public String[] getdata() {
		mssid = new String[scanResults.size()];
		for (int i = 0; i < scanResults.size(); i++) {
			mssid[i] = scanResults.get(i).SSID;
		}
		return mssid;
	}

	private void Start() {
		// Get the SSID of the currently connected wifi
		WifiManager mWifiManager;
		WifiInfo wifiConnectedInfo;
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager.isWifiEnabled()) {
			wifiConnectedInfo = mWifiManager.getConnectionInfo();

			String saved_ssid = wifiConnectedInfo.getSSID();
			// Strips the surrounding quotes: for a reported value of "Home" with quotes, length 6
			// and n = 0, substring(1, 5) gives Home.
			int n = saved_ssid.indexOf('"');
			if (n >= 0) {
				saved_ssid = saved_ssid.substring(1 + n,
						saved_ssid.length() - 1);
			}
			souce_ssidText.setText(saved_ssid);
			// Kept so it can be passed on to the next screen as ssid_saved.
			ssid_saved = wifiConnectedInfo.getNetworkId();
		}
	}

	/**
	 * 判断WIFI是否为可用网络，而且是"alarm-system"
	 */
	public static boolean isWifiConnected(Context context) {
		// Compares against the hotspot name including its surrounding double quotes.
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo.isConnected()
				&& wifiNetworkInfo.getExtraInfo().equals("\"alarm-system\"")) {
			Log.i("tag", "success");
			return true;
		} else
			return false;
	}

	private EasySdk sdk;
	private ISmartLinker smartLinker;

	private void setSmartLinker() {
		smartLinker
				.setOnSmartLinkListener(new OnSmartLinkListener() {
					@Override
					public void onLinked(SmartLinkedModule module) {
						ip_address = module.getModuleIP();
						mac_address = module.getMac();
						if (ip_address != null
								&& ip_address.equals("0.0.0.0"))
							mhandler.sendEmptyMessage(6);
						else {
							meditor(ip_address, mac_address);
							stopSmartLink();
						}

					}

					// Completion and timeout do nothing here; a run ends through onLinked, the
					// Stop button, back or cancel, or the smartLinkProgress limit.
					@Override
					public void onCompleted() {

					}

					@Override
					public void onTimeOut() {

					}
				});

	}

	/**
	 * Returns lower-case hex with no padding. For example, 10 gives "a" and
	 * 255 gives "ff".
	 */
	String convertDecimalToHex(int b) {
		return Integer.toHexString(b);
	}

	// method of button
	OnClickListener buton_onclik = new OnClickListener() {
		// Whether a run is in progress is read from the button label. A run is active only while
		// the label equals BUTN_STOP. AP mode's start then opens the system Wi-Fi settings.
		public void onClick(View v) {
			if (!BUTN_STOP.equals(butn.getText().toString())) {

				wifiManager = (WifiManager) getApplicationContext()
						.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager.isWifiEnabled()) {
					// smartLinkProgress is posted before start, so even when start throws, the
					// progress keeps running and the label still switches to Stop.
					if (gwA.isChecked()) {// designate_outside
						select_gw.setEnabled(false);
						flag = "new_wifi";
						String pskString = souce_pskEditText.getText()
								.toString().trim();
						String ssidstr = souce_ssidText.getText().toString()
								.trim();
						try {
							// setting smartlinker parameter
							handler.post(smartLinkProgress);
							setSmartLinker();
							smartLinker.start(
									RouteProvingActivity.this
											.getApplicationContext(),
									pskString,
									ssidstr);

						} catch (Exception e) {
							e.printStackTrace();
						}
						butn.setText(BUTN_STOP);
						checked_flag = "gwA";
					} else if (gwB.isChecked()) {// designate_inside

						select_gw.setEnabled(false);
						flag = "old_wifi";
						// Only the password goes to EasySdk; the SSID field is not passed in this
						// mode.
						int len = souce_pskEditText.getText().length();
						byte[] bt = souce_pskEditText.getText().toString()
								.getBytes();
						sdk.Start(bt, len);
						handler.post(easySdkPoll);
						butn.setText(BUTN_STOP);
						checked_flag = "gwB";
					} else if (gwAp.isChecked()) {// ap_mode
						// The receiver is built and registered only on the first AP-mode press;
						// later presses just reopen the Wi-Fi settings.
						if (mWifiAutoConnectManager == null) {
							mWifiAutoConnectManager = WifiAutoConnectManager
									.newInstance(wifiManager);
							mWifiConnectBroadcastReceiver = new BroadcastReceiver() {
								@Override
								public void onReceive(Context contex,
										Intent intent) {
									String action = intent.getAction();
									if (WifiManager.NETWORK_STATE_CHANGED_ACTION
											.equals(action)) {
										NetworkInfo networkInfo = intent
												.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
										// 获取网络连接状态
										if (DetailedState.CONNECTED == networkInfo
												.getDetailedState()) {
											// The flow continues only once the phone is connected
											// to the device's "alarm-system" hotspot. A CONNECTED
											// broadcast starts a new progress run and a new
											// apConnect unless one is running.
											if ("alarm-system"
													.equals(CommonUtil
															.getSSID(RouteProvingActivity.this))
													&& !BUTN_STOP.equals(butn.getText().toString())) {
												// 设备已经连接上wifi
												flag = "ap_mode";
												handler.post(apProgress);
												checked_flag = "ap_mode";
												butn.setText(BUTN_STOP);
												apConnect();
											}
										}
									}
								}
							};
							mWifiConnectIntentFilter = new IntentFilter();
							mWifiConnectIntentFilter
									.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
							registerReceiver(mWifiConnectBroadcastReceiver,
									mWifiConnectIntentFilter);
						}
						// 设置WiFi网络
						startActivity(new Intent(
								android.provider.Settings.ACTION_WIFI_SETTINGS));
					}
				} else {
					DisplayToast(getString(R.string.RouteProvingActivity_no_connect_wifi));
				}

			} else {
				// The Stop press re-enables the mode choice, then stops whichever mode started the
				// run.
				select_gw.setEnabled(true);
				if ("gwA".equals(checked_flag)) {
					stopSmartLink();
				} else if ("gwB".equals(checked_flag)) {
					stopEasySdk();
				} else if ("ap_mode".equals(checked_flag)) {
					stopApMode();
				}
			}
		}
	};

	/**
	 * Detaches the listener, stops the linker, clears the progress and its runnable and restores
	 * the Start label; used by the timeout, Stop, back and cancel paths and after a module is
	 * found.
	 */
	private void stopSmartLink() {
		smartLinker
				.setOnSmartLinkListener(null);
		smartLinker.stop();
		progressBar.setProgress(0);
		handler.removeCallbacks(smartLinkProgress);
		butn.setText(BUTN_STAR);
	}

	/**
	 * Same steps as stopSmartLink, for EasySdk; removing easySdkPoll ends polling even when a tick
	 * is already queued.
	 */
	private void stopEasySdk() {
		sdk.Stop();
		progressBar.setProgress(0);
		handler.removeCallbacks(easySdkPoll);
		butn.setText(BUTN_STAR);
	}

	/**
	 * Resets AP-mode state so another run can start. Setting isSearchSuccess to true ends
	 * apConnect's sender loop, and the timer, broadcast socket and UDP search socket are closed.
	 * The label goes back to the connect text, not BUTN_STAR.
	 */
	private void stopApMode() {
		waitCount = 0;
		isSearchSuccess = true;
		progressBar.setProgress(0);
		if (timer != null)
			timer.cancel();
		if(socket != null)
			socket.close();
		if (apSocket != null)
			apSocket.stopUDPSocket();
		handler.removeCallbacks(apWifiCheck);
		handler.removeCallbacks(apProgress);
		butn.setText(R.string.go_to_connect);
	}

	// smartlink
	Runnable smartLinkProgress = new Runnable() {
		// Starting from 0, 1200 posts of 50 ms reach Maxtime. The timeout dialog shows only when
		// isRunning is true, but the stop runs either way.
		public void run() {
			int progress = progressBar.getProgress();
			if (progress < Maxtime) {
				progress++;
				progressBar.setProgress(progress);
				handler.postDelayed(smartLinkProgress, 50);
			} else if (progress >= Maxtime) {
				if (isRunning) {
					new DialogFactory(RouteProvingActivity.this).timeoutDlg();
				}
				stopSmartLink();
			}

		}
	};

	// designate_inside
	Runnable easySdkPoll = new Runnable() {
		// Each tick polls sdk.chek_data. A null reply advances the progress the same way as
		// smartLinkProgress, and a non-null reply is decoded and ends the run.
		public void run() {
			byte[] a = sdk.chek_data();
			if (a != null) {
				// A 42-byte reply is read with its IPv4 address in bytes 32 to 35 and its MAC in
				// bytes 36 to 41.
				if (a.length == 42) {
					// & 0xff reads each signed byte as 0 to 255, so byte -64 gives 192.
					ip_address = String.valueOf(a[32] & 0xff) + "."
							+ String.valueOf(a[33] & 0xff) + "."
							+ String.valueOf(a[34] & 0xff) + "."
							+ String.valueOf(a[35] & 0xff);
					mac_address = "MAC=";
					for (int i = 36; i < 42; i++) {
						int r;
						// Same unsigned conversion: -1 becomes 255, which prints as ff.
						if (a[i] < 0) {
							r = a[i] + 256;
						} else {
							r = a[i];
						}
						String bi = convertDecimalToHex(r);
						// Pads to two digits: 10 gives "a", which becomes "0a".
						if (bi.length() == 1) {
							bi = "0" + bi;
						}
						mac_address = mac_address + bi;
						if (i != 41) {
							mac_address = mac_address + ":";
						}
					}
					// Drops the "MAC=" prefix and then the colons, leaving 12 hex digits, so
					// 0a:1b:2c:3d:4e:5f becomes 0a1b2c3d4e5f.
					mac_address = mac_address.substring(4);
					mac_address = mac_address.replace(":", "");
				} else if (a.length % 6 == 0) {
					mac_address = "MAC=";
					for (int i = 0; i < 6; i++) {
						int r;
						if (a[i] < 0) {
							r = a[i] + 256;
						} else {
							r = a[i];
						}
						String bi = convertDecimalToHex(r);
						if (bi.length() == 1) {
							bi = "0" + bi;
						}
						mac_address = mac_address + bi;
						if (i != 5) {
							mac_address = mac_address + ":";
						}
					}
					mac_address = mac_address.substring(4);
					mac_address = mac_address.replace(":", "");

				} else {
					// A reply of any other length ends the run without moving on.
					stopEasySdk();
					return;
				}
				meditor(ip_address, mac_address);
				stopEasySdk();
			} else {
				int progress = progressBar.getProgress();
				if (progress < Maxtime) {
					progress++;
					progressBar.setProgress(progress);
					handler.postDelayed(easySdkPoll, 50);
				} else if (progress >= Maxtime) {
					if (isRunning) {
						new DialogFactory(RouteProvingActivity.this).timeoutDlg();
					}
					stopEasySdk();
				}
			}
		}
	};

	// For devices of AP MODE,check if wifi is connected!
	Runnable apWifiCheck = new Runnable() {

		// Runs every 50 ms. Until the hotspot has been seen it calls mlinkwifi; after that it
		// waits for isWifiConnected, and 300 failed checks (about 15 s) time out through message
		// 2.
		public void run() {
			if (!wifiisconnected) {
				// mlinkwifi sets wifiisconnected as soon as the hotspot appears in a scan, so
				// later ticks skip this call.
				mlinkwifi("alarm-system");
			}
			if (canConnectable) {
				if (isWifiConnected(RouteProvingActivity.this)) {
					// Starts the broadcast search on a worker thread; the return already stops
					// reposting, and message 4 also removes any queued tick.
					udpBroadCast udpbroadCast = new udpBroadCast(
							"HF-A11ASSISTHREAD");
					udpbroadCast.start();
					mhandler.sendEmptyMessage(4);
					return;
				} else {
					waitCount++;
					if (waitCount == 300) {
						// time out
						Toast.makeText(RouteProvingActivity.this,
								R.string.RouteProvingActivity_wifi_time_out,
								Toast.LENGTH_LONG).show();
						mhandler.sendEmptyMessage(2);
						return;
					}
				}
			}
			handler.postDelayed(apWifiCheck, 50);
		}
	};

	// For wifi of AP MODE
	Runnable apProgress = new Runnable() {
		// Same 50 ms, 1200-tick count as smartLinkProgress, ending with stopApMode.
		public void run() {
			int progress = progressBar.getProgress();
			if (progress < Maxtime) {
				progress++;
				progressBar.setProgress(progress);
				handler.postDelayed(apProgress, 50);
			} else if (progress >= Maxtime) {
				if (isRunning) {
					new DialogFactory(RouteProvingActivity.this).timeoutDlg();
				}
				stopApMode();
			}
		}
	};

	Runnable smartLinkRestart = new Runnable() {
		// Posted by message 6 one second after the linker stops. It reads both fields again and
		// restarts with a fresh listener; smartLinkProgress is not reset, so the count continues
		// where it was.
		public void run() {
			String pskString = souce_pskEditText.getText().toString().trim();
			String ssidstr = souce_ssidText.getText().toString().trim();

			try {
				// setting smartlinker parameter
				setSmartLinker();
				smartLinker
						.start(RouteProvingActivity.this.getApplicationContext(),
								pskString, ssidstr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Messages: 1 starts the IsNew check after 1 s; 2 stops AP mode and opens settings; 3 stops AP
	 * mode after a socket error; 4 stops apWifiCheck; 6 restarts smartlink; 7 moves on using
	 * parts[0] as the IP and parts[1] as the MAC.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Cancels the broadcast timer first, so no more search packets go out while IsNew
				// runs.
				if (timer != null)
					timer.cancel();
				handler.postDelayed(IsNew, 1000);
				break;
			case 2:
				stopApMode();
				// SDK versions above 10 open the Wi-Fi settings screen directly; older ones open
				// the general settings.
				if (Build.VERSION.SDK_INT > 10) {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_SETTINGS));
				}
				break;
			case 3:
				stopApMode();
				break;
			case 4:
				handler.removeCallbacks(apWifiCheck);
				break;
			case 6:
				smartLinker
						.setOnSmartLinkListener(null);
				smartLinker.stop();
				handler.postDelayed(smartLinkRestart, 1000);
				break;

			case 7:
				// Both the AP search replies and IsNew end here; parts already holds at least two
				// fields, because the receivers check that before storing it.
				meditor(parts[0], parts[1]);
				stopApMode();
				break;
			case 8:
				// Shows the current MAC and IP in a long toast.
				Toast.makeText(RouteProvingActivity.this, mac_address + "  " + ip_address, Toast.LENGTH_LONG).show();
				break;
			}

		};

	};

	/**
	 * Saves the gateway MAC and the phone's own MAC to the "gw_mac" preferences. commit writes
	 * synchronously before the next screen starts. The intent carries the SSID, password, original
	 * network id, IP, MAC and mode flag; this activity is not finished.
	 */
	public void meditor(String ip, String mac) {
		editor.putString("gwMac", mac);
		editor.putString("phoneMac", MACTools.getMacAddress(this));
		editor.commit();
		Intent intent = new Intent();
		intent.putExtra("ssid", souce_ssidText.getText().toString());
		intent.putExtra("password", souce_pskEditText.getText().toString());
		intent.putExtra("ssid_saved", ssid_saved);
		intent.putExtra("ip", ip);
		intent.putExtra("mac", mac);
		intent.putExtra("flag", flag);
		intent.setClass(RouteProvingActivity.this, GatewayProvingActivity.class);
		startActivity(intent);
	}

	/**
	 * Binds a reusable broadcast socket on port 48899. A Timer sends the given string to
	 * UDPSocket.BROADCAST_ADDRESS on that port, and ReceiveData reads replies on the same socket.
	 */
	private class udpBroadCast extends Thread {

		/**
		 * The constructor replaces this array with the string's bytes in the default charset.
		 */
		byte[] data = new byte[1024];

		public udpBroadCast(String data) {
			this.data = data.getBytes();
		}

		@Override
		public void run() {
			try {
				// Created unbound so setReuseAddress takes effect before bind is called.
				socket = new DatagramSocket(null);
				socket.setReuseAddress(true);
				socket.setBroadcast(true);
				socket.bind(new InetSocketAddress(48899));
				inetAddress = InetAddress.getByName(UDPSocket.BROADCAST_ADDRESS);
				packetToSend = new DatagramPacket(data, data.length,
						inetAddress, 48899);
				timer = new Timer();
				task = new TimerTask() {
					public void run() {
						try {
							socket.send(packetToSend);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};
				// Broadcasts immediately, then every 5 s, until stopApMode cancels the timer or
				// closes the socket.
				timer.schedule(task, 0, 5000);
				receiveData = new ReceiveData();
				receiveData.start();
			} catch (IOException e) {

				// A setup failure closes the socket, and message 3 stops AP mode.
				if (socket != null) {
					socket.close();
				}
				mhandler.sendEmptyMessage(3);
				e.printStackTrace();

			}
		}
	}

	// udpBroadcast
	public class ReceiveData implements Runnable {
		private Thread thread = new Thread(this);
		private List<DatagramPacket> packets = new ArrayList<DatagramPacket>();
		private boolean stop;

		public void run() {
			stop = false;
			while (!stop) {
				try {
					// Replies longer than BUFFER_SIZE (100 bytes) are cut to fit the buffer.
					DatagramPacket dp2 = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);
					socket.receive(dp2);
					packets.add(dp2);
					// trim also strips the zero bytes left in the unused tail of the buffer,
					// because it removes every char up to and including the space character.
					String receiveString = new String(dp2.getData()).trim();
					if (receiveString.contains("HF-LP")) {
						String[] fields = receiveString.split(",");
						// A reply such as "x,y,HF-LP" gives three fields and is accepted; a reply
						// of "HF-LP" alone gives one field, and the loop waits for another packet.
						if (fields.length < 2) {
							continue;
						}
						parts = fields;
						Log.i("tag", parts[0]);
						mhandler.sendEmptyMessage(7);
					} else {
						continue;
					}
				} catch (SocketTimeoutException e) {
					Log.w("TAG", "Receive packet timeout!");
				} catch (Exception e) {
					if (socket != null) {
						socket.close();
					}
					mhandler.sendEmptyMessage(3);
					e.printStackTrace();
				}
				break;
			}
			// Closing the shared socket after the loop also makes later sends from the broadcast
			// TimerTask fail.
			stop = true;
			socket.close();
		}

		void start() {
			thread.start();
		}
	}

	private static final int BUFFER_SIZE = 100;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (butn.getText().toString().equals(BUTN_STOP)) {
			if ("gwA".equals(checked_flag)) {
				stopSmartLink();
			} else if ("gwB".equals(checked_flag)) {
				stopEasySdk();
			} else if ("ap_mode".equals(checked_flag)) {
				stopApMode();
			}
		}
		finish();
	}

	private Runnable IsNew = new Runnable() {
		// Sends a request built by TcpPacket for MAC parts[1] to parts[0] on port 25000, on a
		// worker thread. It reads one reply with a 3 s timeout, and a reply containing "000OK"
		// sets isNew. Any completed exchange sends message 7.
		public void run() {
			TcpPacket tp = new TcpPacket(RouteProvingActivity.this, parts[1], "203.0.113.10");
			final byte b[] = tp.getHexIsNewBytes().toByteArray();
			new Thread() {
				@Override
				public void run() {
					try {
						ck_socket = new Socket(parts[0], 25000);
						ck_socket.setSoTimeout(3000);
						OutputStream out = ck_socket.getOutputStream();
						out.write(b);
						InputStream in = ck_socket.getInputStream();
						byte[] rb = new byte[512];
						// Only one read of up to 512 bytes is made, so "000OK" must arrive within
						// it.
						in.read(rb);
						String result = new String(rb);
						if (result.contains("000OK")) {
							isNew = true;
						}
						mhandler.sendEmptyMessage(7);
						out.close();
						in.close();
						ck_socket.close();
						ck_socket = null;
					} catch (UnknownHostException eh) {
						// An unknown host only closes the socket; no message is sent.
						try {
							if (ck_socket != null) {
								ck_socket.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

						eh.printStackTrace();
					} catch (IOException eio) {
						eio.printStackTrace();
						try {
							if (ck_socket != null) {
								ck_socket.close();
								ck_socket = null;
							}
							// Tracing again from 1: the first IO failure reposts IsNew after 1 s
							// and makes it 2; the second failure sends message 7 anyway and resets
							// it to 1.
							if (again == 2) {
								mhandler.sendEmptyMessage(7);
								again = 1;
							} else {
								handler.postDelayed(IsNew, 1000);
								again++;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			if (butn.getText().toString().equals(BUTN_STOP)) {
				if ("gwA".equals(checked_flag)) {
					stopSmartLink();
				} else if ("gwB".equals(checked_flag)) {
					stopEasySdk();
				} else if ("ap_mode".equals(checked_flag)) {
					stopApMode();
				}
			}
			finish();
			break;
		}
	}

	/**
	 * Wifi Connection
	 */

	class WifiConnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context c, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo notewokInfo = manager.getActiveNetworkInfo();
				if (notewokInfo != null) {
					System.out
							.println("notewokInfo.getExtraInfo()------->"
									+ notewokInfo.getExtraInfo());
					currentWifiInfo = wifiAdmin.getCurrentWifiInfo();
					System.out.println("currentWifiInfo.getSSID()----->"
							+ currentWifiInfo.getSSID());
					if (currentWifiInfo.getSSID().equals(CONFIGURATESSID)) {
						isConnected = true;
					}
				} else {
					System.out.println("notewokInfo is null");
				}
			}
		}
	}

	/**
	 * @param SCANSSID 需要去连接的wifi热点
	 */
	public void mlinkwifi(String SCANSSID) {
		// Registers a new WifiConnectReceiver on every call, then looks for SCANSSID among the
		// scan results. If it is found, the method sets canConnectable and wifiisconnected, then
		// either connects to a saved configuration with the quoted name or adds a new one from
		// CreateWifiInfo.
		this.SCANSSID = SCANSSID;
		CONFIGURATESSID = "\"" + SCANSSID + "\"";
		wifiAdmin = new WifiAdmin(this);
		wifiConnectReceiver = new WifiConnectReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(wifiConnectReceiver, intentFilter);
		configuratedList = wifiAdmin.getConfiguratedList();
		scanResultList = wifiAdmin.getScanResultList();
		// A null scan list leaves every flag unchanged, so apWifiCheck calls again on its next
		// tick.
		if (scanResultList != null) {
			for (int i = 0; i < scanResultList.size(); i++) {
				if (scanResultList.get(i).SSID.equals(SCANSSID)) {
					canConnectable = true;
					break;
				}
			}
			if (canConnectable) {
				wifiisconnected = true;
				// A null configured list means neither connecting nor adding is tried, although
				// wifiisconnected is already true.
				if (configuratedList != null) {
					for (int j = 0; j < configuratedList.size(); j++) {
						if (configuratedList.get(j).SSID
								.equals(CONFIGURATESSID)) {
							isConfigurated = true;
							networkId = configuratedList.get(j).networkId;
							break;
						}
					}
					System.out.println("isConfigurated=" + isConfigurated);
					if (isConfigurated) {
						wifiAdmin.connectWifi(networkId);
						System.out.println("isConnected--------->" + isConnected);
					} else {
						wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(SCANSSID));
					}
				}
			}
		}
	}

	/**
	 * start the udp Socket
	 */
	private void apConnect() {
		// Opens the UDP search socket with its listener before the sender thread starts, so early
		// replies are not missed.
		apSocket = new UDPSocket();
		apSocket.setListener(new OnUdpReceiveListener() {
			@Override
			public void onReceive(final String s) {
				try {
					// "a,b" splits into two fields and is accepted; "ab" has no comma and is
					// ignored. Only the first accepted reply while a search is pending sends
					// message 7.
					String[] fields = s.contains(",") ? s.split(",") : null;
					if (fields != null && fields.length >= 2) {
						parts = fields;
						if (!isSearchSuccess) {
							isSearchSuccess = true;
							mhandler.sendEmptyMessage(7);
							apSocket.stopUDPSocket();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		apSocket.startUDPSocket();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends the search string every 5 s until a reply or stopApMode sets
				// isSearchSuccess to true.
				isSearchSuccess = false;
				while (!isSearchSuccess) {
					try {
						if (!isSearchSuccess)
							apSocket.sendMessage("HF-A11ASSISTHREAD");
						Thread.sleep(5000);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}).start();
	}

	public void DisplayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Turns the foreground dialogs back on.
		isRunning = true;
		MobclickAgent.onResume(this);
		// Re-registers the AP receiver that onPause removed; the first AP press registers it
		// directly while the activity is resumed.
		if (mWifiAutoConnectManager != null) {
			registerReceiver(mWifiConnectBroadcastReceiver,
					mWifiConnectIntentFilter);
		}
		// Keeps the screen on only while this activity is in front; onPause clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onPause() {
		super.onPause();
		isRunning = false;
		MobclickAgent.onPause(this);
		if (mWifiAutoConnectManager != null) {
			// Balances the registration in onResume or the first AP press, so the receiver gets no
			// broadcasts while another screen, such as Wi-Fi settings, is in front.
			unregisterReceiver(mWifiConnectBroadcastReceiver);
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
