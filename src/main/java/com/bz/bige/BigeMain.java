/*
 * The game's main activity, which ties the Android lifecycle, the accelerometer, phone call state
 * and the BACK key to the native engine through static bigeJNI calls, most of them queued onto the
 * GL thread with mGLView.queueEvent. A subclass is expected to set the view ids,
 * requestedOrientation and useExtensionApk before onCreate runs, since onCreate reads them at
 * once. Static fields hold the running instance, the file helper and the sound manager for use
 * outside this class; bzAlarmReceiver reads bigeMain.isRunning. The native side pauses on onPause
 * and on BACK, and resumes on onResume or when the quit dialog is cancelled.
 */
package com.bz.bige;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bz.bige.sound.bzSoundManager;
import com.bz.bige.track.bzAnalytics;

import java.io.File;
import java.util.List;

public class BigeMain extends BigeActivity implements
		SensorEventListener {

	/**
	 * Manager that onActivityResult, onStart, onStop and onDestroy use while isUseStoreKitActivity
	 * is false; those three lifecycle methods call it without a null check, so it must be set
	 * before onStart.
	 */
	public static bzStoreKitManager mStoreKitManager = null;
	public static boolean isUseStoreKitActivity = false;

	static AssetManager assetManager;

	/**
	 * Stays -1 until setVendorType is called; nothing in this class reads it.
	 */
	private static int mVendorType = -1;

	public static int getVendorType() { return mVendorType; }

	public static void setVendorType(int vendorType) {
		mVendorType = vendorType;
	}
	
	public bzOesRoot getOesRoot(){
		return mOesRoot;
	}

	/**
	 * Passes useExtensionApk as it stands at onCreate, so a subclass must set that flag
	 * beforehand; protected, so a subclass can replace how the file helper is built.
	 */
	protected void initAndroidFile(AssetManager assetManager) {
		androidFile = new bzAndroidFile(assetManager, getApplicationContext(),
				useExtensionApk);
		bigeJNI.nativeSetAndroidFile(androidFile);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("AppMain", "onCreate()");
		// The static reference is set first so that code holding only the class, such as
		// bzAlarmReceiver, can reach this instance.
		bigeMain = this;
		isRunning = true;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before content is added, hence before setContentView
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// contendViewId and glViewId default to -1, so a subclass must assign real layout ids
		// before this runs.
		setContentView(contendViewId);
		// SCREEN_ORIENTATION_SENSOR_LANDSCAPE exists only from API 9 (Gingerbread), so older
		// devices keep the manifest orientation.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation(requestedOrientation);
		
		NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears notifications, such as those bzAlarmReceiver posts while the game is not running,
		// once the game opens.
		notificationManager.cancelAll();
		
		mGLView = (bigeGLSurfaceView) findViewById(glViewId);

		assetManager = this.getAssets();

		// The root object is handed to native code before navtiveOnCreate, so native creation can
		// already use it.
		mOesRoot = new bzOesRoot(this, mGLView);
		bigeJNI.nativeSetOesRoot(mOesRoot);

		bigeJNI.navtiveOnCreate();
		initAndroidFile(assetManager);

		// The sound manager is static, so it is built and handed to native code only once per
		// process, even when the activity is created again.
		if (mSoundManager == null) {
			mSoundManager = new bzSoundManager(mGLView);
			bigeJNI.nativeSetSoundManager(mSoundManager);
		}

		// create archive directory
		File f = getApplicationContext().getFilesDir();
		if (f.exists() == false) {
			boolean created = f.mkdirs();
			if (!created) {
				Log.e("BigeMain", "create " + f.toString() + " fail!");
			}
		}
		// The path is passed to native code even when mkdirs fails; only a log line records the
		// failure.
		bigeJNI.nativeSetArchiveDir(f.toString());

		// write version
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			// versionCode is passed as text, e.g. 12 becomes "12".
			bigeJNI.nativeSetVersion("" + pInfo.versionCode);
			bigeJNI.nativeSetVersionString(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ERROR", "e=" + e.toString());
		}
		
		// Runs on the GL thread, like the other native-facing calls queued in this class.
		mGLView.queueEvent(new Runnable() { public void run() { mOesRoot.showProgressbar(false); } });

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Ringing and the return to idle go to native code; other call states are not passed on.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(new PhoneStateListener() {
			@Override
			public void onCallStateChanged(final int state, String incomingNumber) {
				mGLView.queueEvent(new Runnable() {
					public void run() {
						if (state == TelephonyManager.CALL_STATE_RINGING) {
							bigeJNI.nativeOnCallRing();
						} else if (state == TelephonyManager.CALL_STATE_IDLE) {
							bigeJNI.nativeOnCallIdle();
						}
					}
				});
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * true acquires one screen-bright wake lock; a second true while one exists does nothing.
	 * false releases it if held and drops the object, so onResume then has nothing to reacquire.
	 */
	public void setIdleTimerDisabled(boolean isIdleDisable) {
		if (isIdleDisable) {
			if (mWakeLock == null) {
				PowerManager pManager = (PowerManager) getApplicationContext()
						.getSystemService(Context.POWER_SERVICE);
				mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wakelock");
				mWakeLock.acquire();
			}
		} else {
			if (mWakeLock != null) {
				if (mWakeLock.isHeld()) {
					mWakeLock.release();
				}
				mWakeLock = null;
			}
		}
	}

	public bzAndroidFile getAndroidFile() {
		return androidFile;
	}

	@Override
	protected void onUserLeaveHint() {
		// The catch absorbs the exception when mWakeLock is null or not held, so leaving the app
		// without the idle timer disabled only logs.
		try {
			mWakeLock.release();
		} catch (Exception e) {
			Log.e("Exception in on menu", "exception on menu");
		}
		super.onUserLeaveHint();
	}

	@Override
	protected void onPause() {
		Log.i("BigeMain", "onPause()");
		// While false, bzAlarmReceiver posts its notifications.
		isRunning = false;
		mGLView.queueEvent(new Runnable() {
			public void run() {
				bigeJNI.nativeOnPause();
			}
		});

		mSensorManager.unregisterListener(this);
		// A receiver still waiting for the unlock goes; onResume registers a new one if needed.
		unregisterUnlockReceiver();
		super.onPause();
		mGLView.onPause();
		mSoundManager.onPause();
		// The lock object is kept, only released, so onResume can acquire it again.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release(); // release wake lock
		}
	}

	@Override
	protected void onResume() {
		Log.i("BigeMain", "onResume()");
		isRunning = true;
		super.onResume();
		mGLView.onResume();
		// Registration here pairs with unregisterListener in onPause, so readings stop while
		// paused.
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		// while the screen is locked, resume sound only once the user unlocks it
		if (keyguardManager.inKeyguardRestrictedInputMode()) {
			IntentFilter unlockReceiverFilter = new IntentFilter();
			unlockReceiverFilter.addAction(Intent.ACTION_USER_PRESENT);
			unlockReceiver = new UnlockReceiver();
			registerReceiver(unlockReceiver, unlockReceiverFilter);
		} else {
			mSoundManager.onResume();
		}
		mGLView.queueEvent(new Runnable() {
			public void run() {
				bigeJNI.nativeOnResume();
			}
		});

		// Non-null only after setIdleTimerDisabled(true), so the screen stays on again after a
		// resume.
		if (mWakeLock != null) {
			mWakeLock.acquire(); // acquire wake lock
		}
	}

	private UnlockReceiver unlockReceiver = null;

	/**
	 * Resumes sound on the first ACTION_USER_PRESENT and unregisters itself, so it fires once per
	 * registration.
	 */
	private class UnlockReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent.getAction()).equals(Intent.ACTION_USER_PRESENT)) {
				mSoundManager.onResume();

				unregisterUnlockReceiver();
			}
		}

	}

	/**
	 * The null check and reset make a second call do nothing, so onPause and onReceive can both
	 * call it.
	 */
	private void unregisterUnlockReceiver() {
		if (unlockReceiver != null) {
			unregisterReceiver(unlockReceiver);
			unlockReceiver = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isUseStoreKitActivity) {
			if (mStoreKitManager == null) {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			if (mStoreKitManager.onActivityResult(requestCode, resultCode, data)) {
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		Log.i("BigeMain", "onStart()");
		if (!isUseStoreKitActivity) {
			mStoreKitManager.onStart();
		}
		super.onStart();
		if (mAnalytics != null) {
			mAnalytics.onStart();
		}
	}

	@Override
	protected void onRestart() {
		Log.i("BigeMain", "onRestart()");
		super.onRestart();
	}

	@Override
	protected void onStop() {
		Log.i("BigeMain", "onStop()");
		if (!isUseStoreKitActivity) {
			mStoreKitManager.onStop();
		}
		super.onStop();
		if (mAnalytics != null) {
			mAnalytics.onStop();
		}
	}

	@Override
	public void onDestroy() {
		Log.i("BigeMain", "onDestroy()");
		if (!isUseStoreKitActivity) {
			mStoreKitManager.onDestroy();
		}
		if (mSoundManager != null) {
			mSoundManager.onDestory();
		}
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release(); // release wake lock
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs and defers to the platform.
		Log.e("BigeMain", "onConfigurationChanged=" + newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	// ############################################################
	// BACK PROCESS
	// ############################################################

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// BACK key-down is consumed (true is returned) and opens the quit dialog; every other key
		// and every non-down action goes to super unchanged.
		boolean isDone = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Log.i("BigeMain", "BACK pressed");
				if (isBackTouched) {
				}
				isBackTouched = true;

				// pause the native side
				mGLView.queueEvent(new Runnable() {
					public void run() {
						bigeJNI.nativeOnPause();
					}
				});

				// A country code of "ko" selects the Korean texts below; any other value, the
				// English ones.
				String countryCode = mOesRoot.getCountryCode();
				Log.i("INFO","back "+isBackTouched+" countryCode = ["+countryCode+"]");

				// create alert dialog
				String[] msgs = new String[4];
				if (countryCode.equals("ko")) {
					msgs[0] = "종료하시겠습니까?";
					msgs[1] = "예";
					msgs[2] = "아니오";
					msgs[3] = "종료";
				} else {
					msgs[0] = "Will you quit?";
					msgs[1] = "YES";
					msgs[2] = "NO";
					msgs[3] = "QUIT";
				}

				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(BigeMain.this);
				alertBuilder.setMessage(msgs[0]);
				alertBuilder.setPositiveButton(msgs[1],
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Action for 'Yes' Button
								isBackTouched = false;
								// The task goes to the background before ExitGame finishes the
								// activity and waits for the process to drop to background.
								moveTaskToBack(true);
								ExitGame(0); // App close
							}
						});
				alertBuilder.setNegativeButton(msgs[2],
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Action for 'NO' Button
								dialog.cancel();
							}
						});
				// NO and a cancelled dialog both go back to the game, so the native side resumes.
				alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						isBackTouched = false;
						mGLView.queueEvent(new Runnable() {
							public void run() {
								bigeJNI.nativeOnResume();
							}
						});
					}
				});
				AlertDialog alert = alertBuilder.create();
				alert.setTitle(msgs[3]);
				alert.show();
			} else {
				isDone = super.dispatchKeyEvent(event);
			}
		} else {
			isDone = super.dispatchKeyEvent(event);
		}
		return isDone;
	}

	/**
	 * Stops each running service whose pid matches this process (among at most 100 returned),
	 * finishes the activity, then starts a thread that rescans the running processes for this
	 * app's process name. While its importance is still above IMPORTANCE_BACKGROUND the thread
	 * yields and rescans; once it reaches background it logs and calls restartPackage on this
	 * package.
	 */
	public void ExitGame(int exitcode) {

		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> runningServices = activityManager.getRunningServices(100);
		for (RunningServiceInfo serviceInfo : runningServices) {
			if (serviceInfo.pid == android.os.Process.myPid()) {// 이 프로세스에서 실행중인 서비스를
																// 찾는다.
				Intent serviceIntent = new Intent();
				serviceIntent.setComponent(serviceInfo.service);// 그 서비스에 대한
															// 인텐트를 생성한다.
				stopService(serviceIntent);// 인텐트를 이용해서 서비스를 멈춘다.
			}
		}

		finish(); // appClose
		// killing all processes belonging to one's app
		new Thread(new Runnable() {
			@Override
			public void run() {
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				String ourProcessName = getApplicationInfo().processName;

				while (true) {
					List<ActivityManager.RunningAppProcessInfo> procInfos = am
							.getRunningAppProcesses();

					for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
						if (procInfo.processName.equals(ourProcessName)) {
							if (procInfo.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
								Log.e("BigeMain", "bye");
								am.restartPackage(getPackageName());
								break;
							}
							Thread.yield();
							break;
						}
					}
				}
			}
		}).start();

	}

	// ############################################################
	//
	// Sensor Manager
	//
	// ############################################################
	private SensorManager mSensorManager = null;

	private Sensor mAccelerometer = null;
	private PowerManager.WakeLock mWakeLock = null;

	private bzOesRoot mOesRoot = null;
	protected static bzAndroidFile androidFile = null;

	protected static bzSoundManager mSoundManager = null;
	/**
	 * Subclasses may set another value before onCreate; it applies only on API 9 and up.
	 */
	protected int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

	protected GLSurfaceView mGLView = null;

	protected bzAnalytics mAnalytics = null;

	protected int contendViewId = -1;
	protected int glViewId = -1;
	/**
	 * Not used here beyond the getter, so a subclass sets it for other code to read.
	 */
	protected int progressBarViewId = -1;

	protected boolean useExtensionApk = false;

	/**
	 * Set in onCreate and not cleared in this class.
	 */
	public static BigeMain bigeMain = null;
	public static String mainActivityClassName = null;
	public static int app_icon_id=-1;
	/**
	 * True from onCreate or onResume until onPause.
	 */
	public boolean isRunning = false;

	@Override
	public void onAccuracyChanged(Sensor sensor, int newCount) {
	}

	/**
	 * Holds the latest event; each queued runnable reads this field when it runs on the GL thread,
	 * so it forwards whatever event was stored last by then.
	 */
	private SensorEvent _event;

	public void setMainActiviryClass(Class<?> cls) {
		BigeMain.mainActivityClassName = cls.getName();
	}
	public int getProgressBarViewId(){
		return progressBarViewId;
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		_event = event;
		mGLView.queueEvent(new Runnable() {
			public void run() {
				bigeJNI.nativeAccelerometer(_event.values[0], _event.values[1],
						_event.values[2], _event.timestamp);
			};
		});
	}


	// instance state is deliberately not saved
	@Override
	protected void onSaveInstanceState(Bundle oldInstanceState) {
	}

	/**
	 * Set on BACK and cleared on YES or when the dialog is cancelled.
	 */
	private boolean isBackTouched = false;

}
