// Stand-in for the host platform: calls a micro-service of an app; the services deployed are the classes
// kd.<cloudId>.<appId>.mservice.<serviceName> in stubs/, the method found by name and number of parameters.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        try {
            Class<?> service = Class.forName("kd." + cloudId + "." + appId + ".mservice." + serviceName);
            for (Method method : service.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                    return method.invoke(service.newInstance(), params);
                }
            }
            throw new IllegalArgumentException("no method " + serviceName + "." + methodName);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause().getMessage(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no service " + cloudId + "/" + appId + "/" + serviceName, e);
        }
    }
}
