/*
 * Holds the process-wide state and configuration of the app, reached through the static instance
 * set in onCreate. Most getters read the default SharedPreferences, where a value stored under a
 * key overrides the matching resource default, so settings can change at run time without a
 * rebuild. In-memory state lives in fields: orders, login result, server entries, location, and
 * the cached options and addresses. Credentials, the app id, vouchers, profile, selected card and
 * addresses persist in the same preferences. The main screen drives the services: creating it
 * binds GpsService, and each resume rebinds PaymentService.
 */
package com.quanenor.tma.application;

import analytics.AnalyticsTracker;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import api.AuthRequest;

import app.billing.Booking;
import app.billing.PriceItem;
import app.core.Coordinate;
import app.core.LocationHelper;
import app.dialog.ConfirmDialog;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.quanenor.tma.R;
import com.quanenor.tma.service.PaymentService;
import com.quanenor.tma.service.GpsService;
import com.quanenor.tma.ui.view.DescendingCountComparator;

import flow.OrderFlowConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.List;
import java.util.UUID;

import model.Address;
import model.AppConfig;
import model.Card;
import model.OrderKey;
import model.Voucher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import responses.LoginResult;

/**
 * The application: one instance, reachable from everywhere through getInstance().
 */
public class App extends Application {

    /**
     * Assigned only in onCreate; it is static so services and helpers such as CashlessService can
     * reach the one process-wide object.
     */
    private static App instance;

    /**
     * Returns null until the platform has run onCreate, so callers must not use it earlier in
     * process start-up.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    // Prices, distances and route limits (MapUtils), from res/values/settings.xml
    private Coordinate currentLocation;

    /**
     * getSettings builds a fresh copy on every call, so changing its field alters nothing stored.
     */
    public static class Settings {
        public boolean requiresRegion;
    }

    /**
     * The scales and the conversion rate are float dimension resources read through
     * ResourcesCompat.getFloat; unlike most settings below, no preference overrides them.
     */
    public double getDefaultScale() {
        return ResourcesCompat.getFloat(getResources(), R.dimen.default_scale);
    }

    public double getDisplayScale() {
        return ResourcesCompat.getFloat(getResources(), R.dimen.display_scale);
    }

    public double getAltScale() {
        return ResourcesCompat.getFloat(getResources(), R.dimen.alt_scale);
    }

    public double getConversionRate() {
        return ResourcesCompat.getFloat(getResources(), R.dimen.conversion_rate);
    }

    public boolean isMetric() {
        return getResources().getBoolean(R.bool.metric);
    }

    /**
     * Null until setCurrentLocation has been called, which is when getRegion stops falling back to
     * the configured centre.
     */
    public Coordinate getCurrentLocation() {
        return currentLocation;
    }

    /**
     * These limits are read from integer resources on every call, with no preference override.
     */
    public int getMaxStart() {
        return getResources().getInteger(R.integer.max_start);
    }

    public int getMinDistance() {
        return getResources().getInteger(R.integer.min_distance);
    }

    public int getMaxDistance() {
        return getResources().getInteger(R.integer.max_distance);
    }

    public Settings getSettings() {
        Settings settings = new Settings();
        settings.requiresRegion = getResources().getBoolean(R.bool.requires_region);
        return settings;
    }

    // HTTP server (ApiClient, config and settings loaders): the "api_address" preference, else res/values
    public String getApiAddress() {
        // A stored "api_address" wins over the resource default and is read anew on each call, so
        // every request uses the current value.
        return PreferenceManager.getDefaultSharedPreferences(this).getString("api_address", getString(R.string.api_address));
    }

    // Start, login and the main screen. Settings: the preference of the same name, else
    // res/values/settings.xml. The state the app keeps between starts is in the same preferences.
    private final AnalyticsTracker tracker = new AnalyticsTracker();
    /**
     * Keyed by OrderKey; updateOrder overwrites the booking of a key already present, so each key
     * appears once and getActiveOrderCount is the map's size.
     */
    private final HashMap<OrderKey, Booking> orders = new HashMap<OrderKey, Booking>();
    /**
     * Starts empty, so until setAccounts is called getServerConfig falls back to res/values and
     * getDefaultAccount returns null.
     */
    private ArrayList accounts = new ArrayList();
    private AppConfig config;
    private LoginResult loginResult;
    private Address defaultAddress;
    /**
     * Stays 0 until setInterfaceMode is called; getMode treats 0 as meaning no choice has been
     * made yet.
     */
    private int interfaceMode;
    private boolean started;
    private boolean loginVisible;

    /**
     * Fetches the default SharedPreferences on each call; every value this class persists shares
     * that one store, so key names must not clash.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * The preference of the given name overrides the boolean resource; a value of another type
     * stored under the same key makes getBoolean throw ClassCastException.
     */
    private boolean flag(String name, int res) {
        return prefs().getBoolean(name, getResources().getBoolean(res));
    }

    /**
     * String counterpart of flag: for example, with no "terms_url" stored, the terms_url resource
     * string is returned.
     */
    private String setting(String name, int res) {
        return prefs().getString(name, getString(res));
    }

    public boolean useSensorOrientation() {
        return flag("sensor_orientation", R.bool.sensor_orientation);
    }

    /** Hotel (kiosk) mode: fullscreen, screen kept on, the simple main screen with the hotel address. */
    public boolean isHotelMode() {
        return flag("hotel_mode", R.bool.hotel_mode);
    }

    public boolean isPushEnabled() {
        return flag("push_enabled", R.bool.push_enabled);
    }

    public boolean shouldLoadSettings() {
        return flag("load_settings", R.bool.load_settings);
    }

    public boolean isPasswordEntryEnabled() {
        return flag("password_entry", R.bool.password_entry);
    }

    public boolean isPrefixEditable() {
        return flag("prefix_editable", R.bool.prefix_editable);
    }

    public boolean isOptionalFieldVisible() {
        return flag("optional_field", R.bool.optional_field);
    }

    public boolean isHistoryEnabled() {
        return flag("history_enabled", R.bool.history_enabled);
    }

    public boolean isTopicSubscriptionEnabled() {
        return flag("topic_subscription", R.bool.topic_subscription);
    }

    public boolean isFirebaseSyncEnabled() {
        return flag("firebase_sync", R.bool.firebase_sync);
    }

    public String getPhonePrefix() {
        return setting("phone_prefix", R.string.phone_prefix);
    }

    public String getTermsUrl() {
        return setting("terms_url", R.string.terms_url);
    }

    public String getAccessCode() {
        return setting("access_code", R.string.access_code);
    }

    public String getContactNumber() {
        return setting("contact_number", R.string.contact_number);
    }

    /** 2 the advanced main screen, 3 the choice between the two, anything else the simple one. */
    public int getHomeScreenType() {
        return prefs().getInt("home_screen_type", getResources().getInteger(R.integer.home_screen_type));
    }

    public void setInterfaceMode(int mode) {
        interfaceMode = mode;
    }

    public AnalyticsTracker getTracker() {
        return tracker;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setLoginVisible(boolean visible) {
        loginVisible = visible;
    }

    /** The id this install logs in with; the server ties it to the phone when it sends the password. */
    public String getAppPassword() {
        // The first call with no stored id creates and stores one, so every later call returns
        // that same id until generateNewAppId replaces it.
        if (!prefs().contains("app_id"))
            generateNewAppId();
        return prefs().getString("app_id", null);
    }

    public void generateNewAppId() {
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // the getString that follows in getAppPassword already sees the new UUID.
        prefs().edit().putString("app_id", UUID.randomUUID().toString()).apply();
    }

    /** The stored credentials; an account is registered once a login with them has succeeded. */
    public AuthRequest getAccount() {
        // Builds a new object on each call, with both fields null when nothing is stored; editing
        // it changes nothing until setAuthRequest saves it.
        AuthRequest account = new AuthRequest();
        account.phone = prefs().getString("account_phone", null);
        account.password = prefs().getString("account_password", null);
        return account;
    }

    public void setAuthRequest(AuthRequest request) {
        // Both keys are written in one edit, so the phone and the password are stored together.
        prefs().edit().putString("account_phone", request.phone).putString("account_password", request.password).apply();
    }

    public void clearLoginData() {
        // Also drops the in-memory login result, so getSessionToken returns null afterwards.
        prefs().edit().remove("account_phone").remove("account_password").apply();
        loginResult = null;
    }

    public void setLoginResult(LoginResult result) {
        loginResult = result;
    }

    /** The session id of the last login, for the calls that name the user by it. */
    public String getSessionToken() {
        // Null before any setLoginResult and after clearLoginData.
        return loginResult == null ? null : loginResult.loginId;
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    /** The order server entries (settings.AppConfig) the HTTP server lists after the login. */
    public ArrayList getAccounts() {
        return accounts;
    }

    public void setAccounts(ArrayList accounts) {
        this.accounts = accounts;
    }

    /** The order server of an entry, by its index; the one in res/values when there is no such entry. */
    public OrderFlowConfig getServerConfig(long serverId) {
        // Only indexes 0 to size-1 select an entry. With two entries, ids 0 and 1 use them, while
        // 2 or -1 fall back to the order host and port from preferences or res/values.
        if (serverId >= 0 && serverId < accounts.size())
            return ((settings.AppConfig) accounts.get((int) serverId)).getOrderFlowConfig();
        return new OrderFlowConfig(setting("order_host", R.string.order_host),
                prefs().getInt("order_port", getResources().getInteger(R.integer.order_port)));
    }

    /** The user's orders that are not finished, by key. */
    public HashMap<OrderKey, Booking> getOrders() {
        return orders;
    }

    public void updateOrder(OrderKey key, Booking booking) {
        orders.put(key, booking);
    }

    public Address getDefaultAddress() {
        // Loads lazily from the stored one-element array on first use; after that, and after
        // setDefaultAddress, the cached object is returned without reading preferences.
        if (defaultAddress == null && prefs().contains("default_address"))
            defaultAddress = readAddresses("default_address").get(0);
        return defaultAddress;
    }

    public void storeFcmToken(String token, String userId, boolean forceRefresh) {
        // Stores the token and the user together; isFcmTokenRegistered only checks that some token
        // has been stored.
        prefs().edit().putString("fcm_token", token).putString("fcm_user", userId).apply();
    }

    public boolean isFcmTokenRegistered() {
        return prefs().contains("fcm_token");
    }

    public String getPendingFcmToken() {
        // Null when no pending token has been stored.
        return prefs().getString("pending_fcm_token", null);
    }

    public void setPendingFcmToken(String token) {
        prefs().edit().putString("pending_fcm_token", token).apply();
    }

    public void onMainScreenCreated() {
        // BIND_AUTO_CREATE creates GpsService if it is not running. The connection callbacks do
        // nothing, so the binding serves only to keep the service alive while it is bound.
        bindService(new Intent(this, GpsService.class), gpsConnection, BIND_AUTO_CREATE);
    }

    public void onMainScreenResumed() {
        // Delegates to bindPaymentService, which replaces the previous binding instead of adding
        // another.
        bindPaymentService();
    }

    public void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** The order server refused or could not serve a screen's request. */
    public void showConnectionError(Activity activity) {
        new ConfirmDialog(activity, getString(R.string.connectionError), null).show();
    }

    /** Opens the dialer with the number. */
    public void callNumber(String number) {
        // FLAG_ACTIVITY_NEW_TASK is required because the Application context is not an activity;
        // ACTION_DIAL only fills in the dialer and does not place the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void launchApp(String appName) {
        // appName is used as a package name. getLaunchIntentForPackage returns null when that
        // package is not installed or has no launcher activity, and a toast is shown instead.
        Intent intent = getPackageManager().getLaunchIntentForPackage(appName);
        if (intent != null)
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        else
            showToast(R.string.appNotAvailable);
    }

    // Orders after they are placed: current orders, watching one, history
    private boolean ordersChanged;

    /** The interface Select chose: 1 simple, 2 advanced; until then the configured home screen. */
    public int getMode() {
        // After setInterfaceMode(1) this returns 1; while the field is 0 it returns the configured
        // home screen type, which may be 3.
        return interfaceMode != 0 ? interfaceMode : getHomeScreenType();
    }

    public void setOrdersChanged(boolean changed) {
        ordersChanged = changed;
    }

    /** 2 lets an order on its way be watched from the current orders list. */
    public int getCancelMode() {
        // Follows the same rule as flag, for integers: the preference first, then the resource.
        return prefs().getInt("cancel_mode", getResources().getInteger(R.integer.cancel_mode));
    }

    public boolean isRejectDisabled() {
        return flag("reject_disabled", R.bool.reject_disabled);
    }

    /** Where the device was last seen (GpsService keeps it). */
    public LocationHelper getLocationTracker() {
        // Returns LocationHelper's shared instance rather than keeping one in this class.
        return LocationHelper.getInstance();
    }

    public boolean canCallDriver() {
        return flag("call_driver", R.bool.call_driver);
    }

    // Vouchers, the voucher scanner and my profile. The voucher accounts are kept as
    // their ids in the preferences.
    public void onActivityResumed() {
    }

    public String getVoucherServiceAddress() {
        return setting("voucher_service_address", R.string.voucher_service_address);
    }

    /** The help page on paying with vouchers. */
    public String getPaymentInfoUrl() {
        return setting("payment_info_url", R.string.payment_info_url);
    }

    public ArrayList<Voucher> getVouchers() {
        ArrayList<Voucher> vouchers = new ArrayList<Voucher>();
        // The ids are kept as one comma-separated string. For example, "a,b," splits into a and b,
        // and the empty default splits into one empty string that the isEmpty check skips, giving
        // an empty list.
        for (String id : prefs().getString("vouchers", "").split(",")) {
            if (!id.isEmpty()) {
                // Each Voucher rebuilt here carries only its id.
                Voucher voucher = new Voucher();
                voucher.id = id;
                vouchers.add(voucher);
            }
        }
        return vouchers;
    }

    public void addVoucher(Voucher voucher) {
        // Appends the id plus a trailing comma without checking for it, so the same id added twice
        // is stored twice.
        prefs().edit().putString("vouchers", prefs().getString("vouchers", "") + voucher.id + ",").apply();
    }

    /** Removes the stored account with the voucher's id. */
    public void removeVoucher(Voucher voucher) {
        // Rebuilds the string without every entry whose id equals the voucher's, so all duplicates
        // of that id go; a null voucher id matches nothing.
        StringBuilder ids = new StringBuilder();
        for (Voucher stored : getVouchers())
            if (!stored.id.equals(voucher.id))
                ids.append(stored.id).append(',');
        prefs().edit().putString("vouchers", ids.toString()).apply();
    }

    /** The profile saved on the profile screen: first name, last name, e-mail, phone (the login's until saved). */
    public String[] getProfile() {
        // Index 0 is the first name, 1 the last name, 2 the e-mail and 3 the phone, and
        // isProfileComplete relies on index 2. Unsaved fields are empty strings, and the phone
        // falls back to the account phone, then to "".
        return new String[] { prefs().getString("profile_first_name", ""), prefs().getString("profile_last_name", ""),
                prefs().getString("profile_email", ""), prefs().getString("profile_phone", getAccount().phone == null ? "" : getAccount().phone) };
    }

    public void setProfile(String firstName, String lastName, String email, String phone) {
        // One edit writes all four fields, replacing the stored values with whatever is passed,
        // including empty strings.
        prefs().edit().putString("profile_first_name", firstName).putString("profile_last_name", lastName)
                .putString("profile_email", email).putString("profile_phone", phone).apply();
    }

    // The order form, its dialogs and payment methods. Settings: the preference of the same
    // name, else res/values/settings.xml; the chosen card is kept in the same preferences.
    private ArrayList<model.Option> options;

    /**
     * Integer counterpart of flag and setting: the preference first, then the resource.
     */
    private int number(String name, int res) {
        return prefs().getInt(name, getResources().getInteger(res));
    }

    /** The order server of the current region. */
    public OrderFlowConfig getConnection() {
        // getRegionId always returns 0 here, so this is the first server entry, or the res/values
        // server when there are no entries.
        return getServerConfig(getRegionId());
    }

    /** The server entry that serves the current location: the entries name no area, so the first serves all. */
    public long getRegionId() {
        return 0;
    }

    public void setCurrentLocation(Coordinate location) {
        currentLocation = location;
    }

    public boolean isArrivalInfoEnabled() {
        return flag("arrival_info", R.bool.arrival_info);
    }

    /** The soonest a preorder may be picked up, from now. */
    public int getMinAdvanceSeconds() {
        return number("min_advance", R.integer.min_advance);
    }

    public int getMaxAdvanceSeconds() {
        return number("max_advance", R.integer.max_advance);
    }

    public boolean isNowOptionAvailable() {
        return flag("now_option", R.bool.now_option);
    }

    public boolean isVoucherPaymentEnabled() {
        return flag("voucher_payment", R.bool.voucher_payment);
    }

    public boolean isCashlessPaymentEnabled() {
        return flag("cashless_payment", R.bool.cashless_payment);
    }

    public boolean isCardPaymentEnabled() {
        return flag("card_payment", R.bool.card_payment);
    }

    public String getSelectedCardId() {
        return prefs().getString("selected_card", null);
    }

    public void setSelectedCardId(String cardId) {
        prefs().edit().putString("selected_card", cardId).apply();
    }

    public boolean isFixedPriceDefault() {
        return flag("fixed_price_default", R.bool.fixed_price_default);
    }

    public boolean isFixedPriceForRoute() {
        return flag("fixed_price_route", R.bool.fixed_price_route);
    }

    public boolean isFixedPriceAlways() {
        return flag("fixed_price_always", R.bool.fixed_price_always);
    }

    /** Above 0 an order is confirmed before it is sent. */
    public int getOrderConfirmation() {
        return number("order_confirmation", R.integer.order_confirmation);
    }

    /** Whether an order needs a destination. */
    public boolean isDestinationRequired() {
        return flag("destination_required", R.bool.destination_required);
    }

    /** The options an order may ask for, from res/values; the account option is hidden. */
    public ArrayList getOptions() {
        // Built once and cached for the life of the process, so later changes to the
        // "account_option" preference do not reach the list.
        if (options == null) {
            options = new ArrayList<model.Option>();
            // Codes and names are parallel arrays, so names must be at least as long as codes or
            // names[i] throws ArrayIndexOutOfBoundsException.
            String[] codes = getResources().getStringArray(R.array.option_codes);
            String[] names = getResources().getStringArray(R.array.option_names);
            for (int i = 0; i < codes.length; i++) {
                model.Option option = new model.Option();
                // Ids start at 1: the third code gets id 3.
                option.id = i + 1;
                option.code = codes[i];
                option.name = names[i];
                // Any option whose code equals the account option setting is hidden; the setting
                // is read again for each option.
                option.hidden = codes[i].equals(setting("account_option", R.string.account_option));
                options.add(option);
            }
        }
        return options;
    }

    /** The option that charges the order to the customer's account, or null without one. */
    public model.Option getAccountOption() {
        // Returns the first hidden option, so when several codes match, only the first is found.
        for (Object option : getOptions())
            if (((model.Option) option).hidden)
                return (model.Option) option;
        return null;
    }

    /** The app of the only order server entry, or null when there are none or several. */
    public String getDefaultAccount() {
        // One entry gives its appName; zero or two entries give null.
        return accounts.size() == 1 ? ((AppConfig) accounts.get(0)).appName : null;
    }

    /** A card can be added once the profile has an e-mail address. */
    public boolean isProfileComplete() {
        // Any non-empty string counts; the e-mail format is not checked.
        return !getProfile()[2].isEmpty();
    }

    public boolean isCompanyModeEnabled() {
        return flag("company_mode", R.bool.company_mode);
    }

    public boolean isRestrictedPaymentMode() {
        return flag("restricted_payment", R.bool.restricted_payment);
    }

    /** The order progress dialog: without a connection it shows no countdown. */
    public boolean isConnectionDisabled() {
        return flag("connection_disabled", R.bool.connection_disabled);
    }

    /** Seconds the progress dialog waits for a taxi before it cancels the order. */
    public int getConnectTimeout() {
        return number("connect_timeout", R.integer.connect_timeout);
    }

    public boolean isSimplifiedUi() {
        return flag("simplified_ui", R.bool.simplified_ui);
    }

    /** Seconds before the progress dialog's cancel button works; 0 hides it. */
    public int getCancelDelay() {
        return number("cancel_delay", R.integer.cancel_delay);
    }

    public boolean isErrorReportHidden() {
        return flag("error_report_hidden", R.bool.error_report_hidden);
    }

    /** 2: the progress dialog offers to watch the order on the map. */
    public int getDialogMode() {
        return number("dialog_mode", R.integer.dialog_mode);
    }

    // Payments, cards and bills. PaymentService polls for a payment while bound; it stops
    // once it has opened one, so each resume of the home screen binds it anew.
    private ServiceConnection paymentConnection;

    private void bindPaymentService() {
        // Releasing the previous connection first means repeated resumes leave exactly one payment
        // binding from this app, not one per resume.
        if (paymentConnection != null)
            unbindService(paymentConnection);
        // The callbacks are empty and no binder is used; the binding matters only for creating the
        // service and keeping it running.
        paymentConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE creates the service anew if it has stopped, which restarts its polling.
        bindService(new Intent(this, PaymentService.class), paymentConnection, BIND_AUTO_CREATE);
    }

    /** 0 treats card payment as off. */
    public int getCardPaymentMode() {
        return number("card_payment_mode", R.integer.card_payment_mode);
    }

    /** The last payment PaymentService opened, so that each payment opens once. */
    public long getLastPaymentId() {
        // 0 when no payment has been recorded yet.
        return prefs().getLong("last_payment_id", 0);
    }

    public void setLastPaymentId(long id) {
        // Persisting the id keeps a payment from opening again after the app restarts.
        prefs().edit().putLong("last_payment_id", id).apply();
    }

    public String getGatewayUrl() {
        return setting("gateway_url", R.string.gateway_url);
    }

    public String getGatewayUser() {
        return setting("gateway_user", R.string.gateway_user);
    }

    public String getGatewayPassword() {
        return setting("gateway_password", R.string.gateway_password);
    }

    /** A card the server has deleted stops being the selected one. */
    public void updatePaymentCard(Card card) {
        // card.id must be non-null. With no card selected, getSelectedCardId is null and equals
        // returns false, so nothing changes.
        if (card != null && card.id.equals(getSelectedCardId()))
            setSelectedCardId(null);
    }

    public String getLanguage() {
        // Read on each call, so a change of locale is seen at once; it gives the language code
        // alone, such as "en".
        return Locale.getDefault().getLanguage();
    }

    // Addresses, the map and the device location. The history and the hotel (default) address are
    // kept in the preferences; the geocoder's base addresses and keys are settings like the others.
    private ArrayList<Address> historyAddresses;

    /** GpsService runs while the app does, from the first main screen on. */
    private final ServiceConnection gpsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public boolean isLocationTrackingEnabled() {
        return flag("location_tracking", R.bool.location_tracking);
    }

    /** The base address of the geocoder's suggestions. */
    public String getSearchAddress() {
        return setting("search_address", R.string.search_address);
    }

    /** The base address of the reverse geocoder. */
    public String getGeocoderAddress() {
        return setting("geocoder_address", R.string.geocoder_address);
    }

    public String getHereApiKey() {
        return setting("here_api_key", R.string.here_api_key);
    }

    public String getHereAppId() {
        return setting("here_app_id", R.string.here_app_id);
    }

    /** The area served, around the current location once it is known, else around the centre in res/values. */
    public static class Region {
        private final Coordinate center;

        Region(Coordinate center) {
            this.center = center;
        }

        public LatLng getCenter() {
            return center.toLatLng();
        }
    }

    public Region getRegion() {
        // The stored location is used as soon as it is set. The configured latitude and longitude
        // must parse as numbers, or Double.parseDouble throws NumberFormatException.
        return new Region(currentLocation != null ? currentLocation : new Coordinate(
                Double.parseDouble(setting("region_latitude", R.string.region_latitude)),
                Double.parseDouble(setting("region_longitude", R.string.region_longitude))));
    }

    /** The addresses chosen before, each place once, the most used first. */
    public ArrayList<Address> getHistoryAddresses() {
        // Loaded lazily and returned as the same list object, so callers see later additions;
        // changes made to it directly are not persisted until the next save.
        if (historyAddresses == null)
            historyAddresses = readAddresses("history_addresses");
        return historyAddresses;
    }

    /** One more use of the address's place. */
    public void addHistoryAddress(Address address) {
        Address entry = null;
        // Matches by formatted address with no break, so when several entries match, the last one
        // is used.
        for (Address known : getHistoryAddresses())
            if (known.getFormattedAddress().equals(address.getFormattedAddress()))
                entry = known;
        if (entry == null)
            historyAddresses.add(entry = address);
        entry.usageCount++;
        // Collections.sort is stable, so entries the comparator ranks equal keep their order,
        // leaving a newcomer behind older equals.
        Collections.sort(historyAddresses, new DescendingCountComparator());
        // The whole list is rewritten to preferences on every use.
        saveAddresses("history_addresses", historyAddresses);
    }

    public void removeHistoryAddress(Address address) {
        // getHistoryAddresses makes sure the list is loaded before removing; the list is saved
        // even when nothing was removed.
        getHistoryAddresses().remove(address);
        saveAddresses("history_addresses", historyAddresses);
    }

    public void setDefaultAddress(Address address) {
        defaultAddress = address;
        // Stored as a one-element array in the same format as the history, so readAddresses can
        // read it and getDefaultAddress takes element 0.
        saveAddresses("default_address", Collections.singletonList(address));
    }

    private ArrayList<Address> readAddresses(String name) {
        ArrayList<Address> addresses = new ArrayList<Address>();
        try {
            // A missing key reads as "[]", which gives an empty list.
            JSONArray array = new JSONArray(prefs().getString(name, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Address address = new Address();
                // getString, getDouble and getInt throw when a field is missing. The catch then
                // returns the entries read before the bad one, so a corrupt third entry leaves the
                // first two.
                address.street = json.getString("street");
                address.houseNumber = json.getString("houseNumber");
                address.city = json.getString("city");
                address.latitude = json.getDouble("latitude");
                address.longitude = json.getDouble("longitude");
                address.text = json.getString("text");
                address.usageCount = json.getInt("usageCount");
                addresses.add(address);
            }
        } catch (JSONException e) {
            Log.e("App", "stored " + name + ": " + e);
        }
        return addresses;
    }

    private void saveAddresses(String name, List<Address> addresses) {
        JSONArray array = new JSONArray();
        try {
            // put throws JSONException for a NaN or infinite coordinate; the entries built before
            // that one are still saved, and the rest are dropped.
            for (Address address : addresses)
                array.put(new JSONObject().put("street", address.street).put("houseNumber", address.houseNumber)
                        .put("city", address.city).put("latitude", address.latitude).put("longitude", address.longitude)
                        .put("text", address.text).put("usageCount", address.usageCount));
        } catch (JSONException e) {
            Log.e("App", "storing " + name + ": " + e);
        }
        // apply updates the in-memory preferences at once, so a readAddresses right after sees the
        // new array.
        prefs().edit().putString(name, array.toString()).apply();
    }

    // Advanced mode: the advanced home, the advanced order form and discounts
    private PriceItem selectedDiscount = new PriceItem();

    /**
     * Starts as an empty PriceItem rather than null, so callers get an object before any discount
     * is chosen.
     */
    public PriceItem getSelectedDiscount() {
        return selectedDiscount;
    }

    public void setSelectedDiscount(PriceItem discount) {
        selectedDiscount = discount;
    }

    /** The account balance line the price mode switch shows. */
    public CharSequence getBalanceText() {
        return setting("balance_text", R.string.balance_text);
    }

    public boolean isServiceModeOneEnabled() {
        return flag("service_mode_one", R.bool.service_mode_one);
    }

    public boolean isServiceModeTwoEnabled() {
        return flag("service_mode_two", R.bool.service_mode_two);
    }

    public boolean isServiceModeThreeEnabled() {
        return flag("service_mode_three", R.bool.service_mode_three);
    }

    public boolean isServiceModeFourEnabled() {
        return flag("service_mode_four", R.bool.service_mode_four);
    }

    /** The number the driver checks the passenger by: the account's phone. */
    public CharSequence getPhoneVerificationCode() {
        // Null when no credentials are stored.
        return getAccount().phone;
    }

    public CharSequence getPrimaryCardNumber() {
        return setting("primary_card_number", R.string.primary_card_number);
    }

    public boolean isDiscountsEnabled() {
        return flag("discounts_enabled", R.bool.discounts_enabled);
    }

    public boolean isVoucherAccountsEnabled() {
        return flag("voucher_accounts_enabled", R.bool.voucher_accounts_enabled);
    }

    public boolean isPaymentCardsEnabled() {
        return flag("payment_cards_enabled", R.bool.payment_cards_enabled);
    }

    public boolean isBillDetailsEnabled() {
        return flag("bill_details_enabled", R.bool.bill_details_enabled);
    }

    public boolean isServiceSelectionEnabled() {
        return flag("service_selection_enabled", R.bool.service_selection_enabled);
    }

    public boolean isInviteEnabled() {
        return flag("invite_enabled", R.bool.invite_enabled);
    }

    public String getLinkUrl() {
        return setting("link_url", R.string.link_url);
    }

    public String getSupportUrl() {
        return setting("support_url", R.string.support_url);
    }

    public String getSocialUrl() {
        return setting("social_url", R.string.social_url);
    }

    /** The user's orders that are not finished. */
    public int getActiveOrderCount() {
        return orders.size();
    }

    public boolean isAccountBlocked() {
        return flag("account_blocked", R.bool.account_blocked);
    }

    /** A payment card is chosen for the orders. */
    public boolean hasPaymentMethod() {
        // True as soon as any card id is stored; the id is not checked against the existing cards.
        return getSelectedCardId() != null;
    }

    public boolean isPaymentRequired() {
        return flag("payment_required", R.bool.payment_required);
    }

    public boolean isSpecialOrderMessageEnabled() {
        return flag("special_order_message", R.bool.special_order_message);
    }

    /** The order form takes a typed note and cash only. */
    public boolean getFixyToggle() {
        return flag("fixy_toggle", R.bool.fixy_toggle);
    }

    /** Immediate orders take the estimated price as a fixed one, and the pickup time is not chosen. */
    public boolean isFixedPrice() {
        return flag("fixed_price", R.bool.fixed_price);
    }

    public String getCustomerBanner() {
        return setting("customer_banner", R.string.customer_banner);
    }

    public boolean isDateHidden() {
        return flag("date_hidden", R.bool.date_hidden);
    }

    public boolean isAccountAllowed() {
        return flag("account_allowed", R.bool.account_allowed);
    }

    /** Promo keys are taken with the order. */
    public boolean isProfileRequired() {
        return flag("profile_required", R.bool.profile_required);
    }

    /** Above this a price is shown as on request. */
    public double getMaxPrice() {
        // Stored as an integer and widened to double, so the maximum has no fractional part.
        return prefs().getInt("max_price", getResources().getInteger(R.integer.max_price));
    }

    public boolean isPriceEstimateEnabled() {
        return flag("price_estimate", R.bool.price_estimate);
    }

    /** The order form sends the order as soon as it is complete. */
    public boolean isQuickOrder() {
        return flag("quick_order", R.bool.quick_order);
    }

    /** The order form opens the current orders when the server has open orders of the user. */
    public boolean isOpenOrdersOnResult() {
        return flag("open_orders_on_result", R.bool.open_orders_on_result);
    }

    public boolean isImmediateOrderAllowed() {
        return flag("immediate_order", R.bool.immediate_order);
    }
}
