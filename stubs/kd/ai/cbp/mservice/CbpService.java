// Stand-in for the app's service side: micro-service CbpService of app ai/cbp, reached through DispatchServiceHelper.
package kd.ai.cbp.mservice;

import java.io.IOException;

import kd.ai.cbp.entity.service.OPERATE;
import kd.ai.cbp.util.CbpInfoUtil;

public class CbpService {
    /** GET_TOKEN: the platform's token, refreshed when asked; NEW_SESSION: a platform session for the user that param names. */
    public String adminOperate(String operate, String param, boolean refresh) throws IOException {
        String appId = CbpInfoUtil.getPublicParam("aiappid");
        String appSecret = CbpInfoUtil.getPublicParam("aiprivatekey");
        if (OPERATE.valueOf(operate) == OPERATE.GET_TOKEN) {
            return CbpInfoUtil.doGetAiToken(CbpInfoUtil.getAIHost(), appId, appSecret, refresh);
        }
        return CbpInfoUtil.newSession(appId, appSecret, param).toJSONString();
    }
}
