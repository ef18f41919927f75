/*
 * A full-width status dialog that the user cannot cancel with the back key; its content is driven
 * by setState, where each integer state code chooses the title, icon, progress bar visibility and
 * which buttons and rows are shown or enabled. Codes 2, 3 and 11 start a countdown through
 * startProgress, and tickRunnable advances it on the handler every 100 ms. When that count runs
 * out in code 3 it restarts at 35 seconds, and in code 2 it fires completeCallback. The other
 * listed codes stop the ticker. The ok, negative and extra buttons reset the state and dismiss,
 * and the cancel button reports to cancelCallback. View fields stay null until onCreate, so the
 * helpers check for null.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.billing.Status;
import app.ids.AppResources;

import com.quanenor.tma.application.App;

public class ProgressDialog extends Dialog {
    public interface CompleteCallback {
        void onComplete();
    }
    public interface CancelCallback {
        void onCancel();
    }

    /**
     * setState ignores a new state whose code equals this one's, so repeating the same code
     * neither redraws the buttons nor restarts a countdown.
     */
    private Status state = new Status() ;
    private TextView titleView ;
    private ProgressBar progressBar ;
    private ImageView iconView ;
    private Button positiveButton ;
    private Button negativeButton ;
    private Button extraButton ;
    private Button detailsButton ;
    private Button cancelButton ;
    private View extraRow ;
    private View extraRowTwo ;
    private View detailsRow ;
    private View cancelRow ;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener extraListener;
    private CancelCallback cancelCallback ;
    /**
     * remaining and total count 100 ms ticks, and -1 means no count is set. The bar shows total -
     * remaining, so it fills as remaining falls.
     */
    private int remaining = -1 ;
    private int total = -1 ;
    /**
     * Keeps a title chosen before onCreate so it can be applied once titleView exists.
     */
    private int titleResId = AppResources.StringIds.defaultTitle ;
    /**
     * Ticks left during which the cancel button stays disabled. setCountdown sets it and
     * tickRunnable decrements it.
     */
    private int tickLimit = -1 ;
    /**
     * True from the first posted tick while tickRunnable keeps re-posting itself. startProgress
     * checks it so it does not start a second chain.
     */
    private boolean ticking = false ;
    private CompleteCallback completeCallback ;
    /**
     * new Handler() binds to the looper of the thread that constructs the dialog, so that thread
     * must have a looper, and every tick runs on it.
     */
    private Handler handler = new Handler() ;

    /**
     * Posts the first tick after 100 ms only when some count is left; with zero or -1 it clears
     * the countdown through stopTicker.
     */
    private void startTicker() {
        if (remaining > 0) {
            ticking = true;
            handler.postDelayed(tickRunnable, 100) ;
        } else {
            stopTicker();
        }


    }

    /**
     * Sets remaining back to -1, drops any pending tick and clears ticking, so a later
     * startProgress with fromStart true can begin a new chain.
     */
    private void stopTicker() {
        if (tickRunnable != null) {
            remaining = -1 ;
            handler.removeCallbacks(tickRunnable);
            ticking = false;
        }
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {

            ticking = true;
            // The bar shows elapsed ticks. For example, with total 350 and remaining 340 it shows
            // 10 of 350.
            progressBar.setProgress(total - remaining);

            // The cancel button stays disabled while tickLimit is positive. setCountdown(3) gives
            // 30 ticks, about 3 seconds; after that each tick enables it.
            if (tickLimit > 0) {
                tickLimit-- ;
                cancelButton.setEnabled(false) ;
            } else {
                cancelButton.setEnabled(true) ;
            }


            // Each tick uses up one unit and posts itself again. When the count reaches zero, the
            // current state code decides whether the chain restarts or ends.
            if (remaining > 0) {
                remaining--;
                handler.postDelayed(this, 100);
            } else {

                // In code 3 an expired count restarts at 35 seconds, or 350 ticks. fromStart is
                // false, so startProgress starts no second chain, and this runnable posts itself
                // to carry on.
                if (state.code == 3)
                {
                    startProgress(35,false);

                    handler.postDelayed(this, 100);
                } else {
                    // The chain ends here. Completion is reported only for code 2, so a count that
                    // runs out under code 11 or any other code ends without a callback.
                    handler.removeCallbacks(this);

                    ticking = false;

                    if (state.code == 2) {
                        if (completeCallback != null)
                            completeCallback.onComplete();
                    }
                }
            }
        }
    } ;

    /**
     * The anonymous listeners use self to pass this dialog to DialogInterface listeners.
     */
    private Dialog self = this ;


    public ProgressDialog(Context context) {
        super(context);


    }

    /**
     * enableView and setViewVisibility skip null views, so setState does not throw when it is
     * called before onCreate has looked the views up.
     */
    private void enableView(View v, boolean enabled) {
        if (v != null)
            v.setEnabled(enabled);
    }

    /**
     * Icon codes 1 to 4 select the logo, clock, question and red-cross drawables and make the
     * image visible; any other code hides it. Before onCreate, iconView is null and the method
     * does nothing.
     */
    private void setIcon(int icon) {

        if (iconView == null)
            return ;

        switch (icon) {
            case 1:
                iconView.setImageDrawable(
                    self.getContext().getResources().getDrawable(AppResources.DrawableIds.iconLogo)
                );
                iconView.setVisibility(View.VISIBLE);
                break;
            case 2:
                iconView.setImageDrawable(
                    self.getContext().getResources().getDrawable(AppResources.DrawableIds.iconClock)
                );
                iconView.setVisibility(View.VISIBLE);
                break;
            case 3:
                iconView.setImageDrawable(
                    self.getContext().getResources().getDrawable(AppResources.DrawableIds.iconQuestion)
                );
                iconView.setVisibility(View.VISIBLE);
                break;
            case 4:
                iconView.setImageDrawable(
                    self.getContext().getResources().getDrawable(AppResources.DrawableIds.iconRedCross) ) ;
                iconView.setVisibility(View.VISIBLE);
                break;
            default:
                iconView.setVisibility(View.GONE);
                break;
        }
    }

    private void setViewVisibility(View v, int visibility) {
        if (v != null)
            v.setVisibility(visibility);
    }

    /**
     * Redraws the dialog for a new state code. The cancel button and its row are hidden for every
     * new code, and only code 2 with a positive cancel delay shows them again. For codes without a
     * case, only the stored state and the cancel row change.
     */
    public void setState(Status newState) {

        // Only the codes are compared, so a newState with the same code is dropped and the old
        // object stays in state.
        if (state.code == newState.code)
            return ;

        state = newState ;

        setViewVisibility(cancelButton, View.GONE);
        setViewVisibility(cancelRow, View.GONE);

        switch (state.code) {
            // Code 0 enables and shows the positive and negative buttons, shows the extra row with
            // its button hidden, hides the bar and stops any countdown.
            case 0: {
                setTitle(AppResources.StringIds.titleWorking);
                setIcon(3);

                setViewVisibility(progressBar, View.GONE);

                enableView(extraButton, false);
                enableView(positiveButton, true);
                enableView(negativeButton, true);

                setViewVisibility(positiveButton, View.VISIBLE);
                setViewVisibility(extraButton, View.GONE);
                setViewVisibility(negativeButton, View.VISIBLE);

                setViewVisibility(extraRow, View.VISIBLE);
                setViewVisibility(extraRowTwo, View.GONE);

                stopTicker();
            } break;

            // Codes 1 and 16 leave only the enabled positive button and hide every other row.
            case 1:
            case 16: {
                setTitle(AppResources.StringIds.titleAlert);
                setIcon(3);

                setViewVisibility(progressBar, View.GONE);

                enableView(extraButton, false);
                enableView(positiveButton, true);
                enableView(negativeButton, false);

                setViewVisibility(extraButton, View.GONE);
                setViewVisibility(positiveButton, View.VISIBLE);
                setViewVisibility(negativeButton, View.GONE);

                setViewVisibility(extraRow, View.GONE);
                setViewVisibility(extraRowTwo, View.GONE);

                setViewVisibility(detailsButton, View.GONE);
                setViewVisibility(detailsRow, View.GONE);

                stopTicker();
            } break;

            case 2:
            {
                // When connections are disabled, code 2 shows only an enabled positive button,
                // with no bar and no countdown, and ends the case early.
                if (App.getInstance().isConnectionDisabled()) {
                    setTitle(AppResources.StringIds.titleWorking);

                    setIcon(3);

                    setViewVisibility(progressBar, View.GONE);

                    enableView(extraButton, false);
                    enableView(positiveButton, true);
                    enableView(negativeButton, true);

                    setViewVisibility(positiveButton, View.VISIBLE);
                    setViewVisibility(extraButton, View.GONE);
                    setViewVisibility(negativeButton, View.GONE);

                    setViewVisibility(extraRow, View.GONE);
                    setViewVisibility(extraRowTwo, View.GONE);

                    setViewVisibility(detailsRow, View.GONE);

                    stopTicker();

                    break;
                }

                setTitle(AppResources.StringIds.titleConnecting);

                // The length comes from the app's connect timeout, taken as seconds; for example,
                // 20 becomes 200 ticks. The chain starts only if the bar exists and no chain is
                // already ticking.
                startProgress(App.getInstance().getConnectTimeout(), true);

                setIcon(1);


                setViewVisibility(progressBar, View.VISIBLE);


                enableView(extraButton, false);
                enableView(positiveButton, false);
                enableView(negativeButton, false);

                setViewVisibility(positiveButton, View.VISIBLE);

                // The extra button appears only when the UI is not simplified and the dialog mode
                // is 2. That is the same mode in which onCreate attaches its click handler.
                if (App.getInstance().isSimplifiedUi() || App.getInstance().getDialogMode() != 2)
                {
                    setViewVisibility(extraButton, View.GONE);
                    setViewVisibility(extraRow, View.GONE);
                } else
                {
                    setViewVisibility(extraButton, View.VISIBLE);
                    setViewVisibility(extraRow, View.VISIBLE);
                }
                setViewVisibility(negativeButton, View.GONE);

                setViewVisibility(extraRowTwo, View.GONE);

                setViewVisibility(detailsButton, View.GONE);
                setViewVisibility(detailsRow, View.GONE);

                // With a positive cancel delay, the cancel button is shown but disabled, and
                // tickRunnable enables it once the tick limit set by setCountdown runs out.
                if (App.getInstance().getCancelDelay() > 0)
                {
                    setViewVisibility(cancelButton, View.VISIBLE);
                    setViewVisibility(cancelRow, View.VISIBLE);
                    enableView(cancelButton,false);

                    setCountdown(App.getInstance().getCancelDelay()) ;
                }

            } break;
            case 3:
            case 11:
            {
                setTitle(AppResources.StringIds.titleWaiting);

                // Codes 3 and 11 reset the count to 35 seconds. If a chain is already ticking, it
                // simply continues with the new count rather than a second one starting.
                startProgress(35,true);

                setIcon(2);

                setViewVisibility(progressBar, View.VISIBLE);

                enableView(extraButton, false);
                enableView(positiveButton, false);
                enableView(negativeButton, false);

                setViewVisibility(positiveButton, View.VISIBLE);

                if (App.getInstance().isSimplifiedUi() || App.getInstance().getDialogMode() != 2)
                {
                    setViewVisibility(extraButton, View.GONE);
                    setViewVisibility(extraRow, View.GONE);
                } else
                {
                    setViewVisibility(extraButton, View.VISIBLE);
                    setViewVisibility(extraRow, View.VISIBLE);
                }
                setViewVisibility(negativeButton, View.GONE);

                setViewVisibility(extraRowTwo, View.GONE);

                setViewVisibility(detailsButton, View.GONE);
                setViewVisibility(detailsRow, View.GONE);
            } break;

            // Codes 4 and 12 enable the positive and extra buttons. The negative button is hidden,
            // but its enabled flag is left as the previous state set it.
            case 4:
            case 12:
            {
                setTitle(AppResources.StringIds.titleDone);
                setIcon(3);

                setViewVisibility(progressBar, View.GONE);

                enableView(extraButton, true);
                enableView(positiveButton, true);

                setViewVisibility(positiveButton, View.VISIBLE);

                if (App.getInstance().isSimplifiedUi() || App.getInstance().getDialogMode() != 2)
                {
                    setViewVisibility(extraButton, View.GONE);
                    setViewVisibility(extraRow, View.GONE);
                } else
                {
                    setViewVisibility(extraButton, View.VISIBLE);
                    setViewVisibility(extraRow, View.VISIBLE);
                }
                setViewVisibility(negativeButton, View.GONE);

                setViewVisibility(extraRowTwo, View.GONE);

                setViewVisibility(detailsButton, View.GONE);
                setViewVisibility(detailsRow, View.GONE);

                stopTicker();
            } break;

            // Code 6 shows only the enabled negative button and keeps the details button hidden,
            // unlike codes 7 to 10 and 13.
            case 6:
            {
                setTitle(AppResources.StringIds.titleFailed);
                setIcon(3);

                setViewVisibility(progressBar, View.GONE);

                enableView(extraButton, false);
                enableView(positiveButton, false);
                enableView(negativeButton, true);

                setViewVisibility(positiveButton, View.GONE);
                setViewVisibility(extraButton, View.GONE);
                setViewVisibility(negativeButton, View.VISIBLE);

                setViewVisibility(extraRow, View.GONE);
                setViewVisibility(extraRowTwo, View.GONE);

                setViewVisibility(detailsButton, View.GONE);
                setViewVisibility(detailsRow, View.GONE);

                stopTicker();
            } break;

            // For codes 7 and 8, the details button is shown unless the UI is simplified and the
            // error report is also hidden. This block never hides it, so in that case it keeps
            // whatever an earlier state set.
            case 7:
            case 8:
            {
                setTitle(AppResources.StringIds.titleCancelled);
                setIcon(4);

                setViewVisibility(progressBar, View.GONE);

                enableView(extraButton, false);
                enableView(positiveButton, false);
                enableView(negativeButton, true);

                setViewVisibility(positiveButton, View.GONE);
                setViewVisibility(extraButton, View.GONE);
                setViewVisibility(negativeButton, View.VISIBLE);

                setViewVisibility(extraRow, View.GONE);
                setViewVisibility(extraRowTwo, View.GONE);

                if (!App.getInstance().isSimplifiedUi() || ! App.getInstance().isErrorReportHidden()) {
                    setViewVisibility(detailsButton, View.VISIBLE);
                    setViewVisibility(detailsRow, View.VISIBLE);
                }

                stopTicker();
            } break;

            // Codes 9, 10 and 13 below repeat the layout of codes 7 and 8 and differ only in their
            // title.
            case 9:
            {
                setTitle(AppResources.StringIds.titleExpired);
                setIcon(4);

                setViewVisibility(progressBar, View.GONE);

                enableView(extraButton, false);
                enableView(positiveButton, false);
                enableView(negativeButton, true);

                setViewVisibility(positiveButton, View.GONE);
                setViewVisibility(extraButton, View.GONE);
                setViewVisibility(negativeButton, View.VISIBLE);

                setViewVisibility(extraRow, View.GONE);
                setViewVisibility(extraRowTwo, View.GONE);

                if (!App.getInstance().isSimplifiedUi() || ! App.getInstance().isErrorReportHidden()) {
                    setViewVisibility(detailsButton, View.VISIBLE);
                    setViewVisibility(detailsRow, View.VISIBLE);
                }

                stopTicker();
            } break;

            case 10:
            {
                setTitle(AppResources.StringIds.titleClosed);
                setIcon(4);

                setViewVisibility(progressBar, View.GONE);

                enableView(extraButton, false);
                enableView(positiveButton, false);
                enableView(negativeButton, true);

                setViewVisibility(positiveButton, View.GONE);
                setViewVisibility(extraButton, View.GONE);
                setViewVisibility(negativeButton, View.VISIBLE);

                setViewVisibility(extraRow, View.GONE);
                setViewVisibility(extraRowTwo, View.GONE);

                if (!App.getInstance().isSimplifiedUi() || ! App.getInstance().isErrorReportHidden()) {
                    setViewVisibility(detailsButton, View.VISIBLE);
                    setViewVisibility(detailsRow, View.VISIBLE);
                }

                stopTicker();
            } break;

            case 13:
            {
                setTitle(AppResources.StringIds.titleBlocked);
                setIcon(4);

                setViewVisibility(progressBar, View.GONE);

                enableView(extraButton, false);
                enableView(positiveButton, false);
                enableView(negativeButton, true);

                setViewVisibility(positiveButton, View.GONE);
                setViewVisibility(extraButton, View.GONE);
                setViewVisibility(negativeButton, View.VISIBLE);

                setViewVisibility(extraRow, View.GONE);
                setViewVisibility(extraRowTwo, View.GONE);

                if (!App.getInstance().isSimplifiedUi() || ! App.getInstance().isErrorReportHidden()) {
                    setViewVisibility(detailsButton, View.VISIBLE);
                    setViewVisibility(detailsRow, View.VISIBLE);
                }

                stopTicker();
            } break;
        }
    }
    /**
     * Looks up the views and attaches the click handlers. Every button starts disabled, so nothing
     * is clickable until setState enables one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.LayoutIds.progressDialog);
        // With setCancelable(false), the back key does not close the dialog, so it closes only
        // through its buttons or through a dismiss call from outside.
        setCancelable(false);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT ;

        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setAttributes(params);

        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), AppResources.DrawableIds.dialogBackground)) ;

        positiveButton = (Button) findViewById(AppResources.ViewIds.okButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null)
                    positiveListener.onClick(self, 0);
                // The state is reset after the listener runs, so the next setState is compared
                // against a fresh Status instead of the finished one.
                state = new Status() ;

                stopTicker();
                dismiss();
            }
        });
        enableView(positiveButton, false);

        negativeButton = (Button) findViewById(AppResources.ViewIds.negativeButton);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = new Status() ;
                stopTicker();
                dismiss();
            }
        });
        enableView(negativeButton, false);

        cancelButton = (Button) findViewById(AppResources.ViewIds.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel resets the state and notifies cancelCallback but does not stop the ticker
                // or dismiss; both are left to the callback's owner.
                state = new Status() ;
                if (cancelCallback != null)
                    cancelCallback.onCancel() ;
            }
        });
        enableView(cancelButton, false);

        extraRow = findViewById(AppResources.ViewIds.extraRow);
        extraRowTwo = findViewById(AppResources.ViewIds.extraRowTwo);
        detailsRow = findViewById(AppResources.ViewIds.detailsRow);
        cancelRow = findViewById(AppResources.ViewIds.cancelRow);

        extraButton = (Button) findViewById(AppResources.ViewIds.extraButton);
        // The extra button gets a handler only in dialog mode 2, and it reports through
        // extraListener. The negative button calls no listener.
        if (App.getInstance().getDialogMode() == 2) {
            extraRow.setVisibility(View.VISIBLE);
            extraButton.setVisibility(View.VISIBLE);
            extraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (extraListener != null)
                        extraListener.onClick(self, 0);
                    state = new Status() ;
                    stopTicker();
                    dismiss();
                }
            });
            enableView(extraButton, false);
        } else {
            extraRow.setVisibility(View.GONE);
            extraButton.setVisibility(View.GONE);
        }

        detailsButton = (Button) findViewById(AppResources.ViewIds.errorReportButton);
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With more than one account, a list dialog opens. Otherwise the default account
                // hash is launched, or a generic error toast is shown when that hash is null or
                // empty.
                if (App.getInstance().getAccounts().size() > 1) {
                    new ItemListDialog(getContext()).show() ;
                } else {
                    String hash = App.getInstance().getDefaultAccount() ;

                    if (hash != null && !hash.isEmpty()) {
                        App.getInstance().launchApp(hash);
                    } else {
                        App.getInstance().showToast(AppResources.StringIds.errorGeneric);
                    }
                }
            }
        });

        progressBar = (ProgressBar)findViewById(AppResources.ViewIds.progressBar) ;
        titleView =  (TextView) findViewById(AppResources.ViewIds.progressTitle) ;
        // Applies a title chosen before onCreate, because setTitle only stores the id while
        // titleView is still null.
        titleView.setText(getContext().getString(titleResId));

        iconView = (ImageView) findViewById(AppResources.ViewIds.mainIcon) ;

    }


    /**
     * Converts seconds into 100 ms ticks for the cancel lock; for example, 5 seconds gives 50
     * ticks.
     */
    public void setCountdown(int seconds) {

        tickLimit = seconds * 10;
    }
    /**
     * Writes to the custom title view instead of a window title. Before onCreate only the id is
     * kept, and onCreate applies it.
     */
    @Override
    public void setTitle(int id) {
        titleResId = id ;
        if (titleView != null) {
            titleView.setText(getContext().getString(titleResId)) ;
        }
    }

    public void setOnCancelCallback( final CancelCallback callback) {
        cancelCallback = callback ;
    }

    public void setExtraListener( final DialogInterface.OnClickListener listener) {
        extraListener = listener ;
    }

    public void setPositiveListener( final DialogInterface.OnClickListener listener) {
        positiveListener = listener ;
    }

    public void setOnCompleteCallback(final CompleteCallback callback) {
        completeCallback = callback;
    }


    /**
     * Sets both counters and the bar maximum to seconds * 10; for example, 35 seconds gives 350.
     * Before onCreate the bar is null, so the count is stored but no ticker starts. With fromStart
     * false only the count is reset, which is how tickRunnable restarts without starting a second
     * chain.
     */
    public void startProgress(int seconds, boolean fromStart) {
                // 100 millisecond ticks

        remaining = seconds * 10;
        total = seconds * 10 ;

        if (progressBar != null)
            progressBar.setMax(seconds * 10);

        if (progressBar != null) {

            if (fromStart)
            {
                if (!ticking)
                    startTicker();
            }
        }
    }
}
