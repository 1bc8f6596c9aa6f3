/*
 * Serves the mark kinds either from the preference cache or from the server. execute reads the
 * last fetch time and the cached answer, and delivers the cache when it is fresh and not empty.
 * Otherwise it sends a signed request, parses the answer, stores the raw text with the fetch time
 * and delivers the parsed list. The cache holds the server's text rather than the list, so every
 * cache hit runs parseMarks again.
 */
package net.bravidor.module.marks;

import android.content.Context;
import android.text.TextUtils;

import com.dalneno.common.exception.HttpException;
import com.dalneno.common.prefs.Preferences;
import com.dalneno.common.task.TaskStatus;

import java.util.ArrayList;

import net.bravidor.netcommon.client.RequestClient;
import net.bravidor.netcommon.request.SignedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the list of mark kinds from the marks server, in the language of the request's common
 * params, and caches the answer in the preferences. Within a day of the last fetch the cached list
 * is delivered without asking the server; MarkManager.reloadMarks resets the fetch time to force a
 * new request.
 */
public class RequestMarksListTask extends TaskStatus<ArrayList<MarkInfo>> {
    private static final String LAST_REQUEST_KEY = "MAIN_REUEST_MARKS_LIST_LAST";
    private static final String CACHE_KEY = "MAIN_MARKS_LIST_CACHE";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long REQUEST_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final String MARKS_LIST_URL = "http://marks.appservice.example/api/mark/list";

    private final Context context;

    public RequestMarksListTask(Context context) {
        this.context = context;
    }

    /**
     * The server's result is {"marks": [mark, ...]}, each mark as MarkInfo reads it. A missing
     * list gives an empty one.
     */
    private static ArrayList<MarkInfo> parseMarks(String json) throws JSONException {
        ArrayList<MarkInfo> marks = new ArrayList<MarkInfo>();
        JSONArray array = new JSONObject(json).optJSONArray("marks");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                marks.add(new MarkInfo(array.getJSONObject(i)));
            }
        }
        return marks;
    }

    @Override
    protected void execute() throws HttpException, JSONException {
        // -1 stands for "never fetched", so the last > 0 test sends the first call to the server.
        long last = Preferences.getLong(context, LAST_REQUEST_KEY, -1L);
        String cached = Preferences.getString(context, CACHE_KEY, null);
        long now = System.currentTimeMillis();
        // Example: a fetch 10 hours ago (36,000,000 ms) with a non-empty cache is served from the
        // cache; after 25 hours, or with an empty cache, the server is asked again.
        if (last > 0 && now - last < REQUEST_INTERVAL && !TextUtils.isEmpty(cached)) {
            handleCallback(parseMarks(cached));
            return;
        }
        SignedRequest request = new SignedRequest(MARKS_LIST_URL);
        request.build();
        String result = new RequestClient().requestResult(request);
        if (result == null) {
            // A null answer is treated as a failure, so the cache and the fetch time stay as they
            // were.
            throw new HttpException(404, "not found");
        }
        // Parsing comes before the two writes, so an answer that is not valid JSON throws here and
        // leaves the old cache and time in place.
        ArrayList<MarkInfo> marks = parseMarks(result);
        Preferences.putString(context, CACHE_KEY, result);
        // now was read before the request was sent, so the day is counted from when the fetch
        // started.
        Preferences.putLong(context, LAST_REQUEST_KEY, now);
        handleCallback(marks);
    }
}
