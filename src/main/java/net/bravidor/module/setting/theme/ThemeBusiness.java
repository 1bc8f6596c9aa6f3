/*
 * Fetches the server's theme list asynchronously: loadThemes wraps the caller's callback in a
 * ThemeListTask and hands it to the app's task manager, whose worker runs execute. execute makes
 * the blocking request, parses the text with ThemeItem.parseThemes and passes the list to
 * handleCallback. One shared instance is created lazily.
 */
package net.bravidor.module.setting.theme;

import com.dalneno.common.exception.HttpException;
import com.dalneno.common.task.TaskCallback;
import com.dalneno.common.task.TaskStatus;

import java.util.List;

import net.bravidor.XPhoneApp;
import net.bravidor.engine.theme.ThemeItem;
import net.bravidor.netcommon.client.RequestClient;
import net.bravidor.netcommon.request.SignedRequest;

import org.json.JSONException;

/**
 * The theme server: the list of themes it offers, read on a worker thread of the task manager. The
 * answer's result is {"items": [theme, ...]}, each theme as ThemeItem reads it.
 */
public class ThemeBusiness extends RequestClient {
    private static final String THEME_LIST_URL = "http://theme.appservice.example/api/theme/list";

    private static ThemeBusiness instance;

    public static ThemeBusiness getInstance() {
        // Creation is locked on the class so that two threads cannot each build an instance; the
        // field is read after the lock is released.
        synchronized (ThemeBusiness.class) {
            if (instance == null) {
                instance = new ThemeBusiness();
            }
        }
        return instance;
    }

    /**
     * The callback gets the server's themes on the main thread, or onFailed when the server cannot
     * be reached or its answer cannot be read.
     */
    public void loadThemes(TaskCallback<List<ThemeItem>> callback) {
        ThemeListTask task = new ThemeListTask();
        task.setCallback(callback);
        XPhoneApp.getInstance().getTaskManager().execute(task);
    }

    class ThemeListTask extends TaskStatus<List<ThemeItem>> {

        @Override
        protected void execute() throws HttpException, JSONException {
            SignedRequest request = new SignedRequest(THEME_LIST_URL);
            request.build();
            String result = requestResult(request);
            // No answer at all is reported as an HttpException with code 404, so the callback gets
            // a failure rather than an empty list.
            if (result == null) {
                throw new HttpException(404, "not found");
            }
            // A JSONException from parsing leaves execute before handleCallback, so the callback
            // never gets a partly read list.
            handleCallback(ThemeItem.parseThemes(result));
        }
    }
}
