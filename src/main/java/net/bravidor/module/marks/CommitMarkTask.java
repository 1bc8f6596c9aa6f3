/*
 * Builds one signed request with the country, the phone number and the mark id, and adds the
 * user's comment only when there is one. It sends the request through RequestClient and hands the
 * server's result string to handleCallback. execute does not catch HTTP or JSON failures; it
 * throws them.
 */
package net.bravidor.module.marks;

import android.content.Context;
import android.text.TextUtils;

import com.dalneno.common.exception.HttpException;
import com.dalneno.common.task.TaskStatus;

import net.bravidor.netcommon.client.RequestClient;
import net.bravidor.netcommon.request.SignedRequest;

import org.json.JSONException;

/**
 * Reports a number with the chosen mark to the marks server. The country is the region the number
 * was dialled or received in; the comment is an optional text of the user (null for none). Any
 * answer with code 200 is a success and is delivered as it came (the server's result, maybe null);
 * anything else goes to onFailed.
 */
public class CommitMarkTask extends TaskStatus<String> {
    private static final String COMMIT_MARK_URL = "http://marks.appservice.example/api/mark/commit";

    private final Context context;
    private final String country;
    private final String phone;
    private final MarkInfo mark;
    private final String comment;

    public CommitMarkTask(Context context, String country, String phone, MarkInfo mark, String comment) {
        this.context = context;
        this.country = country;
        this.phone = phone;
        this.mark = mark;
        this.comment = comment;
    }

    @Override
    protected void execute() throws HttpException, JSONException {
        SignedRequest request = new SignedRequest(COMMIT_MARK_URL);
        request.addParam("country", country);
        request.addParam("phone", phone);
        // The server knows the mark only by its numeric id, so the mark's name and canMark flag
        // are not sent.
        request.addParam("markid", String.valueOf(mark.getId()));
        // TextUtils.isEmpty covers both null and "", so an empty comment leaves the param out
        // rather than sending an empty value.
        if (!TextUtils.isEmpty(comment)) {
            request.addParam("comment", comment);
        }
        request.build();
        handleCallback(new RequestClient().requestResult(request));
    }
}
