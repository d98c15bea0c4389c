// Stand-in for the host platform: marks an OpenAPI controller.
package kd.bos.openapi.common.custom.annotation;

public @interface ApiController { String value(); String desc(); }
