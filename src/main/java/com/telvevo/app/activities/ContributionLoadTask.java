package com.telvevo.app.activities;

import com.telvevo.app.asynctask.SingleAsyncTask;
import com.telvevo.app.model.Contribution;
import com.telvevo.app.utils.ApiUtils;
import com.telvevo.app.utils.JsonUtils;
import com.telvevo.app.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads page loadCount of the contributors from the server; the first page replaces the list, a
 * later one is added to it, and the next page follows until one comes back empty. The spinner
 * stops when the last page is in, or when a load fails.
 */
public class ContributionLoadTask extends SingleAsyncTask<Void, List<Contribution>> {

    private ContributionActivity activity;

    public ContributionLoadTask(ContributionActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List<Contribution> doInBackground() {
        Map<String, String> map = new HashMap<>();
        map.put(ApiUtils.PAGE, String.valueOf(activity.loadCount));
        map.put(ApiUtils.SIZE, String.valueOf(activity.pageSize));
        new JsonUtils(activity.post(ApiUtils.API_CONTRIBUTORS, map)).getJson();
        if (JsonUtils.code != 200) {
            throw new IllegalStateException(JsonUtils.msg);
        }
        List<Contribution> page = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(JsonUtils.msg);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                page.add(new Contribution(object.getString("name"), object.getInt("count")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return page;
    }

    @Override
    protected void onExecuteSucceed(List<Contribution> page) {
        if (activity.loadCount == 0) {
            activity.contributions.clear();
        }
        activity.contributions.addAll(page);
        activity.recyclerView.getAdapter().notifyDataSetChanged();
        activity.loadCount++;
        activity.hasMore = !page.isEmpty();
        if (activity.hasMore) {
            new ContributionLoadTask(activity).executeSingle();
        } else {
            activity.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onExecuteFailed(Exception e) {
        LogUtils.e(e);
        activity.swipeRefreshLayout.setRefreshing(false);
    }
}
