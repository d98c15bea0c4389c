// Stand-in for the app's service side: micro-service CosmicUserService of app ai/cbp, reached through DispatchServiceHelper.
package kd.ai.cbp.mservice;

import java.util.Map;

import kd.ai.cbp.model.ResponseModel;
import kd.bos.openapi.common.result.CustomApiResult;

public class CosmicUserService {
    /** Answers the chatbot a text that names the params it was given. */
    public CustomApiResult<ResponseModel> doAiCommand(Map<String, Object> params) {
        return CustomApiResult.success(ResponseModel.createTextResponse("收到" + params.size() + "个参数：" + params.keySet()));
    }
}
