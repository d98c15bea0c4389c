// Stand-in for the host platform: describes an OpenAPI response body.
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE_USE)
public @interface ApiResponseBody { String value(); String example(); }
