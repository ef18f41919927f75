/*
 * Shows one bill's number, formatted price and creation date in a full-width dialog with no title
 * bar, and opens a web page for that bill when its link view is tapped. The constructor only
 * stores the bill. onCreate inflates the layout, looks up the three text views and then calls
 * bindData, so neither bindData nor the click handlers work before the dialog is created.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.billing.BillDetails;
import app.core.DateHelper;
import format.Formats;
import app.ids.AppResources;

import com.quanenor.tma.application.App;

public class BillDialog extends Dialog {

    private TextView nameView ;
    private TextView amountView ;
    private TextView dateView ;
    private BillDetails bill ;

    public BillDialog(Context context, BillDetails bill) {
        super(context);
        this.bill = bill ;
    }

    private void openBillInBrowser() {
        // The bill's token is used as the host, followed by the app's current language and the
        // bill hash; each part is inserted as it is stored.
        String url = "http://" + bill.token + "/bill?l=" + App.getInstance().getLanguage()  + "&b=" + bill.hash ;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // resolveActivity returns null when no installed activity handles the view intent; in that
        // case the tap does nothing instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(intent);
        }
    }

    private void bindData() {
        nameView.setText(bill.billNumber);
        amountView.setText(Formats.formatWithCurrency(bill.price, bill.currency)) ;
        dateView.setText(
            DateHelper.formatDate(bill.created, "yyyy-MM-dd")
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, because the framework rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(AppResources.LayoutIds.billDetails);

        WindowManager.LayoutParams params = getWindow().getAttributes();

        // The width change is made on the attributes object and takes effect only when
        // setAttributes pushes it back below.
        params.width = WindowManager.LayoutParams.MATCH_PARENT ;

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setAttributes(params);

        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), AppResources.DrawableIds.dialogBackground));

        nameView = findViewById(AppResources.ViewIds.billName) ;
        amountView = findViewById(AppResources.ViewIds.billAmount) ;
        dateView = findViewById(AppResources.ViewIds.billDate) ;

        findViewById(AppResources.ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(AppResources.ViewIds.billDetailsLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBillInBrowser();
            }
        });

        // bindData runs last because it writes into the three views found just above.
        bindData();
    }
}
