// Stand-in for the host platform: a deployed app.
package kd.bos.entity;

public class AppInfo {
}
