/*
 * Fetches the uimake configuration for one ui place from the config service and delivers it as a
 * parsed UiMakeConfig. Unlike CardBusiness, it caches nothing and makes no network check. A null
 * reply becomes a 404 HttpException, and a JSONException from parsing propagates out of execute.
 */
package net.bravidor.module.assistant.business;

import com.dalneno.common.exception.HttpException;
import com.dalneno.common.task.TaskStatus;

import net.bravidor.module.assistant.bean.UiMakeConfig;
import net.bravidor.netcommon.client.RequestClient;
import net.bravidor.netcommon.request.SignedRequest;

import org.json.JSONException;

public class AssistantBusiness extends RequestClient {

    /**
     * Pulling configured data from the server
     */
    class CardConfigTask extends TaskStatus {

        private int mPalce;

        public CardConfigTask(int palce) {
            mPalce = palce;
        }

        @Override
        protected void execute() throws HttpException, JSONException {

            SignedRequest request = new SignedRequest(
                    "http://config.appservice.example/api/client/uimake");
            request.addParam("uiplace", "" + mPalce);
            request.build();
            String result = requestResult(request);
            if (result == null) {
                throw new HttpException(404, "not found");
            }

            UiMakeConfig config = new UiMakeConfig();
            config.parseJson(result);
            handleCallback(config);
        }
    }

}
