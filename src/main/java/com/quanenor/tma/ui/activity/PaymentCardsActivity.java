/*
 * Shows the account's payment cards in a list fetched from the server, lets the user delete a card
 * with a long press and opens NewPaymentCardActivity from the add button. Each onResume starts
 * LoadCardsTask, so the list is fetched again whenever the screen comes back, including after a
 * card is added. LoadCardsTask first hides the list and shows a spinner, then fills the shared
 * adapter and chooses between the list and the empty message. DeleteCardTask reports the result
 * and, on success, starts the same load again.
 */
package com.quanenor.tma.ui.activity;

import app.ids.ResIds7F01;
import app.ids.ResIds7F08;
import app.ids.ResIds7F0B;
import app.ids.StringIds;

import ui.list.CardBrandAdapter;

import app.dialog.ConfirmDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import com.quanenor.tma.application.App;

import java.util.ArrayList;

import api.ApiClient;
import api.DialogUtils;

import responses.CardActionResponse;
import response.CardListResponse;

import model.Card;

public class PaymentCardsActivity extends Activity {
    private AnalyticsTracker tracker;
    private CardBrandAdapter cardsAdapter;
    private TextView emptyMessage;
    private TextView altEmptyMessage;
    private ListView cardsList;
    private View progressView;
    /**
     * Panel that the toggle link opens in place of the list; its visibility decides whether a
     * loaded list is shown.
     */
    private View togglePanel;
    private TextView toggleLink;

    /**
     * Returns true, so the list branches below are the ones taken and the alternate-message
     * branches do not run.
     */
    private boolean isListMode() {
        return true;
    }

    /**
     * A new task is created for each call, since an AsyncTask instance can be executed only once.
     */
    protected void reloadCards() {
        new LoadCardsTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation and window flags are set before setContentView, the same way the other
        // screens here do it.
        if (App.getInstance().useSensorOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        if (App.getInstance().isHotelMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        tracker = App.getInstance().getTracker();
        setContentView(ResIds7F0B.activityPaymentCards);

        findViewById(ResIds7F08.backButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(ResIds7F08.addCardButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isListMode()) {
                    // CLEAR_TOP brings back an existing NewPaymentCardActivity instead of stacking
                    // a second one.
                    startActivity(new Intent(PaymentCardsActivity.this, NewPaymentCardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    App.getInstance().showToast(StringIds.addCardUnavailable);
                }
            }
        });

        // The adapter starts empty and is filled only by LoadCardsTask; it is the single source
        // for the row lookup on long press.
        cardsAdapter = new CardBrandAdapter(this, new ArrayList<Card>());
        cardsList = findViewById(ResIds7F08.paymentCardsList);
        cardsList.setAdapter(cardsAdapter);
        cardsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("rawtypes")
            public void onItemClick(AdapterView parent, View view, int position, long id) {
            }
        });
        cardsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @SuppressWarnings("rawtypes")
            public boolean onItemLongClick(AdapterView parent, View view, final int position, long id) {
                final Card card = cardsAdapter.getItem(position);
                // Each long press opens its own confirmation; only the OK button starts a delete.
                ConfirmDialog dialog = new ConfirmDialog(PaymentCardsActivity.this, getString(StringIds.deleteCardQuestion), null);
                dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The card is taken when the row is long-pressed, so a reload while the
                        // dialog is open does not change which card is deleted.
                        new DeleteCardTask(card.id).execute();
                    }
                });
                dialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing
                    }
                });
                dialog.show();
                return false;
            }
        });
        togglePanel = findViewById(ResIds7F08.cardsTogglePanel);
        toggleLink = findViewById(ResIds7F08.cardsToggleLink);
        // OR-ing the underline flag into the current flags keeps any paint flags the link already
        // has.
        toggleLink.setPaintFlags(toggleLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        toggleLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The panel and the list swap places: a hidden panel is opened and the list
                // hidden, otherwise the reverse, and the link text is switched to match.
                if (togglePanel.getVisibility() == View.GONE) {
                    toggleLink.setText(getString(StringIds.cardsPanelShownLink));
                    if (isListMode()) {
                        cardsList.setVisibility(View.GONE);
                    } else {
                        altEmptyMessage.setVisibility(View.GONE);
                    }
                    togglePanel.setVisibility(View.VISIBLE);
                } else {
                    toggleLink.setText(getString(StringIds.cardsPanelHiddenLink));
                    if (isListMode()) {
                        cardsList.setVisibility(View.VISIBLE);
                    } else {
                        altEmptyMessage.setVisibility(View.VISIBLE);
                    }
                    togglePanel.setVisibility(View.GONE);
                }
            }
        });
        progressView = findViewById(ResIds7F08.cardsProgress);
        // The spinner rotation starts once here and keeps running; only the visibility of the
        // progress view changes later.
        Animation pAnim = AnimationUtils.loadAnimation(this, ResIds7F01.spinnerRotation);
        findViewById(ResIds7F08.cardsProgressImage).startAnimation(pAnim);

        emptyMessage = findViewById(ResIds7F08.cardsEmptyMessage);
        altEmptyMessage = findViewById(ResIds7F08.cardsAltMessage);

        // Every content view starts hidden; the load started in onResume then shows the progress
        // view.
        cardsList.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.GONE);
        altEmptyMessage.setVisibility(View.GONE);
        if (!isListMode()) {
            altEmptyMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("PaymentCardsActivity");
        tracker.send(new AnalyticsEvent().build());
        App.getInstance().onActivityResumed();

        // Reloading on each resume means leaving and returning, for example from the add screen,
        // always fetches a fresh list.
        if (isListMode()) {
            reloadCards();
        }
    }

    /**
     * Runs the card fetch off the main thread; onPreExecute and onPostExecute, both on the main
     * thread, handle the views.
     */
    private class LoadCardsTask extends AsyncTask<Void, Void, CardListResponse> {
        protected CardListResponse fetchCards(Void... params) {
            // A new client is built for each fetch from the current account and API address held
            // by App.
            ApiClient client = new ApiClient(App.getInstance().getAccount(), App.getInstance().getApiAddress());
            return client.getCards();
        }

        protected void onCardsLoaded(CardListResponse response) {
            super.onPostExecute(response);

            // A null response counts as a failed load: a toast is shown and the empty message
            // takes the list's place.
            if (response != null) {
                // The adapter is cleared before refilling, so cards from an earlier load never
                // stay alongside the new ones.
                cardsAdapter.clear();
                if (response.cards.isEmpty()) {
                    cardsAdapter.notifyDataSetChanged();
                    cardsList.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    toggleLink.setVisibility(View.VISIBLE);
                    emptyMessage.setVisibility(View.VISIBLE);
                } else {
                    // Elements are cast to Card one by one as they are added to the adapter.
                    for (Object elem : response.cards) {
                        cardsAdapter.add((Card) elem);
                    }

                    cardsAdapter.notifyDataSetChanged();
                    // An open toggle panel keeps the list hidden, as the link text says.
                    cardsList.setVisibility(togglePanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                    progressView.setVisibility(View.GONE);
                    toggleLink.setVisibility(View.VISIBLE);
                    emptyMessage.setVisibility(View.GONE);
                }
            } else {
                App.getInstance().showToast(StringIds.cardsLoadFailed);
                cardsList.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                toggleLink.setVisibility(View.VISIBLE);
                emptyMessage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected CardListResponse doInBackground(Void... params) {
            return fetchCards(params);
        }

        @Override
        protected void onPostExecute(CardListResponse response) {
            onCardsLoaded(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Spinner state: list, toggle link and empty message are hidden until onCardsLoaded
            // decides what to show.
            cardsAdapter.notifyDataSetChanged();
            cardsList.setVisibility(View.GONE);
            toggleLink.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.GONE);
        }
    }

    private class DeleteCardTask extends AsyncTask<Void, Void, CardActionResponse> {
        /**
         * Id of the card chosen at long-press time, fixed for the task's life.
         */
        protected String cardId;

        public DeleteCardTask(String cardId) {
            this.cardId = cardId;
        }

        protected CardActionResponse deleteCard(Void... params) {
            ApiClient client = new ApiClient(App.getInstance().getAccount(), App.getInstance().getApiAddress());
            return client.deleteCard(cardId);
        }

        protected void onCardDeleted(CardActionResponse response) {
            // Only a non-null, successful response updates App's card data and reloads; anything
            // else, null included, is passed to DialogUtils.showError.
            if (response != null && response.isSuccess()) {
                App.getInstance().updatePaymentCard(response.card);
                App.getInstance().showToast(StringIds.cardDeleted);
                // The list is fetched again rather than edited locally, so it mirrors what the
                // server now holds.
                reloadCards();
            } else {
                DialogUtils.showError(PaymentCardsActivity.this, response, null);
            }
        }

        @Override
        protected CardActionResponse doInBackground(Void... params) {
            return deleteCard(params);
        }

        @Override
        protected void onPostExecute(CardActionResponse response) {
            onCardDeleted(response);
        }
    }
}
