/*
 * Wraps each subclass's content in a shared layout with a toolbar, an advert area and a progress
 * overlay, and drives one LoaderManager loader whose work subclasses supply. onCreate applies the
 * locale, decides whether AdMob is shown and builds its banner before onPreCreate runs, so a
 * subclass calling setContentView there finds the banner ready. Every setContentView variant
 * funnels into setContent, which places the view and attaches either the AdMob banner or the
 * in-house advert area. setSmallAdvert re-chooses the small advert on resume, back, dialog
 * dismissal and filter changes, while advertFromBitmap builds advert views from database banners,
 * GIF HTML or fetched HTML. startActivity calls are delayed by 100 ms and use scene transitions.
 */
package com.weldanor.utils.user_interface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.weldanor.utils.AlertType;
import com.weldanor.utils.AppSeries;
import com.weldanor.utils.AppUtils;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.R;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.SharedPreferencesUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.HtmlAdverts;
import com.weldanor.utils.db.UpdateUtils.Application;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.db.model.Banner;
import com.weldanor.utils.rate.RateUtils;
import com.weldanor.utils.user_interface.fragments.AdvertDialog;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.weldanor.utils.user_interface.navigation.OnAdvertFilter;
import com.weldanor.utils.user_interface.navigation.device.AbstractNavigation;
import com.weldanor.utils.user_interface.progress_indicator.OnProgressListener;
import com.weldanor.utils.user_interface.progress_indicator.ProgressFragment;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * T is the loader's result type: subclasses return a task from loadInBackground and receive its
 * result in onLoadFinished(T).
 */
public abstract class BaseActivity<T> extends AppCompatActivity
implements OnProgressListener, OnAdvertFilter, DialogInterface.OnDismissListener,
LoaderManager.LoaderCallbacks<T>{

    /**
     * Cached HTML advert markup, one per size; once set, advertFromBitmap skips the blocking fetch
     * in createHtmlAdvert for that size.
     */
    private String htmlAdvertLinkBig;
    private String htmlAdvertLinkSmall;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper;
     * startActivity uses it to delay launches.
     */
    private final Handler handler = new Handler();
    /**
     * Recomputed in onCreate, onResume and setSmallAdvert; setContent reads it to decide whether
     * to attach the AdMob view.
     */
    private boolean isAdMobVisible = false;
    /**
     * Keeps setAdMob from running twice on the same instance.
     */
    private boolean isAdvertStarted = false;
    /**
     * Stays null until setContent finds or adds the fragment, which is why both runnables below
     * check for null.
     */
    private ProgressFragment progressFragment = null;
    private boolean askBeforeClose = false;
    private boolean askIfIsADoctor = false;

    /**
     * Posted through runOnUiThread, so loader and progress callbacks may trigger it from any
     * thread.
     */
    private Runnable startAction = () -> {
        if(progressFragment != null){
            progressFragment.setVisibility(true);
        }
    };

    private Runnable stopAction = () -> {
        if(progressFragment != null) {
            progressFragment.setVisibility(false);
        }
    };

    /**
     * The font_size value last applied by setActivityTheme; reloadActivityIfThemeIsNew compares
     * against it.
     */
    private String activityTheme = "NORMAL";
    private AdView mAdView;
    private Toolbar toolbar;
    private ImageView logo;
    private View toolbarShadow;

    /**
     * When true, setContent leaves the AdMob view out and setSmallAdvert hides the in-house advert
     * area.
     */
    private boolean advertHidden = false;

    /**
     * Returns true at once when Utils.languageIsPolish() is false. Otherwise, on the first call
     * the database answer is stored under SHOULD_SHOW_ADMOB and returned. Later calls return the
     * stored value, though db.shouldShowAdMob is still evaluated each time because Java evaluates
     * the getBoolean default argument before the call.
     */
    public static boolean checkIfShouldShowAdmob(Context context,
                                                  SharedPreferences sharedPreferences) {
        DB db = DB.getInstance(context);

        if(!Utils.languageIsPolish()) {
            return true;
        } else if(!sharedPreferences.contains("SHOULD_SHOW_ADMOB")) {
            boolean shouldShowAdMob = db.shouldShowAdMob(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("SHOULD_SHOW_ADMOB", shouldShowAdMob);
            editor.apply();
            return shouldShowAdMob;
        } else {
            if(AppUtils.isDrugBaseDraralia(context)
                    || AppUtils.isDrugBaseLeaflets(context)
                    || AppUtils.isCenyLekow(context)) {
                return sharedPreferences
                        .getBoolean("SHOULD_SHOW_ADMOB", db.shouldShowAdMob(context));
            } else {
                return sharedPreferences
                        .getBoolean("SHOULD_SHOW_ADMOB", db.shouldShowAdMob(context));
            }
        }
    }

    /**
     * Returns the MD5 digest as lowercase hex, two characters per byte, so always 32 characters.
     * The input bytes come from the platform default charset. If MD5 is unavailable, the input is
     * logged and reported to Sentry and "" is returned.
     */
    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte [] messageDigest = digest.digest();

            StringBuilder builder = new StringBuilder();

            for (byte b : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0..255, so -1 becomes "ff" instead
                // of "ffffffff".
                String h = Integer.toHexString(0xFF & b);

                // Pads single-digit values, e.g. byte 10 gives "a", which becomes "0a", keeping
                // every byte at two characters.
                while (h.length() < 2) {
                    h = String.format("0%s", h);
                }

                builder.append(h);
            }

            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e("NO_ALGORITHM", "Nie znaleziono algorytmu", e);

            HashMap<String, String> data = new HashMap<>();
            data.put("text", s);

            SentryUtils.logSentryDefaultError(e, "Brak elementu",
                    "Nie znaleziono algorytmu", data);
        }

        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the activity was launched without extras; the extras-driven flags then keep
        // their field defaults.
        Bundle bundle = getIntent().getExtras();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Despite its name, this flag is true when TRANSLATED is missing or false, and in that
        // case the default locale and the resource configuration are switched to Utils.PL before
        // any layout is inflated.
        boolean englishVersion = false;

        if(!sharedPreferences.contains("TRANSLATED")) {
            englishVersion = true;
        } else if(!sharedPreferences.getBoolean("TRANSLATED", false)){
            englishVersion = true;
        }

        if(englishVersion) {
            Locale.setDefault(Utils.PL);
            Configuration config = getResources().getConfiguration();

            // Configuration.setLocale exists from API 17; older releases only have the public
            // locale field.
            if(Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                config.setLocale(Utils.PL);
            } else {
                config.locale = Utils.PL;
            }

            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(R.drawable.dr_widget);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // AdMob is decided and built before onPreCreate, so a subclass that sets its content there
        // gets the banner attached by setContent.
        isAdMobVisible = isShouldShowAdMob();

        if(isAdMobVisible && !isAdvertStarted) {
            setAdMob();
        }

        onPreCreate(savedInstanceState);
        // The full-screen advert needs both the DISPLAY_ADERT intent extra and the stored
        // DISPLAY_ADERT preference to be true.
        boolean displayAdvert = false;
        if(bundle != null) {
            askBeforeClose = bundle.getBoolean("ASK_BEFORE_CLOSE", false);
            // Defaults to true only when extras exist; with no extras the field stays false and no
            // question is shown.
            askIfIsADoctor = bundle.getBoolean("ASK_IF_IS_A_DOCTOR", true);
            displayAdvert = bundle.getBoolean("DISPLAY_ADERT", false)
                    && SharedPreferencesUtils
                    .getPreferencesBooleanValue(this, "DISPLAY_ADERT", false);
        }

        // On recreation only the advert is shown again; the user question and the rate dialog
        // appear only on a fresh start.
        if(savedInstanceState != null) {
            if(displayAdvert) {
                View view = getFullScreenAdvert();
                if(view != null) {
                    AdvertDialog.displayAdvert(getSupportFragmentManager(), view);
                }
            }
        } else {
            if(askIfIsADoctor) {
                showUserQuestion();
            }

            if(displayAdvert) {
                View view = getFullScreenAdvert();

                if(view != null) {
                    AdvertDialog.displayAdvert(getSupportFragmentManager(), view);
                }

                if(RateUtils.requireShowRateDialog(this)) {
                    RateUtils.showRateDialog(this, getString(R.string.app_name));
                }
            }
        }
    }

    /**
     * Initializes Mobile Ads with the app id, builds a SMART_BANNER AdView and requests an ad with
     * a list of devices registered as test devices. The view is only created and loaded here;
     * setContent attaches it to the layout. The log line pairs the test-device result with the
     * uppercased MD5 of ANDROID_ID.
     */
    private void setAdMob() {
        MobileAds.initialize(this, createAppAdmobId());
        isAdvertStarted = true;
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String deviceId = md5(android_id).toUpperCase();
        mAdView = new AdView(this);

        mAdView.setAdSize(AdSize.SMART_BANNER);
        String adId = createAdvertAdmobId();
        mAdView.setAdUnitId(adId);
        AdRequest.Builder builder = new AdRequest.Builder();

        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.addTestDevice(getString(R.string.littleOldTabletDeviceId));
        builder.addTestDevice(getString(R.string.samsungGalaxyS4DeviceId));
        builder.addTestDevice(getString(R.string.oldSonyPhoneDeviceId));
        builder.addTestDevice(getString(R.string.redPhoneDeviceId));
        builder.addTestDevice(getString(R.string.bigTabletDeviceId));
        builder.addTestDevice(getString(R.string.old_api13_tablet_deviceId));
        builder.addTestDevice(getString(R.string.nexus5xDeviceId));
        builder.addTestDevice(getString(R.string.whiteTabletDeviceId));
        builder.addTestDevice(getString(R.string.krugerMatzLittleTabletDeviceId));
        builder.addTestDevice(getString(R.string.telefonApi19nr1));
        builder.addTestDevice(getString(R.string.telefonApi19nr2));
        builder.addTestDevice(getString(R.string.telefonApi19nr3));
        builder.addTestDevice(getString(R.string.duzyTabletApi23));
        builder.addTestDevice(getString(R.string.duzyTabletApi21));
        builder.addTestDevice(getString(R.string.pixelApi28));

        AdRequest adRequest = builder.build();
        if (adRequest.isTestDevice(this)) {
            Log.v("DEVICE_ID", String.format("Device %s is test device", deviceId));
        } else {
            Log.v("DEVICE_ID", String.format("Device %s is NOT test device", deviceId));
        }

        mAdView.loadAd(adRequest);
    }

    /**
     * Falls back to the test unit id resource when the production banner id resource is empty.
     */
    private String createAdvertAdmobId() {
        String advertId = getString(R.string.banner_ad_unit_id);

        if(advertId.isEmpty()) {
            advertId = getString(R.string.banner_ad_unit_id_test);
        }

        return advertId;
    }

    /**
     * Same fallback as createAdvertAdmobId, applied to the app-level id passed to
     * MobileAds.initialize.
     */
    private String createAppAdmobId() {
        String appId = getString(R.string.app_ad_unit_id);

        if(appId.isEmpty()) {
            appId = getString(R.string.app_ad_unit_id_test);
        }

        return appId;
    }

    /**
     * Any alert type stored in the database turns AdMob off outright; only when none is stored do
     * the language and preference rules apply.
     */
    private boolean isShouldShowAdMob() {
        boolean isAdMobVisible;

        if (inDbIsAdvertType()) {
            isAdMobVisible = false;
        } else {
            isAdMobVisible = checkIfShouldShowAdmob(this,
                    PreferenceManager.getDefaultSharedPreferences(this));
        }

        return isAdMobVisible;
    }

    /**
     * Uses loader id 0 with no args. initLoader reuses an existing loader with that id, so
     * onCreateLoader runs only when none exists yet.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        setSmallAdvert();
    }

    /**
     * Clears the listener and destroys the AdView before the activity is torn down, so it gets no
     * further ad callbacks.
     */
    @Override
    protected void onDestroy() {
        if(mAdView != null) {
            mAdView.setAdListener(null);
            mAdView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Hook that runs inside onCreate after locale, action bar and AdMob setup, but before the
     * intent extras are read.
     */
    protected void onPreCreate(Bundle savedInstanceState) {}

    protected void showUserQuestion() {
        FragmentDialogUtil.UserDialog.showIfNeed(this);
    }

    /**
     * Makes advert_layout the real content view and nests the given view inside flAdvertContent,
     * so every subclass screen shares the toolbar, the advert slots and the progress overlay.
     */
    private void setContent(View view) {
        super.setContentView(R.layout.advert_layout);
        toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbarShadow = findViewById(R.id.toolbar_shadow);
        // The separate shadow view is shown only below Lollipop, since elevation shadows are drawn
        // from API 21 on.
        if(toolbarShadow != null) {
            if(Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.LOLLIPOP)) {
                toolbarShadow.setVisibility(View.GONE);
            } else {
                toolbarShadow.setVisibility(View.VISIBLE);
            }
        }

        if(toolbar != null) {
            ViewCompat.setElevation(toolbar, 30);
            ViewCompat.setTranslationZ(toolbar, 30);

            if(Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                toolbar.onRtlPropertiesChanged(View.LAYOUT_DIRECTION_RTL);
            }

            // After this call getSupportActionBar returns this toolbar, so the settings below
            // apply to it.
            setSupportActionBar(toolbar);
            hideLogoWhenIsNoPlaceForIt(toolbar);
        }

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setLogo(R.drawable.dr_widget);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
        }

        FrameLayout flAdvertContent = findViewById(R.id.flAdvertContent);

        if(flAdvertContent != null) {
            flAdvertContent.addView(view);
        }

        // When AdMob is chosen, the in-house area is hidden and the banner goes into adMobAdvert.
        // The view is added only if it has no parent, because adding a view that already has a
        // parent throws IllegalStateException.
        if(isAdMobVisible) {
            LinearLayout llAdvert = findViewById(R.id.llAdvert);

            if(llAdvert != null) {
                llAdvert.setVisibility(View.GONE);
            }

            LinearLayout adMobLayout = findViewById(R.id.adMobAdvert);

            if(adMobLayout != null && adMobLayout.getRootView() != null && !advertHidden) {
                adMobLayout.setVisibility(View.VISIBLE);
                if(mAdView != null && mAdView.getParent() == null) {
                    adMobLayout.addView(mAdView);
                }

                if(mAdView != null) {
                    mAdView.setVisibility(View.VISIBLE);
                }
            }
        }

        // Looking the fragment up by tag reuses the one the FragmentManager restores after
        // recreation, so only one progress overlay exists. A new one is added over
        // android.R.id.content only when none is found.
        progressFragment = (ProgressFragment) getSupportFragmentManager()
                .findFragmentByTag("PROGRESS_TAG");

        if(progressFragment == null) {
            progressFragment = new ProgressFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, progressFragment, "PROGRESS_TAG");
            transaction.commit();
        }
    }

    /**
     * On every layout change the logo is hidden when it is narrower than it is tall, e.g. 40x48 px
     * hides it and 120x48 px shows it. INVISIBLE keeps its space in the toolbar.
     */
    private void hideLogoWhenIsNoPlaceForIt(Toolbar toolbar) {
        logo = toolbar.findViewById(R.id.toolbar_logo);

        if(logo != null) {
            logo.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if(logo.getWidth() < logo.getHeight()) {
                    logo.setVisibility(View.INVISIBLE);
                } else {
                    logo.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void setContentView(View view) {
        setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The params are ignored; the view gets whatever layout flAdvertContent gives it.
        setContent(view);
        Log.w(BaseActivity.class.getName(), "Does not support LayoutParams");
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null root drops the XML root's layout params. If the inflater service
        // is null, no content is set at all.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(inflater != null) {
            setContent(inflater.inflate(layoutResID, null, false));
        }
    }

    @Override
    public void onBackPressed() {
        // With askBeforeClose set and an empty back stack, the press only opens a confirmation
        // dialog. Choosing yes sets RESULT_CANCELED and calls finishAffinity, which also finishes
        // the activities below this one with the same affinity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && askBeforeClose) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseActivity.this);

            alertDialog.setPositiveButton(R.string.yes, (dialog, id) -> {
                setResult(Activity.RESULT_CANCELED);
                finishAffinity();
            });

            alertDialog.setNegativeButton(R.string.no, (dialog, id) -> dialog.dismiss());

            alertDialog.setMessage(getString(R.string.exit));
            alertDialog.setTitle(getString(R.string.app_name));
            alertDialog.setIcon(R.drawable.ic_launcher);
            FragmentDialogUtil.convertAlertDialog(alertDialog)
                    .show(getSupportFragmentManager(), FragmentDialogUtil.class.getName());
            return;
        }

        // On a normal back press, the navigateBack hook and the advert refresh run before the
        // default handling finishes or pops.
        navigateBack();
        setSmallAdvert();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated on each resume because the database alert type or the stored preference may
        // have changed while the activity was paused.
        isAdMobVisible = isShouldShowAdMob();
        setSmallAdvert();

        // NavigateActivity instances are not reported to the tracker from here.
        if(!(this instanceof NavigateActivity)) {
            TrackingApplication.trackerReport(this, this);
        }
    }

    public void navigateBack() {
    }

    @Override
    public void onStartAction() {
        // runOnUiThread runs the action immediately when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(startAction);
    }

    @Override
    public void onFinishAction() {
        runOnUiThread(stopAction);
    }

    public void setProgressVisible(boolean visible) {
        if (visible) {
            onStartAction();
        } else {
            onFinishAction();
        }
    }

    public void onBaseFragmentResume() {
    }

    /**
     * Restarts the activity with its original intent when the given theme differs from the one
     * captured by setActivityTheme.
     */
    public void reloadActivityIfThemeIsNew(String theme) {
        if(!theme.equals(activityTheme)) {
            Intent intent = getIntent();

            finish();
            startActivity(intent);
        }
    }

    /**
     * setTheme only affects views inflated afterwards, so this has to run before setContentView.
     * Unknown font_size values fall back to AppTheme.
     */
    public void setActivityTheme() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        activityTheme = sharedPreferences.getString("font_size", "NORMAL");

        switch (activityTheme) {
            case "NORMAL":
                setTheme(R.style.AppTheme);
                break;
            case "BIG":
                setTheme(R.style.AppBigFontTheme);
                break;
            case "LARGE":
                setTheme(R.style.AppLargeFontTheme);
                break;
            default:
                setTheme(R.style.AppTheme);
                break;
        }
    }

    /**
     * ADVERT_ON defaults to true only when extras exist, and this class's startActivity sets it to
     * false on every intent it launches. The big database banner is built only for users whom
     * FragmentDialogUtil.UserDialog.isDoctor accepts.
     */
    protected View getFullScreenAdvert() {
        boolean displayAdvert = false;
        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {
            displayAdvert = bundle.getBoolean("ADVERT_ON", true);
        }

        if(displayAdvert && FragmentDialogUtil.UserDialog.isDoctor(this)) {
            DB db = DB.getInstance(this);
            Banner banner = db.getBigAdvert(this);
            return  advertFromBitmap(banner, true);
        }

        return null;
    }

    /**
     * Default of no small advert; setSmallAdvert then shows the placeholder image where the app
     * type allows.
     */
    protected View getSmallAdvert() {
        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected View advertFromBitmap(Banner banner, boolean fullAdvert) {
        return advertFromBitmap(banner, fullAdvert, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected View advertFromBitmap(Banner banner, boolean fullAdvert, String drugName) {
        return advertFromBitmap(banner, fullAdvert, drugName, false);
    }

    /**
     * Chooses the advert view in this order: null when there is no banner and no network; the
     * banner bitmap when advertTask is set or a non-GIF banner is offline; a WebView for a GIF
     * banner; an HTML advert for apps passing shouldShowHtmlAdvert; otherwise the banner bitmap,
     * or null. Example: a non-GIF banner, online, advertTask false, in an app outside DR_WIDGET
     * falls through to the final createAdvertFromDb.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected View advertFromBitmap(Banner banner, boolean fullAdvert, String drugName, boolean advertTask) {
        if(banner == null && !Utils.isNetworkAvailable(this)) {
            return null;
        }

        if(banner != null
                && (advertTask || (!banner.isGif() && !Utils.isNetworkAvailable(this)))) {
            return createAdvertFromDb(banner, fullAdvert);
        } else if(banner != null && banner.isGif()) {
            WebView webView = new WebViewLollipopFixed(this);
            WebChromeClient webChromeClient = new WebChromeClient();
            webView.setWebChromeClient(webChromeClient);
            // The GIF markup's full-width rule is rewritten to auto width before loading.
            String html = banner.getGifHtml().replace("width: 100%", "width: auto");
            webView.loadData(html, "text/html; charset=utf-8", "utf-8");
            View.OnClickListener listener = createAdvertClickAction(banner, fullAdvert);
            webView.setOnClickListener(listener);
            return webView;
        } else if(shouldShowHtmlAdvert()) {
            WebView webView = new WebViewLollipopFixed(this);

            webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            // The first call for each size fetches markup synchronously; an empty result falls
            // back to the database bitmap, which is null when there is no banner. Later calls
            // reuse the cached markup.
            String link = fullAdvert ? htmlAdvertLinkBig : htmlAdvertLinkSmall;
            if(link == null || link.isEmpty()) {
                link = createHtmlAdvert(fullAdvert, webView);

                if(link == null || link.isEmpty()) {
                    return createAdvertFromDb(banner, fullAdvert);
                } else {
                    if(fullAdvert) {
                        htmlAdvertLinkBig = link;
                    } else {
                        htmlAdvertLinkSmall = link;
                    }
                }
            } else {
                // Cached markup is adjusted for the size by GraphicUtils.calculateHtmlAdvertsLink.
                // When a drug name is given, it becomes the last path segment of the base URL with
                // ® removed; otherwise the base URL is null.
                link = GraphicUtils.calculateHtmlAdvertsLink(this, link, fullAdvert);
                String baseUrl = null;

                if(drugName != null) {
                    drugName = drugName.replaceAll("®", "");
                    Log.d("DRUG_NAME_HTML", drugName);
                    baseUrl = String.format("http://www.test.pl/%s", drugName);
                }

                Log.d("HTML_ADVERT_LINK", link);
                webView.loadDataWithBaseURL(baseUrl, link, "text/html", "utf-8",
                        null);
            }



            return webView;
        } else if(banner != null) {
            return createAdvertFromDb(banner, fullAdvert);
        }

        return null;
    }

    /**
     * True only for DR_WIDGET-series apps other than GABINET.
     */
    private boolean shouldShowHtmlAdvert() {
        return Application.fromContext(this).getAppSeries() == AppSeries.DR_WIDGET
                && Application.fromContext(this) != Application.GABINET;
    }

    private String createHtmlAdvert(boolean fullAdvert, WebView webView) {
        // The query parameters are filled by placeholder replacement: the banner type by size, the
        // kind as Android, and the app identifier from createAppForHtmlAdverts.
        String url = String.format("http://api.adverts.example/banner.php?type=%s&kind=%s&app=%s",
                "##BANNER##", "##KIND##", "##APP##")
                .replace("##BANNER##", (fullAdvert ? "big_banner" : "banner"))
                .replace("##KIND##", "Android")
                .replace("##APP##", createAppForHtmlAdverts());

        final int timeout = 5000;

        // get blocks the calling thread for up to 5000 ms while the HtmlAdverts task runs.
        // Interrupt and execution failures are reported to Sentry, timeouts are only printed, and
        // every failure returns "", which advertFromBitmap treats as no HTML advert.
        try {
            return new HtmlAdverts(this, webView, fullAdvert).execute(url)
                    .get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException ex) {
            HashMap<String, String> data = new HashMap<>();
            data.put("fullAdvert", String.valueOf(fullAdvert));
            data.put("link", url);

            SentryUtils.logSentryHttpError(ex, "Reklamy", "Błąd tworzenia reklamy html", data);
            ex.printStackTrace();
        } catch (TimeoutException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * CalcMed uses a fixed identifier and ICD10 reuses DRUG_BASE_POLPHARMA's link identifier;
     * every other app uses its own.
     */
    private String createAppForHtmlAdverts() {
        if(AppUtils.isCalcMed(this)) {
            return "calcmed";
        } else if(AppUtils.isICD10(this)) {
            return Application.DRUG_BASE_POLPHARMA.getAppForLinks();
        }

        return Application.fromContext(this).getAppForLinks();
    }

    private ImageView createAdvertFromDb(Banner banner, boolean fullAdvert) {
        ImageView bannerImg = new ImageView(this);

        // Returns null when the banner or its bitmap is missing; adjustViewBounds with FIT_CENTER
        // keeps the bitmap's aspect ratio.
        if (banner == null || banner.getBanner() == null) {
            return null;
        }

        bannerImg.setImageBitmap(banner.getBanner());
        bannerImg.setAdjustViewBounds(true);
        bannerImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        View.OnClickListener listener = createAdvertClickAction(banner, fullAdvert);
        bannerImg.setOnClickListener(listener);
        return bannerImg;
    }

    private View.OnClickListener createAdvertClickAction(Banner banner, boolean fullAdvert) {
        // Records or opens the click first, then dismisses the full-screen advert dialog, so a
        // click on either size also closes that dialog.
        return view -> {
            onAdvertClicked(banner, fullAdvert);
            AdvertDialog.dissmisAdvert(BaseActivity.this, getSupportFragmentManager());
        };
    }

    protected void onAdvertClicked(Banner banner, boolean fullAdvert) {
        // blockTooManyAdvertClick runs first, so every click stamps the time, even one rejected
        // for a null banner or gid.
        if(blockTooManyAdvertClick() || banner == null || banner.getGid() == null) {
            return;
        }

        String action;

        if(banner.isGif()) {
            action = fullAdvert ? "KlikNaDuzaReklameGif" : "KlikNaReklameGif";
        } else {
            action = fullAdvert ? "KlikNaDuzaReklame" : "KlikNaReklame";
        }

        int noOutSideGid = -1;

        if(banner.getGid() == noOutSideGid && banner.getOurl() != null
                && !banner.getOurl().isEmpty()) {
            String ourl = banner.getOurl();
            TrackingApplication.trackerEvent(this, action, String.format("URL = %s", ourl), "URL");

            if(!ourl.startsWith("http://") && !ourl.startsWith("https://")) {
                ourl = String.format("http://%s", ourl);
            }

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ourl)));
        } else if(banner.getGid() != noOutSideGid || banner.getOurl() == null) {
            TrackingApplication.trackerEvent(this, action,
                    String.format(Utils.PL, "GID = %d", banner.getGid()), "GID");
        }
    }

    /**
     * Stores the current time under LAST_ADVERT_CLICK in package-private preferences and returns
     * true when the previous stamp is under 3000 ms old. The stamp updates even on blocked clicks,
     * so clicks that keep coming less than 3 s apart stay blocked. Example: previous 10000, now
     * 12500, difference 2500, blocked; the first click ever compares against the default 0 and
     * passes.
     */
    public boolean blockTooManyAdvertClick() {
        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        long save = preferences.getLong("LAST_ADVERT_CLICK", 0);
        SharedPreferences.Editor editor = preferences.edit();
        long currentTime = System.currentTimeMillis();
        editor.putLong("LAST_ADVERT_CLICK", currentTime);
        editor.apply();
        final int WAIT_TIME = 3000;

        // block clicks within 3 seconds of the previous one
        if(currentTime - save < WAIT_TIME){
            Log.i("ADVERT", "Zablokowano zbyt czeste klikniecia w reklamy");
            return true;
        }

        return false;
    }

    protected void setSmallAdvert() {
        // Runs on the UI thread. The small advert is only requested for users whom isDoctor
        // accepts; others get the placeholder or nothing.
        runOnUiThread(() -> {
            View smallAdvert = null;

            if(FragmentDialogUtil.UserDialog.isDoctor(BaseActivity.this)) {
                smallAdvert = getSmallAdvert();
            }

            LinearLayout advertLayout = findViewById(R.id.llAdvert);
            // Order of precedence: hidden, then any stored alert type (in-house advert), then
            // AdMob (in-house area hidden, AdMob container shown), and otherwise the in-house
            // advert.
            isAdMobVisible = isShouldShowAdMob();

            if(advertHidden) {
                advertLayout.setVisibility(View.GONE);
                return;
            } else if (inDbIsAdvertType()) {
                showAdvertFromDb(smallAdvert, advertLayout);
            } else if (isAdMobVisible) {
                if (advertLayout != null) {
                    advertLayout.setVisibility(View.GONE);
                }

                View adMobView = findViewById(R.id.adMobAdvert);

                if (adMobView != null && adMobView.getRootView() != null && !advertHidden) {
                    adMobView.setVisibility(View.VISIBLE);
                }
            } else {
                showAdvertFromDb(smallAdvert, advertLayout);
            }
        });
    }

    /**
     * Any stored alert type other than NOT_IN_DB counts, which also turns AdMob off in
     * isShouldShowAdMob.
     */
    private boolean inDbIsAdvertType() {
        DB database = DB.getInstance(BaseActivity.this);
        return database.getAlertTypeFromDb(this) != AlertType.NOT_IN_DB;
    }

    private void showAdvertFromDb(View smallAdvert, LinearLayout advertLayout) {
        // Always clears and hides the area first, so when none of the app checks pass it stays
        // empty.
        if (advertLayout != null) {
            advertLayout.setVisibility(View.GONE);
            advertLayout.removeAllViews();

            if (AbstractNavigation.canDisplayAdvert(BaseActivity.this) || AppUtils.isCechaBobasa(BaseActivity.this) || AppUtils.isWezDawke(BaseActivity.this)
                    || AppUtils.isSzczepienia(BaseActivity.this)) {
                // Without a supplied advert, the rr drawable is shown. In landscape the area's
                // existing params are changed in place to full width with weight 1.
                if (smallAdvert == null) {
                    ImageView imageView = new ImageView(BaseActivity.this);
                    smallAdvert = imageView;
                    imageView.setImageResource(R.drawable.rr);
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) advertLayout.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.weight = 1;
                    }
                }

                // Whatever advert ends up here is forced to full width and wrap-content height.
                smallAdvert.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                advertLayout.addView(smallAdvert);
                advertLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAdvertFilter(AdvertFilter advertFilter) {
        setSmallAdvert();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home arrow goes through onBackPressed, so the close confirmation and the
        // advert refresh apply to it as well.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void startActivity(final Intent intent) {
        if(intent != null && handler != null) {
            handler.postDelayed(() -> {
                intent.putExtra("ADVERT_ON", false);
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(BaseActivity.this);

                try {
                    if (options != null) {
                        startActivity(intent, options.toBundle());
                    } else {
                        BaseActivity.super.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    Log.w(BaseActivity.class.getName(), "No activity for " + intent, e);
                }
            }, 100);
        }
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        if(intent != null && handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //for activity scene animation
                    ActivityOptionsCompat options = ActivityOptionsCompat
                            .makeSceneTransitionAnimation(BaseActivity.this);
                    ActivityCompat.startActivityForResult(BaseActivity.this, intent, requestCode,
                            options.toBundle());
                }
            }, 100);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
    }

    /**
     * Final, so subclasses provide work only through loadInBackground. The progress overlay is
     * shown before the loader is built. With no task, onLoadFinished runs at once with null data,
     * which hides the overlay, and null is returned.
     */
    @Override
    public final Loader<T> onCreateLoader(final int id,
                                          final Bundle args) {
        setProgressVisible(true);
        BackgroundLoader.BackgroungTask<T> task = loadInBackground();

        if(task != null) {
            return new BackgroundLoader<T>(this, args, task);
        }

        onLoadFinished(null, null);
        return null;
    }

    @Override
    public final void onLoaderReset(final Loader<T> loader) {
        setProgressVisible(true);
        loader.reset();
    }

    /**
     * Default of no background work, which makes onCreateLoader finish immediately with null data.
     */
    protected BackgroundLoader.BackgroungTask<T> loadInBackground() {
        return null;
    }

    @Override
    public final void onLoadFinished(final Loader<T> loader,
                                                final T data) {
        onLoadFinished(data);
        setProgressVisible(false);
    }

    protected void onLoadFinished(final T data) {
    }

    /**
     * Stores the name under DRUG_FOR_ADVERT; a null name is logged as the text "null" and still
     * passed to the preferences helper.
     */
    public void setDrugForAdvert(String drugName) {
        if(drugName != null) {
            Log.d("SET_DR_AD", drugName);
        } else {
            Log.d("SET_DR_AD", "null");
        }
        SharedPreferencesUtils.setPreferencesStringValue(this, "DRUG_FOR_ADVERT", drugName);
    }
}
