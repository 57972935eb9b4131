/*
 * Runs the sign-in screen: it restores or migrates saved credentials, optionally logs in by
 * itself, and on success opens the phone or TV guide screen. onCreate may finish at once when a
 * saved session already exists; otherwise onResume fills the form and may call executeLogin.
 * executeLogin polls for a network connection on mMessageHandler before calling login, whose
 * success callback reconciles the device and server language and checks subscription expiry before
 * navigating. Credentials, the remember flag and the chosen language are kept in Hawk under the
 * keys "remember", "login", "password" and "language", which every part of the screen reads and
 * writes.
 */
package org.garrivel.android.tvlab.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orhanobut.hawk.Hawk;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.domain.model.ServiceContact;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitErrorHelper;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.mobile.tv.TvGuidePhoneMainActivity;
import org.garrivel.android.tvlab.subscription.TrialSubscriptionActivity;
import org.garrivel.android.tvlab.tv.guide.TvGuideActivity;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuide;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSession;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class LoginImplActivity extends AppCompatActivity {
    /**
     * Delay between network checks in pollNetworkConnection, multiplied by 1000 for postDelayed,
     * so 5 gives 5000 ms.
     */
    public static final int RETRY_INTERVAL_SECONDS = 5;
    /**
     * Number of rescheduled network checks before giving up: with 5, the check runs six times,
     * about 30 seconds in all, before the retry dialog appears.
     */
    private static final int MAX_LOGIN_RETRIES = 5;
    private static final String TAG = "LoginImplActivity";

    public final static String INTENT_EXTRA_RELOGIN = "INTENT_EXTRA_RELOGIN";
    public final static String INTENT_EXTRA_AUTO_LOGIN = "INTENT_EXTRA_AUTO_LOGIN";
    public final static String INTENT_EXTRA_RESET_LOGIN = "INTENT_EXTRA_RESET_LOGIN";
    /**
     * Formats the expiry date shown in the "expires soon" dialog as two-digit day, month and year
     * separated by dots.
     */
    public static final DateTimeFormatter expirationDateFormatter = DateTimeFormat.forPattern("dd.MM.yy");
    @BindView(R.id.button_free_trial)
    TextView mTrialSubscriptionButton;
    @BindView(R.id.edit_login)
    EditText mLoginEdit;
    @BindView(R.id.edit_password)
    EditText mPasswordEdit;
    @BindView(R.id.checkbox_remember)
    CheckBox mRememberCheckBox;
    @BindView(R.id.unlock_login_edit)
    TextView mUnlockLoginEditLink;
    @BindView(R.id.clear_personal_data)
    TextView mClearPersonalDataLink;
    @BindView(R.id.login_form_submission_progress)
    ProgressModalView mProgressIndicator;
    @BindView(R.id.about_link)
    TextView mAppWebLink;
    @BindView(R.id.language_english)
    LoginCheckboxLanguage mLanguageEnglishCheckMark;
    @BindView(R.id.language_russian)
    LoginCheckboxLanguage mLanguageRussianCheckMark;
    /**
     * Both are taken from the app component when the instance is built, so they are usable before
     * onCreate binds any views.
     */
    private TvDataContract dataSource = App.getComponent().getTvDataSource();
    private TvGuideContext tvGuideContext = App.getComponent().getTvGuideContext();
    /**
     * Set in onCreate from the intent and the remember flag, or in onResume when legacy
     * credentials are migrated; login() reads it to choose which language wins.
     */
    private boolean mIsAutoLoginRequested = false;
    /**
     * Counts auto-login attempts made from onResume for this instance; only incremented when
     * auto-login is requested, because of short-circuit evaluation.
     */
    private int mAutoLoginCount = 0;
    /**
     * Rescheduled network checks in the current polling round; reset to 0 when a connection is
     * found or when the round gives up.
     */
    private int mTotalLoginRetries = 0;
    /**
     * Created only after the layout is set, so it stays null when onCreate finishes early;
     * onDestroy checks for that.
     */
    private Handler mMessageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the views built afterwards use the chosen
        // font size.
        setTheme(Utils.getFontSizeTheme(this));
        super.onCreate(savedInstanceState);

        // On the two listed device models, a true result from
        // ServiceAdditionInstaller.startIfRequired closes every activity of this task instead of
        // showing the form.
        if ((Build.MODEL.equals("ampere") || Build.MODEL.equals("telecola")) && ServiceAdditionInstaller.startIfRequired(this)) {
            finishAffinity();
        } else {
            Boolean loginRememberState = Hawk.get("remember", null);
            // Auto-login needs a stored remember flag of true, the AUTO_LOGIN extra absent or
            // true, and the RESET_LOGIN extra absent or false; a missing flag counts as false.
            mIsAutoLoginRequested = loginRememberState != null
                    && loginRememberState
                    && getIntent().getBooleanExtra(INTENT_EXTRA_AUTO_LOGIN, true)
                    && !getIntent().getBooleanExtra(INTENT_EXTRA_RESET_LOGIN, false);
            boolean reloginRequested = getIntent().getBooleanExtra(INTENT_EXTRA_RELOGIN, false);
            // Returning here skips setContentView, so the bound views and mMessageHandler stay
            // null; because the activity has already called finish(), onResume is not reached and
            // onDestroy copes with the nulls.
            if (mIsAutoLoginRequested && !reloginRequested && skipLoginIfAlreadyLoggedIn()) {
                return;
            }
            setContentView(R.layout.login_activity);
            ButterKnife.bind(this);
            mMessageHandler = new Handler();
            // Phones never show the unlock and clear-data links; disableLoginEdit also does
            // nothing there.
            if (Utils.isPhoneDevice(this)) {
                mUnlockLoginEditLink.setVisibility(View.GONE);
                mClearPersonalDataLink.setVisibility(View.GONE);
            }
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // The version name is put into the link text; if the package lookup fails the link
                // keeps its layout text and the error is only logged.
                mAppWebLink.setText(getString(R.string.login_screen_link, packageInfo.versionName));
            } catch (PackageManager.NameNotFoundException e) {
                Timber.e(e, "%s @onCreate:", LogTopic.CRITICAL);
            }
            //language controls
            setupLanguageControls();

            setupKeyboard();

            mTrialSubscriptionButton.setVisibility(View.VISIBLE);
            mTrialSubscriptionButton.setOnClickListener(view -> {
                Intent intent = new Intent(LoginImplActivity.this, TrialSubscriptionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            });
        }
    }

    /**
     * Succeeds only when a login is stored and TvGuideSession.restore yields a session with a
     * non-null id; then it applies the stored language without recreating, opens the main screen,
     * tags crash reports with the login and finishes.
     */
    private boolean skipLoginIfAlreadyLoggedIn() {
        boolean isAutoLoginRequested = getIntent().getBooleanExtra(INTENT_EXTRA_AUTO_LOGIN, true);
        String login = Hawk.get("login", null);
        TvGuideSession tvGuideSession = null;
        if (login != null) {
            tvGuideSession = TvGuideSession.restore(login);
        }
        if (isAutoLoginRequested
                && login != null
                && tvGuideSession != null && tvGuideSession.getId() != null) {
            // Without a stored language this path assumes "en", while setupLanguageControls
            // assumes "ru".
            String storedLanguage = Hawk.get("language", "en");
            Locale locale = new Locale(storedLanguage);
            if (!Locale.getDefault().getLanguage().equals(locale.getLanguage())) {
                changeLocale(locale, false);
            }
            continueToMainActivity();
            FirebaseCrashlytics.getInstance().setUserId(login);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Switches the locale to the stored language, or "ru" when none is stored; changeLocale
     * without a flag recreates the activity, after which the stored and current languages match
     * and the checkmarks are set.
     */
    private void setupLanguageControls() {
        String storedLanguage = Hawk.get("language", "ru");
        Locale locale = new Locale(storedLanguage);
        if (!Locale.getDefault().getLanguage().equals(locale.getLanguage())) {
            changeLocale(locale);
        }
        // Exactly one checkmark is set here: Russian when the current language is "ru", English
        // for any other language.
        if (Locale.getDefault().getLanguage().equals(new Locale("ru").getLanguage())) {
            mLanguageRussianCheckMark.setChecked(true);
        } else {
            mLanguageEnglishCheckMark.setChecked(true);
        }
    }

    /**
     * Both language handlers store the choice before changeLocale, because the recreated activity
     * reads it back in setupLanguageControls.
     */
    @OnClick(R.id.language_russian)
    void onRussianSelected() {
        mLanguageRussianCheckMark.setChecked(true);
        mLanguageEnglishCheckMark.setChecked(false);
        Locale locale = new Locale("ru");
        Hawk.put("language", locale.getLanguage());
        changeLocale(locale);
    }

    @OnClick(R.id.language_english)
    void onEnglishSelected() {
        mLanguageRussianCheckMark.setChecked(false);
        mLanguageEnglishCheckMark.setChecked(true);
        Locale locale = new Locale("en");
        Hawk.put("language", locale.getLanguage());
        changeLocale(locale);
    }


    @OnClick(R.id.settings_wifi)
    void onWifiSettingsSelected() {
        // NEW_TASK opens the system Wi-Fi settings in their own task, outside this activity's back
        // stack.
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent, null);
    }

    private void setupKeyboard() {
        //"next" on the password field hides the keyboard and moves focus to the remember checkbox
        mPasswordEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true consumes the "next" action so the default focus move does not also
            // run.
            boolean stopEvent = false;
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPasswordEdit.getApplicationWindowToken(), 0);
                mRememberCheckBox.requestFocus();
                stopEvent = true;
            }
            return stopEvent;
        });
    }

    /**
     * An empty varargs or a true first value recreates the activity; callers pass false where they
     * finish this activity right after, so no recreated copy is built.
     */
    private void changeLocale(Locale locale, boolean... recreate) {
        // Setting both the JVM default and the resources configuration makes Locale.getDefault
        // checks and getString calls agree on the new language.
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        //update locale-aware fields
        TvGuideCategory tvGuideCategoryAll = dataSource.getCategoryById(TvGuide.CATEGORY_ID_ALL);
        TvGuideCategory tvGuideCategoryFavorites = dataSource.getCategoryById(TvGuide.CATEGORY_ID_FAVORITES);
        // The "all" and "favorites" category titles are reloaded from resources in the new
        // language, and only when both categories exist in the data source.
        if (tvGuideCategoryAll != null && tvGuideCategoryFavorites != null) {
            tvGuideCategoryAll.setTitle(getString(R.string.tv_category_item_title_all));
            tvGuideCategoryFavorites.setTitle(getString(R.string.tv_category_item_title_favorites));
        }
        if (recreate.length == 0 || recreate[0]) {
            recreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A stored false flag clears both fields; a stored true refills them from Hawk, and a
        // missing flag falls back to legacy shared preferences.
        Boolean loginRemember = Hawk.get("remember", null);
        if (loginRemember != null) {
            //restore from hawk KV-storage
            mLoginEdit.setText(loginRemember ? Hawk.get("login", null) : null);
            mPasswordEdit.setText(loginRemember ? Hawk.get("password", null) : null);
            mRememberCheckBox.setChecked(loginRemember);
            // Locks the fields only when credentials are remembered and the login is not empty, so
            // a remembered but blank login stays editable.
            disableLoginEdit(loginRemember && mLoginEdit.getText().length() > 0);
            // The clear-data link is shown on non-phone devices whenever a login is present.
            mClearPersonalDataLink.setVisibility(!Utils.isPhoneDevice(this) && mLoginEdit.getText().length() > 0 ? View.VISIBLE : View.GONE);
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            String login = prefs.getString("login", null);
            String password = prefs.getString("password", null);
            // Both legacy values must be non-empty to migrate; once "remember" is written to Hawk,
            // later resumes take the Hawk branch.
            if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
                //restore from old shared-prefs storage
                mLoginEdit.setText(login);
                mPasswordEdit.setText(password);
                //we need to remember the migrated data
                Hawk.put("remember", true);

                //log in automatically with the migrated credentials
                mIsAutoLoginRequested = true;
                mRememberCheckBox.setChecked(true);
            }
        }
        // Attempts 0 through 6 pass this check, so onResume starts at most seven automatic logins
        // for one instance.
        if (mIsAutoLoginRequested && mAutoLoginCount++ < 7) { //allow auto-login only for first N trials
            executeLogin();
        }
    }


    @Override
    protected void onDestroy() {
        // Both can be null when onCreate finished before setContentView; removing callbacks stops
        // a pending network check from running after destruction.
        if (mProgressIndicator != null) {
            mProgressIndicator.dismiss();
        }
        if (mMessageHandler != null) {
            mMessageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    //-----------------------LOGIN------------------------------------------------------------------
    @OnClick(R.id.button_login)
    void executeLogin() {
        // Without a connection the login is deferred to polling rather than failing at once.
        if (!Utils.hasNetworkConnection(this)) {
            pollNetworkConnection();
        } else {
            login();
        }
    }

    @OnClick(R.id.unlock_login_edit)
    void unlockLoginEdit() {
        disableLoginEdit(false);
    }

    @OnClick(R.id.clear_personal_data)
    void clearPersonalData() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.message_confirmation_clear_data)
                .setPositiveButton(R.string.button_label_yes, (dialogInterface, i) -> {
                    // Only the credentials and remember flag are reset; the stored language is
                    // kept.
                    Hawk.put("remember", false);
                    Hawk.put("login", null);
                    Hawk.put("password", null);
                    //clear TvGuideContext
                    tvGuideContext.clear();
                    //clear favorite channel list
                    dataSource.clearFavoriteChannels();
                    //clear login inputs
                    mLoginEdit.setText(null);
                    mPasswordEdit.setText(null);
                    mRememberCheckBox.setChecked(false);
                    disableLoginEdit(false);
                    mClearPersonalDataLink.setVisibility(View.GONE);
                })
                .setNegativeButton(R.string.button_label_no, null)
                .show();
    }


    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.message_confirmation_return_home_screen)
                .setPositiveButton(R.string.button_label_yes, (dialogInterface, i) -> {
                    // Confirming closes every activity of this task, not just the login screen.
                    finishAffinity();
                })
                .setNegativeButton(R.string.button_label_no, null)
                .show();
    }


    /**
     * Shows progress, then checks again after RETRY_INTERVAL_SECONDS; each failed check with fewer
     * than MAX_LOGIN_RETRIES reschedules itself through this same method.
     */
    private void pollNetworkConnection() {
        showProgress(R.string.progress_logging_in);
        mMessageHandler.postDelayed(() -> {
            if (Utils.hasNetworkConnection(this)) {
                mTotalLoginRetries = 0;
                login();
            } else {
                // Example: counts 0 to 4 reschedule and raise the count; at the sixth check the
                // count is 5, so polling stops and the retry dialog offers a fresh round.
                if (mTotalLoginRetries < MAX_LOGIN_RETRIES) {
                    mTotalLoginRetries++;
                    pollNetworkConnection();
                } else {
                    //clear for next auto-login attempt
                    mTotalLoginRetries = 0;
                    hideProgress();
                    askRetryConfirmation();
                }
            }
        }, RETRY_INTERVAL_SECONDS * 1000);
    }

    private void login() {

        String login = mLoginEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();
        // Empty fields are caught locally and no request is sent.
        if (login.isEmpty() || password.isEmpty()) {
            showError(R.string.error_message_empty_login_or_password);
        } else {
            showProgress(R.string.progress_logging_in);
            dataSource.login(mLoginEdit.getText().toString(), mPasswordEdit.getText().toString(),
                    () -> {
                        hideProgress();
                        // Credentials are written on every success; the remember flag decides
                        // whether onResume later refills them.
                        Hawk.put("remember", mRememberCheckBox.isChecked());
                        Hawk.put("login", login);
                        Hawk.put("password", password);
                        FirebaseCrashlytics.getInstance().setUserId(mLoginEdit.getText().toString());

                        // The server's language is read after login, so the login call must
                        // already have loaded the system settings.
                        String serverLanguage = dataSource.getSystemSettings().getLanguageSettingsSet().getSelectedLanguageCode();
                        String storedLanguage = Hawk.get("language", Locale.getDefault().getLanguage());
                        // True when the stored (or, if none is stored, the displayed) and server
                        // languages differ. It decides which side's language gets overwritten below.
                        boolean languagesDiffer = storedLanguage == null || !storedLanguage.equals(serverLanguage);

                        // Auto-login skips the subscription check and navigates right away.
                        if (mIsAutoLoginRequested) {
                            if (languagesDiffer) {
                                Hawk.put("language", serverLanguage);
                            } else {
                                serverLanguage = storedLanguage;
                            }
                            Locale locale = new Locale(serverLanguage);
                            if (!Locale.getDefault().getLanguage().equals(locale.getLanguage())) {
                                changeLocale(locale, false);
                            }
                            continueToMainActivity();
                            finish();
                        } else {
                            if (languagesDiffer) { //language choice on the device reigns, we update server-side setting
                                // Navigation waits for the server to accept the device language;
                                // on failure the progress is hidden and an error shown, and the
                                // screen stays open.
                                dataSource.setLanguageSetting(storedLanguage, () -> {
                                    // A false result leaves this activity open; an expiring
                                    // subscription dialog then navigates on its own, while an
                                    // expired one only shows a message.
                                    boolean packetValid = isSubscriptionPacketValid();
                                    if (packetValid) {
                                        changeLocale(new Locale(storedLanguage), false);
                                        continueToMainActivity();
                                        finish();
                                    }
                                }, error -> {
                                    hideProgress();
                                    showError(RetrofitErrorHelper.parseError(this, error, getString(R.string.error_login_generic)));
                                });
                            } else {
                                if (isSubscriptionPacketValid()) {
                                    changeLocale(new Locale(storedLanguage), false);
                                    continueToMainActivity();
                                    finish();
                                }
                            }
                        }
                    },
                    error -> {
                        hideProgress();
                        // Resets the locale and checkmarks to the stored language, since login
                        // failure leaves the form on screen.
                        setupLanguageControls();
                        showError(RetrofitErrorHelper.parseError(this, error, getString(R.string.error_login_generic)));
                    });
        }
    }

    /**
     * Returns true when navigation may go ahead at once, and false when a dialog either takes over
     * navigation or blocks it.
     */
    private boolean isSubscriptionPacketValid() {
        if (BusinessRule.CHECK_IF_SUBSCRIPTION_EXPIRED.no()) {
            return true;
        }
        // The server gives seconds; they are turned into milliseconds to compare with
        // System.currentTimeMillis.
        Long packetExpirationTimestampSeconds = dataSource.getAccount().getPacketExpirationUnixTimeSeconds();
        if (packetExpirationTimestampSeconds == null) {
            return true;
        }
        long packetExpirationTimestampMilliseconds = packetExpirationTimestampSeconds * 1000L;
        long timeLeft = packetExpirationTimestampMilliseconds - System.currentTimeMillis();
        // The limit is 259,200,000 ms, three days, which fits in int. Example: expiry 2 days away
        // gives a positive timeLeft below that, so the warning dialog appears.
        if (timeLeft > 0 && timeLeft < 3 * 24 * 60 * 60 * 1000) {
            //3 days till packet expiry
            List<ServiceContact> serviceContacts = dataSource.getServiceContacts();
            // The relative text is lowercased and joined with the formatted date as "relative,
            // date".
            String packetExpirationTime = DateUtils.getRelativeTimeSpanString(timeLeft, TimeZone.getDefault().getRawOffset(), DateUtils.DAY_IN_MILLIS).toString().toLowerCase();
            String subscriptionExpiry = String.format("%s, %s", packetExpirationTime, expirationDateFormatter.print(packetExpirationTimestampMilliseconds));
            android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(serviceContacts.isEmpty() ?
                            getString(R.string.message_packed_expires_soon, subscriptionExpiry) :
                            getString(R.string.message_packed_expires_soon_with_contact, subscriptionExpiry,
                                    serviceContacts.get(0).getPhone()))
                    .setPositiveButton(R.string.dialog_button_ok, (dialogInterface, i) -> {
                        continueToMainActivity();
                        finish();
                    })
                    .create();
            dialog.show();
            // After 5 seconds the dialog is dismissed and the main screen opened on the main
            // thread even if OK was not pressed.
            Observable.timer(5L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        dialog.dismiss();
                        continueToMainActivity();
                        finish();
                    });
            return false;
        }
        // A timeLeft of exactly 0 falls through both checks and counts as valid.
        if (timeLeft < 0) {
            subscriptionExpiredMessage();
            return false;
        }
        return true;
    }

    /**
     * The target depends only on whether Utils reports a phone device.
     */
    private void continueToMainActivity() {
        if (Utils.isPhoneDevice(this)) {
            startActivity(new Intent(this, TvGuidePhoneMainActivity.class));
        } else {
            startActivity(new Intent(this, TvGuideActivity.class));
        }
    }

    private void subscriptionExpiredMessage() {
        List<ServiceContact> serviceContacts = dataSource.getServiceContacts();
        new android.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(serviceContacts.isEmpty() ?
                        getString(R.string.message_package_expired) :
                        getString(R.string.message_package_expired_with_contact, serviceContacts.get(0)))
                .setPositiveButton(R.string.dialog_button_ok, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .show();
    }

    /**
     * The guard keeps the modal from being shown or dismissed after the activity is finishing or
     * destroyed, since login callbacks may arrive late; the message id is not passed to the
     * indicator.
     */
    public void showProgress(int message) {
        if (!isFinishing() && !isDestroyed()) {
            mProgressIndicator.show();
        }
    }

    public void hideProgress() {
        if (!isFinishing() && !isDestroyed()) {
            mProgressIndicator.dismiss();
        }
    }

    /**
     * Both showError overloads skip the dialog when the activity is finishing or destroyed, as a
     * dialog needs a live window.
     */
    public void showError(String message) {
        if (!isFinishing() && !isDestroyed()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setPositiveButton(R.string.button_label_ok, null)
                    .show();
        }
    }

    public void showError(int message) {
        if (!isFinishing() && !isDestroyed()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setPositiveButton(R.string.button_label_ok, null)
                    .show();
        }
    }

    public void askRetryConfirmation() {
        if (!isFinishing() && !isDestroyed()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.failure_logging_in_no_network_connection_retry)
                    .setPositiveButton(R.string.button_label_retry, (dialog, which) -> executeLogin())
                    .setNegativeButton(R.string.button_label_no, null);
            alertBuilder.show();
        }
    }

    /**
     * On non-phone devices, true locks both fields and shows the unlock link; false enables them,
     * focuses the login field and hides the link.
     */
    private void disableLoginEdit(boolean isDisable) {
        if (Utils.isPhoneDevice(this)) {
            return;
        }
        mLoginEdit.setEnabled(!isDisable);
        if (!isDisable) {
            mLoginEdit.requestFocus();
        }
        mPasswordEdit.setEnabled(!isDisable);
        mUnlockLoginEditLink.setVisibility(isDisable ? View.VISIBLE : View.GONE);
    }
}
