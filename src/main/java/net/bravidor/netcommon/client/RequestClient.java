/*
 * Sends a request through a SimpleHttpClient and parses the body as a ResponseInfo. Whenever the
 * code is not 200 it throws a RequestException carrying the server code and message, so callers
 * only ever receive successful replies.
 */
package net.bravidor.netcommon.client;

import com.dalneno.common.client.SimpleHttpClient;
import com.dalneno.common.http.IHttpClient;
import com.dalneno.common.http.IRequest;
import com.dalneno.common.http.RequestException;

import net.bravidor.netcommon.bean.ResponseInfo;

import org.json.JSONException;

public class RequestClient {
    private IHttpClient client;

    public RequestClient() {
        client = new SimpleHttpClient();
    }

    /**
     * Returns only the result JSON text of a successful reply, which is null when the reply had no
     * result object.
     */
    public String requestResult(
            IRequest request) throws RequestException, JSONException {
        ResponseInfo info = requestResponse(request);
        return info.getResult();
    }

    public ResponseInfo requestResponse(
            IRequest request) throws RequestException, JSONException {
        String resultStr = client.execute(request);

        ResponseInfo info = new ResponseInfo(resultStr);
        if (!info.isSuccess()) {
            throw new RequestException(info.getCode(), info.getMessage());
        }
        return info;
    }
}
