// Stand-in for the host platform: describes an OpenAPI request body.
package kd.bos.openapi.common.custom.annotation;

public @interface ApiRequestBody { String value(); }
