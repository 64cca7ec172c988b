package com.telvevo.app.tasks;

import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.async.AnalysisTask;
import com.telvevo.app.common.Keys;
import com.telvevo.app.services.GetPoemService;
import com.telvevo.app.utils.ApiUtils;
import com.telvevo.app.utils.LogUtils;
import com.telvevo.app.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Fetches the day's poem from the server (the line in msg, and author) and stores it where
 * BaseActivity.showWord reads it; then, failed or not, stops the service (200).
 */
public class GetPoemTask extends AnalysisTask {

    private GetPoemService service;

    public GetPoemTask(GetPoemService service) {
        this.service = service;
    }

    @Override
    protected Object doInBackground() {
        try {
            JSONObject poem = new JSONObject(BaseActivity.post(ApiUtils.API_POEM, new HashMap<String, String>()));
            SPUtils sp = new SPUtils(service);
            sp.save(Keys.word, poem.getString("msg"));
            sp.save(Keys.author, poem.getString("author"));
        } catch (JSONException e) {
            LogUtils.e(e);
        } finally {
            GetPoemService.sendWhat(service, 200);
        }
        return null;
    }
}
