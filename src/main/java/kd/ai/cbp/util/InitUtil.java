/*
 * Runs chatbot-platform initialization for an account and tenant on demand, and skips it when an
 * init row already exists.
 */
package kd.ai.cbp.util;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class InitUtil {

    private static final Log logger = LogFactory.getLog(InitUtil.class);

    /** 已初始化则返回true，否则执行初始化并返回是否成功 */
    public static boolean getThenDoInit(String accountId, String tenantId, boolean ifTest) {
        if (CbpInfoUtil.isInit(accountId, tenantId)) {
            return true;
        }
        IAppCache cbpCache = AppCache.get("cbp");
        // last_init_ing_time marks an init in progress in the shared cbp cache, and the finally
        // block removes it whatever the outcome.
        cbpCache.put("last_init_ing_time", System.currentTimeMillis());
        try {
            CbpUtil.doInit(accountId, tenantId, ifTest);
            // Success is judged by reading the init row again, not by doInit itself; a
            // RuntimeException is logged and reported as false.
            return CbpInfoUtil.isInit(accountId, tenantId);
        } catch (RuntimeException e) {
            logger.error("自动初始化失败：" + e.getMessage(), e);
            return false;
        } finally {
            cbpCache.remove("last_init_ing_time");
        }
    }
}
