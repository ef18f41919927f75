package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import model.AppConfig;
import app.ids.AppResources;
import ui.list.NameListAdapter;

import com.quanenor.tma.application.App;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lists every AppConfig from the application's config list and launches the chosen one by its
 * appName. A row tap is the only action, so the dialog keeps just a cancel button.
 */
public class ItemListDialog extends Dialog {

    private ListView listView;
    private ArrayAdapter adapter;

    public ItemListDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.LayoutIds.itemListDialog);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), AppResources.DrawableIds.dialogBackground));

        listView = findViewById(AppResources.ViewIds.itemList);
        // The adapter starts empty and is filled one item at a time. An empty config list leaves
        // the list blank.
        adapter = new NameListAdapter(getContext(), new ArrayList());
        ArrayList appConfigList = App.getInstance().getAppConfigList();
        Iterator it = appConfigList.iterator();
        while(it.hasNext()){
            AppConfig appConfig = (AppConfig) it.next();
            adapter.add(appConfig);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                // Neither launching nor showing the message closes the dialog; only the cancel
                // button dismisses it.
                AppConfig appConfig = (AppConfig) adapter.getItem(position);
                String appName = appConfig.appName;
                // A null or empty appName cannot be launched, so the user gets the not-available
                // message instead.
                if( appName != null && ! appName.isEmpty()) {
                    App.getInstance().launchApp(appName);
                }else{
                    App.getInstance().showMessage(AppResources.StringIds.appNotAvailable);
                }
            }
        });

        Button okButton = findViewById(AppResources.ViewIds.okButton);
        // Hidden because tapping a row already acts on the choice.
        okButton.setVisibility(View.GONE);

        Button cancelButton = (Button) findViewById(AppResources.ViewIds.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
