/*
 * Lets the user choose how to pay. The options are a primary method, voucher accounts, cashless
 * options, saved cards and an account option, kept in selectedType as 1, 2, 5, 3 and 4. onCreate
 * finds the views and wires a tab only when App enables that payment kind, or offers an account
 * option, then calls showSelectedTab. Opening the voucher, card or cashless tab starts an
 * AsyncTask that loads rows off the UI thread. On the UI thread it then fills the adapter, sizes
 * the list and switches between spinner, list and an add button that opens a management screen.
 * Tapping a row, or pressing OK on the primary or account tab, calls PaymentMethodListener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import api.ApiClient;
import app.core.NetworkUtils;
import app.ids.AppResources;
import cashless.CashlessOption;
import cashless.CashlessService;
import com.quanenor.tma.application.App;
import com.quanenor.tma.ui.activity.CashlessPaymentOptionsActivity;
import com.quanenor.tma.ui.activity.MyProfileActivity;
import com.quanenor.tma.ui.activity.PaymentCardsActivity;
import com.quanenor.tma.ui.activity.VoucherAccountsActivity;
import model.Card;
import model.Voucher;
import response.CardListResponse;
import ui.list.CardBrandAdapter;
import ui.list.ValueListAdapter;
import ui.list.VoucherAccountsAdapter;
import vouchers.DetailInfo;
import vouchers.DetailInfo.VoucherItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaymentMethodDialog extends Dialog {
    /**
     * The current tab: 1 primary, 2 vouchers, 3 cards, 4 account, 5 cashless. Any other value
     * falls to the primary branch in showSelectedTab and does nothing on OK.
     */
    private int selectedType;
    /**
     * Passed to every voucher account check, so voucher status is judged against this date.
     */
    private Date date;
    private PaymentMethodListener listener;
    /**
     * Kept apart from getContext() and used for the voucher error dialog and the profile screen
     * launch.
     */
    private Context context;
    private ListView voucherList;
    private ListView cardList;
    private View voucherProgress;
    private View cardProgress;
    private View cardPanel;
    private View voucherPanel;
    /**
     * Each payment kind has a section, hidden when the kind is disabled, and a panel holding its
     * list area, which is shown only while its tab is selected.
     */
    private View voucherSection;
    private View cardSection;
    private View accountSection;
    private Button voucherAddButton;
    private Button addCardButton;
    private TextView tabPrimary, tabVouchers, tabCashless, tabCards, tabAccount;
    /**
     * The three adapters, with their lists, progress views and add buttons, are created in
     * onCreate only when the matching payment kind is enabled.
     */
    private VoucherAccountsAdapter voucherAdapter;
    private CardBrandAdapter cardAdapter;
    private ValueListAdapter cashlessAdapter;
    private ListView cashlessList;
    private View cashlessProgress;
    private Button cashlessAddButton;
    private View cashlessPanel;
    private View cashlessSection;
    /**
     * Stays 0 unless the four-argument constructor sets it. The value 2, together with company
     * mode and restricted payment mode, hides the primary, voucher and account sections.
     */
    private int variant = 0;


    public PaymentMethodDialog(Context context, int selectedType, Date date) {
        super(context);
        this.context = context;
        this.selectedType = selectedType;
        this.date = date;
    }

    /**
     * Fetches the user's saved cards. onPreExecute shows the spinner on the UI thread,
     * doInBackground calls loadCardList on a worker thread, and onPostExecute passes the response
     * to showCards on the UI thread.
     */
    private class CardLoadTask extends AsyncTask<Void, Void, CardListResponse> {

        protected CardListResponse loadCardList(Void... voids) {
            // A new client is built on each load from App's current address and session token.
            ApiClient client = new ApiClient(App.getInstance().getApiAddress(), App.getInstance().getSessionToken());
            return client.getCards();
        }

        protected void showCards(CardListResponse response) {
            super.onPostExecute(response);
            // A null response and an empty card list are handled the same way: toast, hide the
            // list, show the add button. The adapter is cleared only on success, so on failure its
            // earlier rows stay behind the hidden list.
            if (response != null && !response.cards.isEmpty()) {
                cardAdapter.clear();
                for (Card card : response.cards) {
                    cardAdapter.add(card);
                }
                cardAdapter.notifyDataSetChanged();
                cardList.setVisibility(View.VISIBLE);
                // Caps the height at a dimension resource. This line is reached only with at least
                // one card.
                setListHeightToContent(cardList, getContext().getResources().getDimensionPixelSize(AppResources.ResIds7F06.resId2131099761));
                cardProgress.setVisibility(View.GONE);
                // The add button is offered only when no cards came back.
                addCardButton.setVisibility(View.GONE);
            } else {
                App.getInstance().showToast(AppResources.StringIds.noPaymentCards);
                cardList.setVisibility(View.GONE);
                cardProgress.setVisibility(View.GONE);
                addCardButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected CardListResponse doInBackground(Void... voids) {
            return loadCardList(voids);
        }

        @Override
        protected void onPostExecute(CardListResponse cardListResponse) {
            showCards(cardListResponse);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cardList.setVisibility(View.GONE);
            // Until the result arrives, only the spinner is visible.
            cardProgress.setVisibility(View.VISIBLE);
            addCardButton.setVisibility(View.GONE);
        }
    }

    /**
     * Loads cashless payment options for the session token read in onPreExecute, so the token is
     * taken on the UI thread before the background step starts.
     */
    private class CashlessLoadTask extends AsyncTask<Void, Void, List<CashlessOption>> {

        String token;

        protected List<CashlessOption> loadCashlessList(Void... voids) {
            // Returns null without asking the service when the token is missing or no network is
            // available.
            if (token != null && !token.isEmpty() && NetworkUtils.isNetworkAvailable(getContext())) {
                CashlessService service = new CashlessService();
                return service.getPaymentOptions(token);

            } else {
                return null;
            }
        }

        protected void showCashlessList(List<CashlessOption> options) {
            super.onPostExecute(options);
            // A null result leaves the adapter unchanged, so earlier options can still be listed.
            // An empty list clears the adapter and leads to the toast branch.
            if (options != null) {
                cashlessAdapter.clear();
                cashlessAdapter.addAll(options);
            }
            if (!cashlessAdapter.isEmpty()) {
                cashlessAdapter.notifyDataSetChanged();
                cashlessList.setVisibility(View.VISIBLE);
                setListHeightToContent(cashlessList, getContext().getResources().getDimensionPixelSize(AppResources.ResIds7F06.resId2131099761));
                cashlessProgress.setVisibility(View.GONE);
                cashlessAddButton.setVisibility(View.GONE);
            } else {
                App.getInstance().showToast(AppResources.StringIds.noCashlessOptions);
                cashlessList.setVisibility(View.GONE);
                cashlessProgress.setVisibility(View.GONE);
                cashlessAddButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<CashlessOption> doInBackground(Void... voids) {
            return loadCashlessList(voids);
        }

        @Override
        protected void onPostExecute(List<CashlessOption> cashlessOptions) {
            showCashlessList(cashlessOptions);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the UI thread here and checked again in the background step.
            token = App.getInstance().getSessionToken();
            cashlessList.setVisibility(View.GONE);
            cashlessProgress.setVisibility(View.VISIBLE);
            cashlessAddButton.setVisibility(View.GONE);
        }
    }

    /**
     * Checks each stored voucher account against the voucher service for the dialog's date and
     * lists the items that come back.
     */
    private class VoucherLoadTask extends AsyncTask<Void, Void, ArrayList<VoucherItem>> {

        ArrayList<Voucher> vouchers;

        protected ArrayList<VoucherItem> loadVouchers(Void... ignored) {
            if (vouchers != null && !vouchers.isEmpty() && NetworkUtils.isNetworkAvailable(getContext())) {
                ArrayList<VoucherItem> itemList = new ArrayList<>();
                // One DetailInfo serves the whole loop, and the accounts are checked one after
                // another.
                DetailInfo detailInfo = new DetailInfo();
                for (Voucher v : vouchers) {
                    DetailInfo.Result result = detailInfo.checkVoucherAccount(App.getInstance().getVoucherServiceAddress(), v.id, date);
                    // Accounts whose check returns null are dropped. The account id is copied onto
                    // the item only when the result status is -1 (usable), but the item is added
                    // either way.
                    if (result != null) {
                        if (result.status == DetailInfo.STATUS_ACTIVE) {
                            result.item.voucherId = v.id;
                        }
                        itemList.add(result.item);
                    }
                }

                return itemList;
            } else {
                // Null when the snapshot is empty or there is no network; showVouchers then keeps
                // its current rows.
                return null;
            }
        }

        protected void showVouchers(ArrayList<VoucherItem> voucherItems) {
            super.onPostExecute(voucherItems);
            // As with the cashless list, a null result keeps the earlier items. Items whose status
            // DetailInfo.isActive rejects are left out.
            if (voucherItems != null) {
                voucherAdapter.clear();
                for (VoucherItem item : voucherItems) {
                    if (DetailInfo.isActive(item.status)) {
                        voucherAdapter.add(item);
                    }
                }
            }
            if (!voucherAdapter.isEmpty()) {
                voucherAdapter.notifyDataSetChanged();
                voucherList.setVisibility(View.VISIBLE);
                setListHeightToContent(voucherList, getContext().getResources().getDimensionPixelSize(AppResources.ResIds7F06.resId2131099761));
                voucherProgress.setVisibility(View.GONE);
                voucherAddButton.setVisibility(View.GONE);
            } else {
                App.getInstance().showToast(AppResources.StringIds.noVoucherAccounts);
                voucherList.setVisibility(View.GONE);
                voucherProgress.setVisibility(View.GONE);
                voucherAddButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ArrayList<VoucherItem> doInBackground(Void... voids) {
            return loadVouchers(voids);
        }

        @Override
        protected void onPostExecute(ArrayList<VoucherItem> voucherItems) {
            showVouchers(voucherItems);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The account list is taken here on the UI thread before the worker thread starts.
            vouchers = App.getInstance().getVouchers();
            voucherList.setVisibility(View.GONE);
            voucherProgress.setVisibility(View.VISIBLE);
            voucherAddButton.setVisibility(View.GONE);
        }
    }

    /**
     * With no session token no task is started and the empty state is shown at once. Unlike a
     * failed load, this path also clears earlier options.
     */
    private void loadCashlessOptions() {
        if (App.getInstance().getSessionToken() != null && !App.getInstance().getSessionToken().isEmpty()) {
            new CashlessLoadTask().execute();
        } else {
            cashlessAdapter.clear();
            cashlessAdapter.notifyDataSetChanged();
            cashlessList.setVisibility(View.GONE);
            cashlessProgress.setVisibility(View.GONE);
            cashlessAddButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * There is no precondition here, so a missing or empty response is handled in showCards.
     */
    private void loadCards() {
        new CardLoadTask().execute();
    }

    /**
     * The same guard as loadCashlessOptions, applied to App's voucher list. With no stored
     * accounts nothing is fetched and the add button is offered.
     */
    private void loadVouchers() {
        if (App.getInstance().getVouchers() != null && !App.getInstance().getVouchers().isEmpty()) {
            new VoucherLoadTask().execute();
        } else {
            voucherAdapter.clear();
            voucherAdapter.notifyDataSetChanged();
            voucherList.setVisibility(View.GONE);
            voucherProgress.setVisibility(View.GONE);
            voucherAddButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.ResIds7F0B.resId2131427417);

        // The MATCH_PARENT width only takes effect when setAttributes writes these params back.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), AppResources.ResIds7F07.resId2131165337));

        tabPrimary = findViewById(AppResources.ResIds7F08.resId2131230892);
        tabVouchers = findViewById(AppResources.ResIds7F08.resId2131231452);
        voucherSection = findViewById(AppResources.ResIds7F08.resId2131231455);
        voucherPanel = findViewById(AppResources.ResIds7F08.resId2131231449);
        tabCashless = findViewById(AppResources.ResIds7F08.resId2131230899);
        cashlessSection = findViewById(AppResources.ResIds7F08.resId2131230895);
        cashlessPanel = findViewById(AppResources.ResIds7F08.resId2131230897);
        tabCards = findViewById(AppResources.ResIds7F08.resId2131231215);
        cardSection = findViewById(AppResources.ResIds7F08.resId2131231210);
        cardPanel = findViewById(AppResources.ResIds7F08.resId2131231211);
        tabAccount = findViewById(AppResources.ResIds7F08.resId2131231231);
        accountSection = findViewById(AppResources.ResIds7F08.resId2131231230);

        Button okButton = findViewById(AppResources.ResIds7F08.resId2131231281);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK finishes the dialog only for the primary (1) and account (4) tabs. For
                // vouchers, cashless and cards it shows a prompt to pick a row, since those
                // choices are made by tapping a list item.
                if (selectedType == 1) {
                    if (listener != null) {
                        listener.onPrimaryChosen();
                    }
                    dismiss();
                } else if (selectedType == 2) {
                    new ConfirmDialog(getContext(), getContext().getString(AppResources.StringIds.chooseVoucher), null).show();
                } else if (selectedType == 5) {
                    new ConfirmDialog(getContext(), getContext().getString(AppResources.StringIds.chooseCashlessOption), null).show();
                } else if (selectedType == 3) {
                    new ConfirmDialog(getContext(), getContext().getString(AppResources.StringIds.choosePaymentCard), null).show();
                } else if (selectedType == 4) {
                    if (listener != null) {
                        listener.onAccountChosen();
                    }
                    dismiss();
                }
            }
        });

        Button dismissButton = findViewById(AppResources.ResIds7F08.resId2131231116);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling any listener method.
                PaymentMethodDialog.this.dismiss();
            }
        });

        tabPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 1;
                showSelectedTab();
            }
        });

        // Each payment kind is set up only when App enables it. Otherwise its section is hidden
        // and its tab gets no click handler.
        if (App.getInstance().isVoucherPaymentEnabled()) {
            tabVouchers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedType = 2;
                    showSelectedTab();
                }
            });

            // Starts empty; rows are added only by VoucherLoadTask.
            voucherAdapter = new VoucherAccountsAdapter(getContext(), new ArrayList<VoucherItem>());
            voucherList = findViewById(AppResources.ResIds7F08.resId2131231454);
            voucherList.setAdapter(voucherAdapter);
            voucherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    VoucherItem item = voucherAdapter.getItem(i);
                    // A row whose status is not active shows DetailInfo's error message for that
                    // status and keeps this dialog open.
                    if (item.status != DetailInfo.STATUS_ACTIVE) {
                        ConfirmDialog dialog = new ConfirmDialog(context, context.getString(DetailInfo.getErrorMessage(item.status)), null);
                        dialog.show();
                    } else {
                        // Dismiss sits inside the listener check, so with no listener the tap
                        // leaves the dialog open.
                        if (listener != null) {
                            listener.onVoucherChosen(item);
                            dismiss();
                        }
                    }
                }
            });

            voucherAddButton = findViewById(AppResources.ResIds7F08.resId2131230817);
            voucherAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This dialog stays open while the voucher accounts screen starts.
                    getContext().startActivity(new Intent(getContext(), VoucherAccountsActivity.class).
                            setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
            voucherProgress = findViewById(AppResources.ResIds7F08.resId2131231450);
            View voucherCircle = findViewById(AppResources.ResIds7F08.resId2131231451);
            // The same animation resource runs on each of the three loading indicators, started
            // once here.
            Animation voucherAnimation = AnimationUtils.loadAnimation(getContext(), AppResources.ResIds7F01.resId2130771996);
            voucherCircle.startAnimation(voucherAnimation);
        } else {
            voucherSection.setVisibility(View.GONE);
        }

        if (App.getInstance().isCashlessPaymentEnabled()) {
            tabCashless.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedType = 5;
                    showSelectedTab();
                }
            });

            cashlessAdapter = new ValueListAdapter(getContext(), new ArrayList<CashlessOption>());
            cashlessList = findViewById(AppResources.ResIds7F08.resId2131230898);
            cashlessList.setAdapter(cashlessAdapter);
            cashlessList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    CashlessOption item = cashlessAdapter.getItem(i);
                    // As with vouchers, the dialog dismisses only when a listener is set.
                    if (listener != null) {
                        listener.onCashlessChosen(item);
                        dismiss();
                    }
                }
            });

            cashlessAddButton = findViewById(AppResources.ResIds7F08.resId2131230813);
            cashlessAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of the options
                    // screen by clearing the activities above it.
                    getContext().startActivity(new Intent(getContext(), CashlessPaymentOptionsActivity.class).
                            setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
            cashlessProgress = findViewById(AppResources.ResIds7F08.resId2131230893);
            View cashlessCircle = findViewById(AppResources.ResIds7F08.resId2131230894);
            Animation cashlessAnimation = AnimationUtils.loadAnimation(getContext(), AppResources.ResIds7F01.resId2130771996);
            cashlessCircle.startAnimation(cashlessAnimation);
        } else {
            cashlessSection.setVisibility(View.GONE);
        }

        if (App.getInstance().isCardPaymentEnabled()) {
            tabCards.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedType = 3;
                    showSelectedTab();
                }
            });

            cardAdapter = new CardBrandAdapter(getContext(), new ArrayList<Card>());
            cardList = findViewById(AppResources.ResIds7F08.resId2131231217);
            cardList.setAdapter(cardAdapter);
            cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Card item = cardAdapter.getItem(i);
                    // The chosen card id is stored in App before the listener call, even when no
                    // listener is set. The dialog then always dismisses.
                    App.getInstance().setSelectedCardId(item.id);
                    if (listener != null) {
                        listener.onCardChosen(item);
                    }
                    dismiss();
                }
            });

            addCardButton = findViewById(AppResources.ResIds7F08.resId2131230815);
            addCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Adding a card needs a complete profile. Otherwise a dialog offers to open
                    // the profile screen instead.
                    if (!App.getInstance().isProfileComplete()) {
                        ConfirmDialog dialog = new ConfirmDialog(getContext(),
                                getContext().getString(AppResources.StringIds.profileIncompleteForCards), null);
                                dialog.setPositiveButton(AppResources.StringIds.goToProfile, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int i) {
                                        context.startActivity(new Intent(context, MyProfileActivity.class).
                                                setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                        });
                        dialog.show();
                    } else {
                        getContext().startActivity(new Intent(getContext(), PaymentCardsActivity.class).
                                setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }
            });
            cardProgress = findViewById(AppResources.ResIds7F08.resId2131231212);
            View cardCircle = findViewById(AppResources.ResIds7F08.resId2131231213);
            Animation cardAnimation = AnimationUtils.loadAnimation(getContext(), AppResources.ResIds7F01.resId2130771996);
            cardCircle.startAnimation(cardAnimation);
        } else {
            cardSection.setVisibility(View.GONE);
        }

        // The account option has no list or add button; tapping anywhere in its section selects
        // type 4.
        if (App.getInstance().getAccountOption() != null) {
            accountSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedType = 4;
                    showSelectedTab();
                }
            });
            accountSection.setVisibility(View.VISIBLE);
        } else {
            accountSection.setVisibility(View.GONE);
        }

        // Runs after the per-feature setup, so these hides override any visibility set above.
        // selectedType is left as passed.
        if (App.getInstance().isCompanyModeEnabled() && App.getInstance().isRestrictedPaymentMode() && variant == 2) {
            tabPrimary.setVisibility(View.GONE);
            voucherSection.setVisibility(View.GONE);
            accountSection.setVisibility(View.GONE);
        }

        // Highlights the tab given to the constructor and, for vouchers, cards or cashless, starts
        // the first load.
        showSelectedTab();
    }

    /**
     * Marks a tab as active with a highlight background and text color. showSelectedTab pairs it
     * with deselectTab on the other four tabs.
     */
    protected void selectTab(TextView tab) {
        tab.setBackgroundColor(getContext().getResources().getColor(AppResources.ResIds7F05.resId2131034215));
        tab.setTextColor(getContext().getResources().getColor(AppResources.ResIds7F05.resId2131034261));
    }

    protected void deselectTab(TextView tab) {
        // Restores the inactive text color and removes the background.
        tab.setTextColor(getContext().getResources().getColor(AppResources.ResIds7F05.resId2131034263));
        tab.setBackgroundDrawable(null);
    }

    /**
     * Sizes a ListView to fit all its rows, up to maxHeight pixels. Each row is built and measured
     * unconstrained, then row heights and divider heights are summed. Example: 3 rows of 48 px
     * with 2 px dividers give 144 + 4 = 148 px, and with maxHeight 120 the height becomes 120. When
     * the list has no adapter it returns false and changes nothing.
     */
    protected boolean setListHeightToContent(ListView listView, int maxHeight) {
        Adapter listAdapter = listView.getAdapter();

        // there must be an adapter
        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();

            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Every caller reaches this only with at least one row, so n rows have n - 1 dividers.
            // For example, 3 rows give 2 dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            int totalHeight = totalItemsHeight + totalDividersHeight;
            // Content taller than maxHeight is capped, and the ListView then scrolls within that
            // height.
            params.height = totalHeight > maxHeight ? maxHeight : totalHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();
            return true;
        } else {
            return false;
        }
    }

    public void setListener (PaymentMethodListener listener) {
        this.listener = listener;
    }


    /**
     * Each case highlights one tab, dims the other four and shows at most one of the three list
     * panels. The voucher, card and cashless cases also reload their list, so every tab tap
     * fetches again. The account case and the default case, which covers 1 and any unknown value,
     * show no panel.
     */
    protected void showSelectedTab() {
        switch (selectedType) {
            case 2 : {
                selectTab(tabVouchers);
                deselectTab(tabCashless);
                deselectTab(tabPrimary);
                deselectTab(tabCards);
                deselectTab(tabAccount);
                voucherPanel.setVisibility(View.VISIBLE);
                cardPanel.setVisibility(View.GONE);
                cashlessPanel.setVisibility(View.GONE);
                // Runs on every visit to the voucher tab, starting a fresh task each time.
                loadVouchers();
                break;
            }
            case 3 : {
                selectTab(tabCards);
                deselectTab(tabVouchers);
                deselectTab(tabCashless);
                deselectTab(tabPrimary);
                deselectTab(tabAccount);
                voucherPanel.setVisibility(View.GONE);
                cashlessPanel.setVisibility(View.GONE);
                cardPanel.setVisibility(View.VISIBLE);
                loadCards();
                break;
            }
            case 4 : {
                selectTab(tabAccount);
                deselectTab(tabVouchers);
                deselectTab(tabCashless);
                deselectTab(tabCards);
                deselectTab(tabPrimary);
                voucherPanel.setVisibility(View.GONE);
                cashlessPanel.setVisibility(View.GONE);
                cardPanel.setVisibility(View.GONE);
                break;
            }
            case 5 : {
                selectTab(tabCashless);
                deselectTab(tabVouchers);
                deselectTab(tabPrimary);
                deselectTab(tabCards);
                deselectTab(tabAccount);
                cashlessPanel.setVisibility(View.VISIBLE);
                voucherPanel.setVisibility(View.GONE);
                cardPanel.setVisibility(View.GONE);
                loadCashlessOptions();
                break;
            }
            default : {
                selectTab(tabPrimary);
                deselectTab(tabVouchers);
                deselectTab(tabCashless);
                deselectTab(tabCards);
                deselectTab(tabAccount);
                voucherPanel.setVisibility(View.GONE);
                cashlessPanel.setVisibility(View.GONE);
                cardPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called on the UI thread from a click handler, once per completed choice.
     */
    public interface PaymentMethodListener {
        void onPrimaryChosen();
        void onVoucherChosen(VoucherItem voucher);
        void onCashlessChosen(CashlessOption option);
        void onCardChosen(Card card);
        void onAccountChosen();
    }

    /**
     * The same as the three-argument constructor, plus the variant that onCreate checks to hide
     * sections in restricted company mode.
     */
    public PaymentMethodDialog(Context context, int selectedType, Date date, int variant) {
        super(context);
        this.context = context;
        this.selectedType = selectedType;
        this.date = date;
        this.variant = variant;
    }
}
