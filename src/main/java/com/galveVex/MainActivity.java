/*
 * Hosts a WebView that loads a bundled page and gives its scripts a bridge named "app" for a
 * device identifier, speech, permission checks, Wi-Fi scanning and connecting, QR scanning and APK
 * installing. The bridge runs on a WebView thread, so the scanner views are attached through
 * runOnUiThread, and a scan result returns to the page through the global function getResponse.
 * Activity fields carry state between asynchronous steps: the data: download listener leaves its
 * payload in fileString for onActivityResult to write out, and the file choosers leave a callback
 * and a camera path there too. isWifiDefault links the connect and delete calls to the network
 * callback that binds the process to Wi-Fi. onCreate must run before any bridge call, because it
 * creates mainWebView, the UID and the TextToSpeech engine.
 */
package com.galveVex;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Implements the scanner's result handler, so handleResult receives each QR code decoded by the
 * view that scan creates.
 */
public class MainActivity extends Activity implements ZXingScannerView.ResultHandler {
    /**
     * Created by scan and set back to null by backToWeb, so it is non-null only while a scanner is
     * on screen.
     */
    private ZXingScannerView zXingScannerView;
    /**
     * Set to true by scanQR before scan runs and cleared by backToWeb; onBackPressed and the
     * lifecycle methods check it.
     */
    public boolean scannerOpened = false;
    /**
     * Has the same value as FILECHOOSER_RESULTCODE; onActivityResult picks between the two upload
     * paths by SDK level, not by this code.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    private static final int FILECHOOSER_RESULTCODE   = 1;
    /**
     * The data: download path uses this code, and onActivityResult checks for it before any upload
     * branch.
     */
    private static final int FILE_EXPORT_REQUEST_CODE  = 12;
    /**
     * Static; holds the decoded body of the last data: download from onDownloadStart until the
     * export result writes it, then it is reset to empty.
     */
    private static String fileString = "";

    /**
     * Built once in onCreate from ANDROID_ID; GetUID returns it and it is sent as the APK-UID
     * header.
     */
    private String MyAndroidUID;
    /**
     * A "file:" path to the last temporary camera photo, used when the camera returns a result
     * with no intent data.
     */
    private String mCameraPhotoPath;
    private WebView mainWebView;
    /**
     * Callback for the older single-file chooser path; it is answered and cleared on the
     * KitKat-and-below branch of onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-file callback from onShowFileChooser; it is answered once and then set to
     * null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Makes an empty file in the public Pictures folder whose name starts with "JPEG_", then a
     * yyyyMMdd_HHmmss stamp and "_", and ends in ".jpg"; throws IOException if the file cannot be
     * created.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // createTempFile adds generated characters between prefix and suffix, so two photos taken
        // in the same second get different names.
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Closing the scanner here stops the camera when the activity leaves the foreground.
        backToWeb();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resumes JavaScript timers for the WebViews in this process.
        mainWebView.resumeTimers();

        // Does nothing unless a scanner is still open.
        backToWeb();
    }

    /**
     * Returns the SSID only when the supplicant state maps to CONNECTED, OBTAINING_IPADDR or
     * CAPTIVE_PORTAL_CHECK. It returns "" when Wi-Fi is off or in any other state. The SSID comes
     * in the form WifiInfo reports it, which wifi_del2ssid compares with a quoted name.
     */
    public String getWifiName() {
        String ret = "";
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager.isWifiEnabled()) {
            WifiInfo wifiInfo = manager.getConnectionInfo();
            if (wifiInfo != null) {
                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR || state == NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK) {
                    ret =  wifiInfo.getSSID();
                }
            }
        }
        return ret;
    }
    /**
     * Hashes the string's bytes with MD5 and returns the digest as lowercase hex. It returns "" if
     * anything throws.
     */
    private String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes by that
            // encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            // Each byte becomes one or two hex digits: 0xff gives "ff" but 0x0a gives "a". The
            // result is therefore 16 to 32 characters long.
            for (byte aMessageDigest : messageDigest)
                hexString.append(Integer.toHexString(0xFF & aMessageDigest));
            return hexString.toString();

        } catch (Throwable e) {
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        // While the scanner is open, Back only closes it and returns to the page.
        if (scannerOpened) {
            backToWeb();
        } else {
            // When the focused WebView has history, the first press shows a toast and counts. Any
            // later press finishes the activity. The WebView itself is not navigated back.
            // Otherwise Back keeps its default behaviour.
            if (mainWebView.isFocused() && mainWebView.canGoBack()) {
                if (dblbackpress == 0) Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
                if (dblbackpress >= 1) {
                    super.onBackPressed();
                    finish();
                } else {
                    dblbackpress++;
                }
            } else
                super.onBackPressed();
        }
    }
    /**
     * Counts Back presses for the double-press exit; only onBackPressed increments it.
     */
    private int dblbackpress=0;

    /**
     * Stops the camera and removes the scanner overlay; when no scanner is open it does nothing.
     */
    private void backToWeb(){
        if (scannerOpened) {
            this.scannerOpened = false;
            zXingScannerView.stopCamera();

            FrameLayout rootView = findViewById(android.R.id.content);
            zXingScannerView.removeAllViews();
            // Keeps child 0, the layout from setContentView, and removes every view added later by
            // addContentView. With three children (layout, scanner, button) it removes two views
            // starting at index 1.
            rootView.removeViews(1, rootView.getChildCount() - 1);
            // Dropping the reference makes the next scan build a fresh scanner view.
            zXingScannerView = null;
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.d("DEBUGEEEE", rawResult.getText());
        // Base64 with NO_WRAP yields a single line without quotes, so the text can sit inside both
        // the JSON string and the single-quoted JavaScript literal; "AB" becomes "QUI=".
        String encodedQr64 = Base64.encodeToString(rawResult.getText().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Log.d("DEBUGEEEE", encodedQr64);
        // The page receives a JSON string whose ACTION is SCANNEDQR and whose CALLBACK holds the
        // Base64 text.
        final String ack = "{\"ACTION\":\"SCANNEDQR\",\"CALLBACK\":\"" + encodedQr64 + "\"}";
        Log.d("DEBUGEEEE", "getResponse('" + ack + "')");
        // Calls the page's global getResponse with the JSON as a string argument; the null
        // callback ignores any return value.
        mainWebView.evaluateJavascript("getResponse('" + ack + "')", null);
        // One code per scan: the scanner closes after the first result.
        backToWeb();
    }
    /**
     * Static flag: wifi_conect2ssid sets it and the two delete calls clear it. The callback
     * registered by setWifiInterfaceAsDefault reads it before binding to Wi-Fi.
     */
    static boolean isWifiDefault = false;

    /**
     * Builds the scanner view on the calling thread and attaches it on the UI thread; scanQR sets
     * scannerOpened before calling this.
     */
    public void scan(final String backText, final int btnSize){
        // An anonymous subclass swaps in CustomViewFinderView as the overlay drawn over the camera
        // preview.
        zXingScannerView = new ZXingScannerView(getApplicationContext()) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(context);
            }
        };
        zXingScannerView.setResultHandler(this);

        // Bridge methods run on a WebView thread, so adding views and starting the camera must be
        // posted to the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The scanner fills the content area over the WebView.
                addContentView(zXingScannerView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                // Added after the scanner, so it is drawn on top of it at the top-left of the
                // content frame; tapping it closes the scanner.
                Button button = new Button(getApplicationContext());
                addContentView(button, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                button.setText(backText);
                // setTextSize takes the value in scaled pixels, so scanQR() gives a 20sp label.
                button.setTextSize(btnSize);
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setTextColor(Color.WHITE);


                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backToWeb();
                    }
                });

                // Limits decoding to QR codes only.
                ArrayList<BarcodeFormat> format = new ArrayList<BarcodeFormat>();
                format.add(BarcodeFormat.QR_CODE);
                zXingScannerView.setFormats(format);
                // The camera starts after the view is attached to the window.
                zXingScannerView.startCamera();
            }
        });
    }
    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The layout must contain a WebView with id mainWebView.
        setContentView(R.layout.main);

        String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The UID is three MD5 hex strings joined by dashes: one of "ID: " plus the id, one of
        // "HC: " plus the id's hashCode in decimal, and one of "CS: " plus the first two
        // concatenated.
        String digest_uid = md5("ID: " + deviceId);
        // For example, an id of "abc" has hashCode 96354, so this hashes "HC: 96354".
        String digest_hashcode = md5("HC: " + deviceId.hashCode());
        MyAndroidUID = digest_uid + "-" + digest_hashcode + "-" + md5("CS: " + digest_uid + digest_hashcode);

        mainWebView = findViewById(R.id.mainWebView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The autofill API exists only on Android 8.0 and later.
            mainWebView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_AUTO);
        }
        mainWebView.setWebViewClient(new MyCustomWebViewClient());
        mainWebView.setWebChromeClient(new MyWebChromeClient());
        // Each page loaded in this WebView can call the JsInterface methods as window.app.
        mainWebView.addJavascriptInterface(new JsInterface(), "app");
        WebSettings settings = mainWebView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (!isNetworkAvailable()) {
            // loading offline
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Handles only URLs that contain "data:"; other downloads are ignored.
        mainWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    if (url.contains("data:")){
                        // The header is everything before the first comma, such as
                        // "data:text/csv;filename=a.csv;base64". A URL with no comma makes
                        // substring throw, and the catch below only logs it.
                        String ph = url.substring(0, url.indexOf(","));
                        fileString = url.substring(url.indexOf(",")+1);
                        if (ph.contains("base64"))
                            fileString = new String(Base64.decode(fileString, Base64.DEFAULT));
                        else
                            fileString = URLDecoder.decode(fileString.replace("+", "%2B"), "UTF-8");

                        String filename = "Download.csv";
                        if (ph.contains("filename=")){
                            // 9 is the length of "filename=". In
                            // "data:text/csv;filename=a.csv;base64" that text starts at 14, so
                            // startpos is 23, the next ";" is at 28, and the name is "a.csv".
                            int startpos = ph.indexOf("filename=") + 9;
                            int endpos = ph.indexOf(";", startpos);
                            // With no ";" after the name, it runs to the end of the header.
                            if (endpos < 0) endpos = ph.length();
                            // Indexes into url instead of ph; this works because ph is a prefix of
                            // url.
                            filename = url.substring(startpos, endpos);
                        }

                        // Lets the user choose where to save; the bytes are written once the
                        // FILE_EXPORT_REQUEST_CODE result arrives.
                        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType(mimetype);
                        intent.putExtra(Intent.EXTRA_TITLE, filename);
                        startActivityForResult(intent, FILE_EXPORT_REQUEST_CODE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // Pages loaded from file URLs, such as the bundled start page, may read other file URLs
        // and make requests to any origin.
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP content such as images.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setAllowFileAccess(true);
        // The application cache needs a path before setAppCacheEnabled takes effect.
        settings.setAppCachePath( getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setGeolocationEnabled(true);
        // Allows third-party cookies for this WebView only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(mainWebView, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is turned on only when the app is built debuggable.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) WebView.setWebContentsDebuggingEnabled(true);
        }

        // This first load goes straight to the bundled asset and carries none of the APK-*
        // headers.
        mainWebView.loadUrl("file:///android_asset/local_test.html");

        //Text to Speech
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.ERROR) {
                    // US English is set whenever initialization did not fail.
                    tts.setLanguage(Locale.US);
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        // Frees the speech engine before the activity is torn down.
        tts.shutdown();
        super.onDestroy();
    }
    TextToSpeech tts;
    /**
     * When true, speak does nothing.
     */
    private boolean tts_mute = false;
    public class JsInterface {
        /**
         * wifi_scan and wifi_isEnabled assign it; wifi_get_ssid uses it, which works because state
         * 2 is reached only after wifi_scan.
         */
        private WifiManager wifiManager;

        /**
         * Callback for the Android 10+ network request in wifi_conect2ssid; the delete calls
         * unregister it.
         */
        ConnectivityManager.NetworkCallback netCallback = null;
        /**
         * Scan state: 0 not started, 1 scan running, 2 results ready or startScan refused.
         */
        private int wifi_scan_stat = 0;
        BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Unregisters itself on the first results broadcast, so each wifi_scan must
                // register it again.
                unregisterReceiver(this);
                wifi_scan_stat = 2;
            }
        };

        @JavascriptInterface
        public String GetUID(){
            return MyAndroidUID;
        }

        @JavascriptInterface
        public void loadexternal(String url) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
        @JavascriptInterface
        public int apkinstall(String filename, byte[] data, int datlen) {
            // Asks for storage permission but goes on either way; the file goes to the
            // app-specific external folder.
            if (!actPerm_check(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                actPerm_ask(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            File folder = getExternalFilesDir(null);
            File apkfile = new File(folder, "update.apk");
            if (filename!=null) {
                File candidate = new File(filename);
                // A relative name resolves against the folder, so "x.apk" becomes folder/x.apk. A
                // name like "../x.apk" resolves outside the folder and returns 0.
                if (!candidate.isAbsolute()) candidate = new File(folder, filename);
                if (!isInsideFolder(folder, candidate)) return 0;
                apkfile = candidate;
            }

            // Writes only when the array length equals datlen; otherwise any file already at that
            // path is offered for install.
            if (data!=null && data.length==datlen){
                FileOutputStream outputStream;

                try {
                    outputStream = new FileOutputStream(apkfile);
                    try {
                        outputStream.write(data);
                    } finally {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    // 0 means the write failed; 1 below means the install screen was launched.
                    return 0;
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return 1;
        }

        @JavascriptInterface
        public void speak(String word) {
            // QUEUE_FLUSH drops whatever is being spoken and starts the new text at once.
            if (!tts_mute) tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
        }
        @JavascriptInterface
        public void speak_mute(boolean mute) {
            if (mute) {
                tts_mute = true;
                // Muting also stops speech already in progress.
                tts.stop();
            } else {
                tts_mute = false;
            }
        }

        @JavascriptInterface
        public int perm_check(String action) {
            int status = 0;

            if(action.equalsIgnoreCase("Location")) {
                if (actPerm_check(Manifest.permission.ACCESS_FINE_LOCATION))status = 1;
            }else if(action.equalsIgnoreCase("LocationServices")){
                status = actPerm_ask_GPS();
            }else if(action.equalsIgnoreCase("StorageWrite")) {
                if (actPerm_check(Manifest.permission.WRITE_EXTERNAL_STORAGE))status = 1;
            }else if(action.equalsIgnoreCase("InstallAPK")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (getPackageManager().canRequestPackageInstalls()) status = 1;
                } else {
                    if (actPerm_check(Manifest.permission.REQUEST_INSTALL_PACKAGES)) status = 1;
                }
            }else if(action.equalsIgnoreCase("Camera")) {
                if (actPerm_check(Manifest.permission.CAMERA))status = 1;
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls())status = 1;
            }else if (actPerm_check(action))status = 1;

            return status;
        }
        @JavascriptInterface
        public int perm_ask(String action) {
            int status;

            if(action.equalsIgnoreCase("Location")) {
                status = actPerm_ask(Manifest.permission.ACCESS_FINE_LOCATION);
            }else if(action.equalsIgnoreCase("StorageWrite")) {
                status = actPerm_ask(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }else if(action.equalsIgnoreCase("InstallAPK")) {
                status = actPerm_ask(Manifest.permission.REQUEST_INSTALL_PACKAGES);
            }else if(action.equalsIgnoreCase("Camera")) {
                status = actPerm_ask(Manifest.permission.CAMERA);
            }else {
                status = actPerm_ask(action);
            }

            return status;
        }
        @JavascriptInterface
        public int perm_showsetting(String action){
            int ret=0;
            if(action.equalsIgnoreCase("Location")) {
                actStart_APPpermission(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                ret=1;
            }else if(action.equalsIgnoreCase("LocationServices")){
                actStart_APPpermission(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ret=1;
            }else if(action.equalsIgnoreCase("UnknownAPK")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    actStart_APPpermission(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                }
                ret=1;
            }else if(action.equalsIgnoreCase("Camera")) {
                actStart_APPpermission(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                ret=1;
            }
            return ret;
        }
        private ConnectivityManager.NetworkCallback wifiDefaultCallback = null;
        /**
         * Keeps one callback for Wi-Fi networks. When one becomes available while isWifiDefault is
         * true, it makes that network the process default, so the app's connections go over Wi-Fi.
         * Any earlier callback is unregistered first.
         */
        private void setWifiInterfaceAsDefault() {
            final ConnectivityManager connectivityManager = (ConnectivityManager) getApplication().getSystemService(CONNECTIVITY_SERVICE);

            final NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            try {
                if (wifiDefaultCallback != null) connectivityManager.unregisterNetworkCallback(wifiDefaultCallback);
                wifiDefaultCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        if (isWifiDefault) {
                            ConnectivityManager.setProcessDefaultNetwork(network);
                        }
                    }
                };
                connectivityManager.registerNetworkCallback(builder.build(), wifiDefaultCallback);
            }catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public int wifi_scan(){
            if (wifi_scan_stat==1)return wifi_scan_stat; //Scanning
            wifiManager =  (WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
            if (wifiManager.isWifiEnabled() == false)
            {
                // Turns Wi-Fi on first if it is off.
                wifiManager.setWifiEnabled(true);
            }
            wifi_scan_stat=0;

            // The receiver is registered before startScan so the results broadcast cannot arrive
            // first.
            registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

            if (wifiManager.startScan()) wifi_scan_stat=1;
            else wifi_scan_stat=2;

            return wifi_scan_stat;
        }
        @JavascriptInterface
        public  String wifi_get_ssid(){
            String ret="";
            if (wifi_scan_stat==2) {
                List<ScanResult> results = wifiManager.getScanResults();
                int cnt = 0;
                ret = "{";

                for (ScanResult scanResult : results) {
                    if (cnt>0) ret+=",";
                    // Every value is a JSON string; only the SSID goes through jsonText.
                    ret = ret + "\""+cnt+"\":{\"ssid\":\"" + jsonText(scanResult.SSID) +
                            "\",\"freq\":\"" + scanResult.frequency +
                            "\",\"cap\":\"" + scanResult.capabilities +
                            "\",\"rssi\":\"" + scanResult.level + "\"}"
                    ;
                    cnt++;
                }
                ret += "}";
                return ret;
            } else if (wifi_scan_stat==0) {
                wifi_scan();
            }

            return "";
        }
        @JavascriptInterface
        public  String wifi_get_savessid(){
            String ret="";
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
            if (wifiMgr.getConfiguredNetworks()!=null) {
                int cnt = 0;
                ret = "{";
                for (WifiConfiguration wifiNet : wifiMgr.getConfiguredNetworks()) {
                    if (cnt>0) ret+=",";
                    ret = ret + "\""+cnt+"\":{\"ssid\":\"" + jsonText(wifiNet.SSID) + "\"}";
                    cnt++;
                }
                ret += "}";
            }
            return ret;
        }
        @JavascriptInterface
        public boolean scanQR() {
            // Default back label and a 20sp label size.
            return scanQR("<  BACK", 20);
        }
        @JavascriptInterface
        public boolean scanQR(final String backText, final int btnSize) {
            Log.d("DEBUGEEEE", "DEBUG: SCANNER");
            if (!scannerOpened) {
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // Setting the flag before scan means a second call cannot stack another
                    // scanner.
                    scannerOpened = true;
                    scan(backText, btnSize);
                }
            }

            return scannerOpened;
        }

        @JavascriptInterface
        public String wifi_get_connetgw(){
            WifiManager mgr =  (WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
            final String mGatewayIpAddress = Formatter.formatIpAddress(mgr.getDhcpInfo().gateway);
            if (mgr.getDhcpInfo().gateway!=0 && mgr.getConnectionInfo().getIpAddress() != 0) {
                setWifiInterfaceAsDefault();
                return mGatewayIpAddress;
            }
            return "";
        }

        @JavascriptInterface
        public String wifi_get_connetip(){
            WifiManager mgr =  (WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
            final String ipAddress = Formatter.formatIpAddress(mgr.getConnectionInfo().getIpAddress());

            // An address of 0 means Wi-Fi has no IPv4 address.
            if (mgr.getConnectionInfo().getIpAddress()==0) return "";

            setWifiInterfaceAsDefault();
            return ipAddress;
        }

        @JavascriptInterface
        public String wifi_get_conssid(){
            return getWifiName();
        }

        @JavascriptInterface
        public  boolean wifi_isEnabled(){
            wifiManager =  (WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);

            return wifiManager.isWifiEnabled();
        }

        @JavascriptInterface
        public int wifi_conect2ssid(String ssid, String pass) {
            // Set before connecting, so the callback from setWifiInterfaceAsDefault will bind the
            // process to Wi-Fi.
            isWifiDefault = true;
            int netId = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder();
                builder.setSsid(ssid);
                // An empty or null passphrase builds an open-network specifier.
                if (pass != null && !pass.isEmpty()) {
                    builder.setWpa2Passphrase(pass);
                }
                WifiNetworkSpecifier wifiNetworkSpecifier = builder.build();

                final NetworkRequest.Builder networkBuilder = new NetworkRequest.Builder();
                networkBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                networkBuilder.setNetworkSpecifier(wifiNetworkSpecifier);
                final NetworkRequest nr = networkBuilder.build();

                // This callback does nothing more than the base class; binding the process is left
                // to setWifiInterfaceAsDefault.
                netCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                    }
                };

                ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                cm.requestNetwork(nr, netCallback);
                return -10;
            } else {
                WifiConfiguration conf = new WifiConfiguration();
                conf.status = WifiConfiguration.Status.ENABLED;
                conf.hiddenSSID = true;
                // Saved configurations hold ASCII SSIDs in double quotes, so Home is stored as
                // "Home" with the quotes.
                conf.SSID = String.format("\"%s\"", ssid);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                if (pass != null && !pass.isEmpty()) {
                    conf.preSharedKey = String.format("\"%s\"", pass);

                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                }else {
                    conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                }

                WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
                netId = wifiMgr.addNetwork(conf);

                // addNetwork returns -1 when the network cannot be added. The loop then takes the
                // id of a saved network with the same quoted SSID, and the last match wins.
                if (netId == -1) {
                    if (wifiMgr.getConfiguredNetworks()!= null) {
                        for (WifiConfiguration wifiNet : wifiMgr.getConfiguredNetworks()) {
                            if (conf.SSID.equals(wifiNet.SSID)) {
                                netId = wifiNet.networkId;
                            }
                        }
                    }
                }
                wifiMgr.updateNetwork(conf);
                wifiMgr.setWifiEnabled(true);
                // disconnect, enableNetwork with disableOthers true, then reconnect, so the device
                // moves to the chosen network.
                wifiMgr.disconnect();
                wifiMgr.enableNetwork(netId, true);
                wifiMgr.reconnect();
            }

            Log.d("DEBUGEEEE", "DEBUG: gooo: " + netId);

            return netId;
        }

        @JavascriptInterface
        public int wifi_del2netid(int netId) {
            isWifiDefault = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // Passing null removes the process's binding to any specific network.
                cm.bindProcessToNetwork(null);

                if (netCallback != null) cm.unregisterNetworkCallback(netCallback);
            }

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
            wifiManager.disconnect();
            wifiManager.disableNetwork(netId);
            wifiManager.removeNetwork(netId);
            wifiManager.reconnect();

            return 1;
        }
        @JavascriptInterface
        public int wifi_del2ssid(String ssid) {
            isWifiDefault = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                cm.bindProcessToNetwork(null);

                if (netCallback != null) cm.unregisterNetworkCallback(netCallback);
            }

            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = String.format("\"%s\"", ssid);

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getSSID reports ASCII names in quotes, so the quoted form is compared.
            if (wifiInfo != null && conf.SSID.equals(wifiInfo.getSSID())) {
                int netId = wifiInfo.getNetworkId();
                wifiManager.disconnect();
                wifiManager.disableNetwork(netId);
                wifiManager.removeNetwork(netId);
                wifiManager.reconnect();
            }

            if (wifiManager.getConfiguredNetworks()!= null) {
                for (WifiConfiguration wifiNet : wifiManager.getConfiguredNetworks()) {
                    if (conf.SSID.equals(wifiNet.SSID)) {
                        wifiManager.disconnect();
                        wifiManager.disableNetwork(wifiNet.networkId);
                        wifiManager.removeNetwork(wifiNet.networkId);
                        wifiManager.reconnect();
                        return 1;
                    }
                }
            }
            return 0;
        }

        @JavascriptInterface
        public String GetAppVer() {
            return "1.8.4";
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent intent){
        if (requestCode == FILE_EXPORT_REQUEST_CODE){
            super.onActivityResult(requestCode, resultCode, intent);
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        try {
                            // Opens the chosen document for writing and writes fileString in the
                            // default charset.
                            ParcelFileDescriptor pfd = getApplication().getContentResolver()
                                    .openFileDescriptor(uri, "w");
                            FileOutputStream fileOutputStream =
                                    new FileOutputStream(pfd.getFileDescriptor());
                            try {
                                fileOutputStream.write(fileString.getBytes());
                            } finally {
                                fileOutputStream.close();
                                pfd.close();
                            }
                            Toast.makeText(this, "Export Success", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Cleared whether the export succeeded, was cancelled or failed, so the next download
            // starts empty.
            fileString = "";
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;
            // Results for other codes, or with no callback pending, go to super.
            if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                // A camera capture can return no intent; then the photo path saved by
                // onShowFileChooser is used.
                if (intent == null) {
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // A null array on cancel tells the WebView nothing was chosen, so the file input can
            // be used again.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (requestCode == FILECHOOSER_RESULTCODE && this.mUploadMessage != null) {
                Uri result = null;
                try {
                    if (resultCode != RESULT_OK) {
                        result = null;
                    } else {
                        // retrieve from the private variable if the intent is null
                        result = intent == null ? mCapturedImageURI : intent.getData();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "activity :" + e,
                            Toast.LENGTH_LONG).show();
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
                return;
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    /**
     * Set by the legacy openFileChooser to the file the camera should write.
     */
    private Uri mCapturedImageURI = null;
    /**
     * Sends other sites' http and https links to an external app. It reloads every other URL
     * itself with APK-* headers carrying OS, local IPv4, SSID, UID and version.
     */
    private class MyCustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isOtherSite(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            HashMap<String, String> extraHeaders = new HashMap<String, String>();

            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            String localip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

            extraHeaders.put("APK-OS", "Android");
            extraHeaders.put("APK-LocalIPv4", localip);
            extraHeaders.put("APK-WiFiSSID", getWifiName());
            extraHeaders.put("APK-UID", MyAndroidUID);
            extraHeaders.put("APK-VER", "1.8.4");

            // Returning true after loading with headers stops the WebView from loading the same
            // URL again without them.
            view.loadUrl(url, extraHeaders);

            return true;
        }
    }
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isOtherSite(request.getOrigin().toString())) request.deny();
                else request.grant(request.getResources());
            }
        }
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // The WebView expects an answer for each callback, so one still pending is answered
            // with null before it is replaced.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera option is offered only when some app can handle image capture.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                }
                if (photoFile != null) {
                    // The "file:" prefix lets onActivityResult turn this path back into a file Uri
                    // with Uri.parse.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    // Without a file to write to, the camera option is dropped and only the picker
                    // remains.
                    takePictureIntent = null;
                }
            }

            // The main choice is a picker for openable image content; the camera is added as an
            // extra initial option.
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

            // Returning true means this app will answer filePathCallback from onActivityResult.
            return true;
        }
        /**
         * Older WebViews call these overloads; all of them lead to the two-argument version.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType,
                                    String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            // Stored for the KitKat-and-below branch of onActivityResult, which answers it once
            // and clears it.
            mUploadMessage = uploadMsg;

            // Creates the Pictures subfolder on first use so the camera has somewhere to write.
            File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AndroidExampleFolder");
            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs();
            }

            // The millisecond timestamp gives each capture its own file name.
            File file = new File(imageStorageDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
            mCapturedImageURI = Uri.fromFile(file);

            final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

            final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
            // The camera intent is an extra option beside the image picker.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
        }
    }

    /** An SSID as text inside a JSON string: backslashes and quotes escaped. */
    private static String jsonText(String text) {
        // Backslashes are escaped first, so those added before quotes are not doubled: a"b\c
        // becomes a\"b\\c. A null SSID becomes the text "null".
        return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** A page of another site: the bridge, the device headers and media are for the app's own pages. */
    private boolean isOtherSite(String url) {
        // Only http and https URLs can count as other sites; file and other schemes never do. The
        // match is a plain prefix test against ServiceClassName.MainURL.
        return (url.startsWith("http:") || url.startsWith("https:")) && !url.startsWith(ServiceClassName.MainURL);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. A trailing separator
     * stops base /x/files from matching /x/files2/a.apk. A null base means the current directory,
     * and an IOException means outside.
     */
    private boolean isInsideFolder(File base, File file) {
        try {
            String basePath = (base != null ? base : new File("")).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) basePath += File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns whether the permission was already granted. If not, it also starts a request with
     * code 111 without waiting, so the return value reflects the state before the request.
     */
    public boolean actPerm_check(String permission) {
        int result = ActivityCompat.checkSelfPermission(this, permission);

        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 111);
        }
        return (result == PackageManager.PERMISSION_GRANTED);
    }
    /**
     * Returns 1 if granted. If not, it returns 0 and requests again when the system says a
     * rationale should be shown, or -1 otherwise. Any throwable gives -2. The check itself has
     * already started one request.
     */
    public int actPerm_ask(String permission) {
        boolean granted = false;

        try{
            granted = actPerm_check(permission);
            if(!granted){
                if (shouldShowRequestPermissionRationale(permission)) {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, 111);
                    return 0;
                }else{
                    return -1;
                }
            }
        }
        catch (Throwable e) {
            return -2;
        }
        return 1;
    }
    /**
     * Returns 1 if the GPS provider is on, 0 if it is off, and -1 if the check throws.
     */
    public int actPerm_ask_GPS() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))return 1;
            else return 0;
        } catch (Throwable e) {
            return -1;
        }
    }


    /**
     * Starts the given settings action in a new task. The location sources screen gets no data;
     * every other action gets this app's package Uri. Failures are ignored.
     */
    public void actStart_APPpermission(String StartBy){
        try {
            Intent intent = new Intent(StartBy);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (StartBy.equals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            } else if (StartBy.equals(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) {
            } else {
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            }
            startActivity(intent);
        } catch (Throwable e) {
        }
    }
}

/**
 * Scanner overlay that draws no laser line, no mask and no border, so the full camera preview
 * stays visible.
 */
class CustomViewFinderView extends ViewFinderView {

    public CustomViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewFinderView(Context context) {
        super(context);
        // Turns off the square frame, so the framing rectangle follows the view's shape.
        this.setSquareViewFinder(false);
    }

    @Override
    public void drawLaser(Canvas canvas) {
    }

    @Override
    public void drawViewFinderMask(Canvas canvas) {
    }

    /**
     * Draws no border; it instead resizes the returned framing rectangle in place to span the
     * whole view.
     */
    @Override
    public void drawViewFinderBorder(Canvas canvas) {
        Rect framing = getFramingRect();
        framing.set(0, 0, getWidth(), getHeight());
    }

}
