/*
 * Builds the settings screen and sends each tap to its own action. onCreate starts in-app billing
 * setup, wires the click targets, shows the coin total from CoinPrefs and sets the three switches
 * from HitomeStorage before attaching their listeners. The invite, coin and terms popups all reuse
 * the popupDialog field, and the back button, Up and the on-screen back control all return to
 * RecentChatList. onStart sends a screen view through a lazily built tracker.
 */
package com.selrelix.syamekon;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.android.vending.billing.util.IabHelper;
import com.selrelix.syamekon.other.AccessCoinSender;
import com.selrelix.syamekon.other.CoinPrefs;
import com.selrelix.syamekon.other.Constants;
import com.selrelix.syamekon.other.HitomeStorage;
import com.selrelix.syamekon.util.UserDetailStore;
import com.selrelix.syamekon.models.UserDetail;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String trackingId = Constants.uaTrackingId;

    String logTag = "SETTING";
    boolean initialized = false;
    /**
     * Static, so one value is shared by every instance for as long as the process lives. It holds
     * "0" when location is on and "1" when it is off, and onCreate changes it only when
     * "location_enable" is stored.
     */
    static String locationSetting = "0";

    /**
     * Created in onCreate. Setup finishes asynchronously in BillingSetupListener, and inventory
     * query results go to inventoryListener.
     */
    IabHelper billingHelper;

    private Context appContext;
    HashMap requestParams = new HashMap();
    /**
     * Built when the activity is constructed, so it holds this activity before onCreate has run.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new InventoryListener(this);

    private Dialog deleteAccountDialog;
    /**
     * Shared by the invite, coin and terms popups; opening one replaces the reference held for the
     * last.
     */
    Dialog popupDialog;
    TextView totalCoinsText;
    Tracker tracker;

    Switch pushSwitch, locationSwitch, timelineSwitch;
    UserDetail userDetail;

    /**
     * Billing setup starts before the layout is built; the setup result arrives later through
     * BillingSetupListener.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Create the helper, passing it our context and the public key to
        // verify signatures with
        billingHelper = new IabHelper(appContext, base64EncodedPublicKey);
        billingHelper.enableDebugLogging(true);

        userDetail = new UserDetailStore(getApplicationContext()).getUserDetail();

        // Any exception from billing setup is printed and ignored, so the rest of the screen is
        // still built.
        try {
            billingHelper.startSetup(new BillingSetupListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must come before setContentView; Android throws if a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_setting);
        findViewById(R.id.tv_delete_account_setting).setOnClickListener(this);
        findViewById(R.id.tv_invite_friends).setOnClickListener(this);
        findViewById(R.id.tv_notification_setting).setOnClickListener(this);
        findViewById(R.id.tv_change_number_setting).setOnClickListener(this);
        findViewById(R.id.tv_help_setting).setOnClickListener(this);
        findViewById(R.id.tv_terms_Settings).setOnClickListener(this);
        findViewById(R.id.tv_profile_Settings).setOnClickListener(this);
        findViewById(R.id.tv_purchase_coin).setOnClickListener(this);
        findViewById(R.id.btn_Back_setting).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);

        totalCoinsText = (TextView) findViewById(R.id.tv_TotalCoins_setting);
        // The label reads as the subtitle_total_coins string, a space and the stored count; with
        // no stored coin it ends in " 0".
        if (CoinPrefs.hasCoin(getApplicationContext())) {
            totalCoinsText.setText(new StringBuilder(getResources().getString(R.string.subtitle_total_coins)).append(" ").append(CoinPrefs.getCoin(getApplicationContext())).toString());
        } else {
            totalCoinsText.setText(new StringBuilder(getResources().getString(R.string.subtitle_total_coins)).append(" 0").toString());
        }

        pushSwitch = (Switch) findViewById(R.id.switch_push_Settings);
        locationSwitch = (Switch) findViewById(R.id.switch_location_Settings);
        timelineSwitch = (Switch) findViewById(R.id.switch_timline_Settings);

        // A stored "0" means the option is switched on
        if (HitomeStorage.hasKey(getApplicationContext(), "push_enable")) {
            String status = HitomeStorage.getValue(getApplicationContext(), "push_enable");
            if (status.equals("0")) {
                pushSwitch.setChecked(true);
            } else {
                pushSwitch.setChecked(false);
            }
        }

        if (HitomeStorage.hasKey(getApplicationContext(), "location_enable")) {
            String status = HitomeStorage.getValue(getApplicationContext(), "location_enable");
            if (status.equals("0")) {
                locationSwitch.setChecked(true);
                locationSetting = "0";
            } else {
                locationSwitch.setChecked(false);
                locationSetting = "1";
            }
        }

        if (HitomeStorage.hasKey(getApplicationContext(), "timeline_enable")) {
            String status = HitomeStorage.getValue(getApplicationContext(), "timeline_enable");
            if (status.equals("0")) {
                timelineSwitch.setChecked(true);
            } else {
                timelineSwitch.setChecked(false);
            }
        }

        // Listeners are attached only after the initial setChecked calls; attached earlier, that
        // setup would fire them as if the user had toggled.
        pushSwitch.setOnCheckedChangeListener(new PushToggleListener(this));
        locationSwitch.setOnCheckedChangeListener(new LocationToggleListener(this));
        timelineSwitch.setOnCheckedChangeListener(new TimelineToggleListener(this));


    }


    /**
     * Acts as a toggle: a dialog already showing is dismissed, and otherwise a fresh untitled
     * Dialog replaces deleteAccountDialog.
     */
    private void showDeleteAccountDialog() {

        if (deleteAccountDialog != null && deleteAccountDialog.isShowing()) {

            deleteAccountDialog.dismiss();

        } else {

            deleteAccountDialog = new Dialog(SettingActivity.this);

            deleteAccountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        }

    }


    /**
     * Logs at error level under logTag ("SETTING").
     */
    void logRegisterError(String reason) {

        Log.e(logTag, "**** Register Error: " + reason);

    }


    @Override

    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getSupportMenuInflater();

        menuInflater.inflate(R.menu.setting, menu);

        return true;

    }

    /**
     * Creates the tracker on first use only; synchronized so two first calls at once cannot build
     * two trackers.
     */
    synchronized Tracker getTracker() {

        if (tracker == null) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            tracker = analytics.newTracker(trackingId);

        }

        return tracker;

    }


    /**
     * Builds a new bottom-anchored popup on each call. ColorDrawable(0) makes the window
     * background fully transparent, so only the layout's own background shows. The feature request
     * comes before setContentView, as Dialog requires.
     */
    public void showInviteDialog() {

        popupDialog = new Dialog(SettingActivity.this);

        popupDialog.setCancelable(true);

        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        popupDialog.setContentView(R.layout.popup_tell_a_friend);

        popupDialog.getWindow().setGravity(Gravity.BOTTOM);


        TextView viaMail = (TextView) popupDialog.findViewById(R.id.tv_mail_popupTellAFriend);

        TextView viaMessage = (TextView) popupDialog.findViewById(R.id.tv_message_popupTellAFriend);

        ImageButton cancelButton = (ImageButton) popupDialog.findViewById(R.id.btn_Cancel_popupTellAFriend);

        // The cancel button closes the popup, while mail and message each get their own share
        // listener.
        cancelButton.setOnClickListener(new CloseDialogListener(this));

        viaMail.setOnClickListener(new ShareClickListener(this));

        viaMessage.setOnClickListener(new ShareMessageClickListener(this));

        popupDialog.show();

    }


    public void showCoinPopup() {
        // The access report is sent before the popup is built, so every opening is reported even
        // if building the popup then fails.
        new AccessCoinSender().sendAccessCoin(getApplicationContext(), "coin");

        // The translucent no-title theme is passed at construction; the later FEATURE_NO_TITLE
        // request is consistent with it.
        popupDialog = new Dialog(SettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar);

        popupDialog.setCancelable(true);

        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        popupDialog.setContentView(R.layout.popup_coin_detail);

        TextView name = (TextView) popupDialog.findViewById(R.id.tv_name_popup_coin_detail);

        TextView totalCoin = (TextView) popupDialog.findViewById(R.id.tv_TotalCoin_popup_coin_detail);
        TextView coins1100 = (TextView) popupDialog.findViewById(R.id.tv_coin2_popup_coin_detail);
        TextView coins3500 = (TextView) popupDialog.findViewById(R.id.tv_coin3_popup_coin_detail);
        TextView coins6500 = (TextView) popupDialog.findViewById(R.id.tv_coin4_popup_coin_detail);
        ImageButton cancelButton = (ImageButton) popupDialog.findViewById(R.id.btn_cancel_popup_coin_detail);


        // userDetail is read once in onCreate, so a name changed after that is not shown until the
        // activity is recreated.
        name.setText(userDetail.getName());
        if (CoinPrefs.hasCoin(getApplicationContext())) {
            // The "" + prefix turns the coin value into text, so setText never receives a bare
            // number, which it would read as a resource id.
            totalCoin.setText("" + CoinPrefs.getCoin(getApplicationContext()));
        } else {
            totalCoin.setText("0");
        }


        cancelButton.setOnClickListener(new CloseDialogListener(this));
        // Each purchase row gets its own listener class, so the three options are handled
        // separately.
        coins1100.setOnClickListener(new PassportPurchase1100Listener(this));
        coins3500.setOnClickListener(new PassportPurchase3500Listener(this));
        coins6500.setOnClickListener(new PassportPurchase6500Listener(this));


        popupDialog.show();

    }


    /**
     * Same popup setup as the invite dialog, but the back button uses DismissDialogListener.
     */
    public void showTermsDialog() {

        popupDialog = new Dialog(SettingActivity.this);

        popupDialog.setCancelable(true);

        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        popupDialog.setContentView(R.layout.popup_terms);

        ImageButton backBtn = (ImageButton) popupDialog.findViewById(R.id.btn_Cancel_popupTerms);

        backBtn.setOnClickListener(new DismissDialogListener(this));

        popupDialog.show();

    }


    /**
     * super.onBackPressed already finishes the activity. CLEAR_TOP with SINGLE_TOP then brings
     * back an existing RecentChatList, clearing the activities above it instead of stacking a new
     * copy.
     */
    @Override

    public void onBackPressed() {

        super.onBackPressed();

        Intent i = new Intent(SettingActivity.this, RecentChatList.class);

        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(i);

        finish();

    }


    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts as true so the home case reports the event as handled; any other item takes the
        // parent's result.
        boolean retVal = true;

        switch (item.getItemId()) {

            // The action-bar Up button repeats the back navigation.
            case android.R.id.home:

                Intent i = new Intent(SettingActivity.this, RecentChatList.class);

                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(i);

                finish();

                break;


            default:

                retVal = super.onOptionsItemSelected(item);

                break;

        }

        return retVal;

    }


    private void logout() {

    }


    @Override

    public void onClick(View view) {

        // Ids that are registered in onCreate but have no case here fall through the switch
        // without doing anything.
        switch (view.getId()) {

            case R.id.btn_Back_setting:

                Intent i = new Intent(SettingActivity.this, RecentChatList.class);

                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(i);

                finish();

                break;


            case R.id.tv_profile_Settings:

                Intent profileIntent = new Intent(SettingActivity.this, EditProfileActivity.class);

                startActivity(profileIntent);

                break;


            case R.id.tv_invite_friends:

                showInviteDialog();

                break;


            case R.id.tv_help_setting:

                // Opens the address from the url string resource; if no installed app can view it,
                // startActivity throws ActivityNotFoundException.
                Intent helpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url)));

                startActivity(helpIntent);

                break;


            case R.id.tv_delete_account_setting:

                showDeleteAccountDialog();

                break;


            case R.id.tv_purchase_coin:

                showCoinPopup();

                break;

            case R.id.tv_logout:

                logout();

                break;


            case R.id.tv_terms_Settings:

                showTermsDialog();

                break;
            }
    }

    @Override

    protected void onStart() {
        super.onStart();

        // One screen-view hit is sent on each start.
        Tracker t = getTracker();

        t.setScreenName("Setting Activity");

        t.send(new HitBuilders.AppViewBuilder().build());

    }

}
