/*
 * Sends signed HTTP requests for article details, store download links and advert banners, each as
 * a TaskStatus subclass that the app's task manager runs. fetchArticleDetail and
 * fetchGooglePlayUrl build a task, attach the caller's callback and hand it to the task manager.
 * Each task's execute then sends its request and passes the parsed result to handleCallback. The
 * three advert tasks also store their parsed list in static fields, which the static getters
 * expose to code that holds no instance.
 */
package net.bravidor.module.assistant.business;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalneno.common.exception.HttpException;
import com.dalneno.common.task.TaskCallback;
import com.dalneno.common.task.TaskStatus;

import java.util.ArrayList;
import java.util.List;

import net.bravidor.XPhoneApp;
import net.bravidor.module.assistant.advert.model.AdvertInfo;
import net.bravidor.module.assistant.article.bean.ArticleInfo;
import net.bravidor.netcommon.client.RequestClient;
import net.bravidor.netcommon.request.SignedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleBusiness extends RequestClient {

    private Context context;

    /**
     * Static lists of parsed adverts, one per advert task. Each task swaps in a new list object on
     * success, so a reference taken from a getter earlier is emptied rather than updated.
     */
    private static List<AdvertInfo> adList = new ArrayList<AdvertInfo>();

    private static List<AdvertInfo> callAdList = new ArrayList<AdvertInfo>();

    private static List<AdvertInfo> missedCallAdList = new ArrayList<AdvertInfo>();

    private static ArticleBusiness instance;

    public ArticleBusiness(Context c) {
        this.context = c;
    }

    /**
     * Creates the shared instance once and keeps the context of the first caller; later contexts
     * are ignored. The lock is the CardBusiness class object, so creation here and in
     * CardBusiness.getInstance never run at the same time.
     */
    public static ArticleBusiness getInstance(Context c) {
        synchronized (CardBusiness.class) {
            if (instance == null) {
                instance = new ArticleBusiness(c);
            }
        }
        return instance;
    }

    public static List<AdvertInfo> getAdList() {
        return adList;
    }

    public static List<AdvertInfo> getCallAdList() {
        return callAdList;
    }

    public static List<AdvertInfo> getMissedCallAdList() {
        return missedCallAdList;
    }

    /**
     * Drop the shared instance
     */
    public void clear() {
        // Only the instance reference is dropped. The static advert lists keep their contents, and
        // the next getInstance builds a new object.
        instance = null;
    }

    public void fetchArticleDetail(TaskCallback<ArticleInfo> callback, String url) {
        ArticleDetailTask task = new ArticleDetailTask(url);
        task.setCallback(callback);
        XPhoneApp.getInstance().getTaskManager().execute(task);
    }

    public void fetchGooglePlayUrl(TaskCallback<String> callback, String url) {
        GooglePlayUrlTask task = new GooglePlayUrlTask(url);
        task.setCallback(callback);
        XPhoneApp.getInstance().getTaskManager().execute(task);
    }

    class GooglePlayUrlTask extends TaskStatus {
        String sourceUrl;

        GooglePlayUrlTask(String url) {
            this.sourceUrl = url;
        }

        @Override
        protected void execute() throws HttpException, JSONException {
            SignedRequest request = new SignedRequest(sourceUrl);
            request.build();
            String result = requestResult(request);
            // A null reply is reported as a 404 HttpException instead of reaching the callback.
            if (result == null) {
                throw new HttpException(404, "not found");
            }
            String downUrl = "";
            JSONObject output;
            // A reply that is not JSON or that lacks downUrl is logged and swallowed, so the
            // callback then receives an empty string rather than an error.
            try {
                output = new JSONObject(result);
                downUrl = output.getString("downUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handleCallback(downUrl);
        }
    }

    class ArticleDetailTask extends TaskStatus {
        String url;

        ArticleDetailTask(@NonNull String url) {
            this.url = url;
        }

        @Override
        protected void execute() throws HttpException, JSONException {
            SignedRequest request = new SignedRequest(url);
            request.build();
            String result = requestResult(request);
            if (result == null) {
                throw new HttpException(404, "not found");
            }

            // Parsing of the reply text is left to the ArticleInfo constructor, and any exception
            // it throws leaves execute.
            handleCallback(new ArticleInfo(result));
        }
    }

    class MissedCallAdTask extends TaskStatus {
        private int mPalce;

        public MissedCallAdTask(int palce) {
            mPalce = palce;
        }

        @Override
        protected void execute() throws HttpException, JSONException {

            SignedRequest request = new SignedRequest(
                    "http://ads.appservice.example/api/advert/banner");
            request.addParam("places", String.valueOf(mPalce));
            request.build();
            String result = requestResult(request);
            if (result == null) {
                throw new HttpException(404, "not found");
            }
            // Clearing first empties the list object that earlier getMissedCallAdList callers may
            // still hold; the field is then pointed at the newly parsed list.
            missedCallAdList.clear();
            missedCallAdList = AdvertInfo.parseList(result);
            handleCallback(missedCallAdList);
        }
    }

    class CallAdTask extends TaskStatus {
        private int mPalce;

        public CallAdTask(int palce) {
            mPalce = palce;
        }

        @Override
        protected void execute() throws HttpException, JSONException {

            SignedRequest request = new SignedRequest(
                    "http://ads.appservice.example/api/advert/banner");
            request.addParam("places", String.valueOf(mPalce));
            request.build();
            String result = requestResult(request);
            if (result == null) {
                throw new HttpException(404, "not found");
            }
            callAdList.clear();
            callAdList = AdvertInfo.parseList(result);
            handleCallback(callAdList);
        }
    }

    class AdTask extends TaskStatus {
        private int mPalce;

        public AdTask(int palce) {
            mPalce = palce;
        }

        @Override
        protected void execute() throws HttpException, JSONException {

            SignedRequest request = new SignedRequest(
                    "http://ads.appservice.example/api/advert/banner");
            request.addParam("places", String.valueOf(mPalce));
            request.build();
            String result = requestResult(request);
            if (result == null) {
                throw new HttpException(404, "not found");
            }
            adList.clear();
            adList = AdvertInfo.parseList(result);
            handleCallback(adList);
        }
    }
}
