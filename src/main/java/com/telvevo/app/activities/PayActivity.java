/*
 * Shows a fixed list of six title and description pairs and lets the user open a payment page or
 * check their paid status. The floating button opens a web page whose address is a pay URL
 * followed by the user's email. A long press, when an email is stored and the device is online,
 * posts a permission request in the background and saves the server's answer as the plus flag. The
 * handler only dismisses the progress dialog once that check returns. In onCreate, init must run
 * first, and actions fills the list before recyclerView attaches the adapter.
 */
package com.telvevo.app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.asynctask.SingleAsyncTask;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.telvevo.app.utils.ApiUtils;
import com.telvevo.app.utils.AppUtils;
import com.telvevo.app.utils.JsonUtils;
import com.telvevo.app.utils.LogUtils;
import com.telvevo.app.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayActivity extends BaseActivity {
    private static String READEME = "我知道破解当然是很容易的，你可以提交10个以上的规则可免费获得。毕竟服务器也是要吃饭的 (；′⌒`)" +
            " // I know it's easy to hack, but you can submit more than 10 Rules for free. After all, server needs money.";

    private Context context = PayActivity.this;

    private SPUtils sp;
    private ProgressDialog progressDialog;

    /**
     * Each entry holds a title at index 0 and a description at index 1.
     */
    private List<String[]> list = new ArrayList<>();

    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private CoordinatorLayout container;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private RecyclerViewAdapter adapter;
    private LinearLayoutManager linearLayoutManager;

    private String result = "";
    private String json_msg = "";
    private int json_code = 0;

    /**
     * Any message dismisses the verification dialog, if one was shown.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(progressDialog!=null)
                progressDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        init();
        actions();
        appcompat();
        recyclerView();
        setStatusBar();
    }

    private void init () {
        toolbar = findViewById(R.id.activity_pay_toolbar);
        collapsingToolbarLayout = findViewById(R.id.activity_pay_collapsing_toolbar);
        container = findViewById(R.id.activity_pay_coordinatorLayout);
        fab = findViewById(R.id.activity_pay_fab);
        recyclerView = findViewById(R.id.activity_pay_recyclerView);
    }

    private void actions () {

        sp = new SPUtils(context);

        // Six title and description pairs are read from resources, in display order.
        final String[] a = {getString(R.string.activity_pay_title_1),getString(R.string.activity_pay_des_1)};
        final String[] a1 = {getString(R.string.activity_pay_title_2),getString(R.string.activity_pay_des_2)};
        final String[] a2 = {getString(R.string.activity_pay_title_3),getString(R.string.activity_pay_des_3)};
        final String[] a3 = {getString(R.string.activity_pay_title_4),getString(R.string.activity_pay_des_4)};
        final String[] a4 = {getString(R.string.activity_pay_title_5),getString(R.string.activity_pay_des_5)};
        final String[] a5 = {getString(R.string.activity_pay_title_6),getString(R.string.activity_pay_des_6)};

        list.add(a);
        list.add(a1);
        list.add(a2);
        list.add(a3);
        list.add(a4);
        list.add(a5);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webIntent(context,AppUtils.API_PAY+BaseActivity.EMAIL);
            }
        });

        // The tip is shown only on the first visit, then the flag is saved as false. It cannot be
        // cancelled, so only OK closes it.
        if (sp.getBoolean("pay_isFirst",true)) {
            new AlertDialog.Builder(context).setMessage(R.string.activity_pay_tip)
                    .setPositiveButton(OK,null).setCancelable(false).show();
            sp.save("pay_isFirst",false);
        }

        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no stored email, the long press opens the user screen instead of checking.
                if (!sp.getEmail().isEmpty()) {
                    if (AppUtils.isConnectingToInternet(context))
                        checkPermission();
                    else
                        snackBar(str(context,R.string.string_disconnected));
                } else {
                    activityIntent(context, UserActivity.class);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void appcompat() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // setSupportActionBar must come first, because the up arrow is enabled on the action bar
        // it installs.
        setUpToolbar(this, toolbar);
        collapsingToolbarLayout.setTitle(str(context,R.string.activity_pay_tip1));
    }

    private void recyclerView() {

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The list is already filled by actions, so the adapter reports all six rows from the
        // start.
        adapter = new RecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Shows a non-cancellable progress dialog, then asks the server whether this email and device
     * ID have the paid permission.
     */
    public void checkPermission() {

        progressDialog = new ProgressDialog(context);
        progressDialog = ProgressDialog.show(context, "", getString(R.string.activity_pay_in_verification), true, false);
        new SingleAsyncTask() {
            @Override
            protected Object doInBackground() {
                Map<String, String> map = new HashMap<>();
                map.put(ApiUtils.MODE, ApiUtils.PERMISSION);
                map.put(ApiUtils.EMAIL, BaseActivity.EMAIL);
                map.put(ApiUtils.ID, BaseActivity.ANDROID_ID);
                result = post(map);
                new JsonUtils(result).getJson();
                json_code = JsonUtils.code;
                json_msg = JsonUtils.msg;
                // On a 200 reply, a message of 1 sets plus to true and any other number sets it to
                // false. A non-numeric message is logged and leaves the stored flag unchanged.
                if (json_code == 200) {
                    try {
                        sp.setPlus(Integer.parseInt(json_msg) == 1);
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
                return null;
            }

            @Override
            protected void onExecuteSucceed(Object o) {
                // An empty message is enough, because the handler ignores its contents and just
                // closes the dialog.
                Message msg = new Message();
                handler.sendMessage(msg);
                // The text comes from the stored flag, so a non-200 reply shows the result saved
                // earlier.
                snackBar(sp.getPlus() ? getString(R.string.activity_pay_success) : getString(R.string.activity_pay_failed));

            }

            @Override
            protected void onExecuteFailed(Exception e) {
                showErrorDialog(context, e.toString(), true);
                super.onExecuteFailed(e);
            }
        }.executeSingle();
    }

    private void snackBar(String s) {
        snackBar(container,s);
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder>{

        @Override
        public RecyclerViewAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewAdapter.RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerViewAdapter.RecyclerViewHolder holder, int position) {
            // position indexes list directly, so it must be below list.size(), which getItemCount
            // reports.
            String[] a = list.get(position);
            String item_name = a[0];
            String item_des = a[1];
            holder.item_name.setText(item_name);
            holder.item_des.setText(item_des);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class RecyclerViewHolder extends RecyclerView.ViewHolder {
            private TextView item_name;
            private TextView item_des;

            public RecyclerViewHolder(final View itemView) {
                super(itemView);
                item_name = itemView.findViewById(R.id.pay_item_name);
                item_des = itemView.findViewById(R.id.pay_item_des);
            }
        }
    }
}
