// Stand-in for the host platform: the path of an OpenAPI POST method.
package kd.bos.openapi.common.custom.annotation;

public @interface ApiPostMapping { String value(); }
