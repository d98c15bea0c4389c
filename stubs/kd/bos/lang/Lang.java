// Stand-in for the host platform: the user's language.
package kd.bos.lang;

public enum Lang { zh_CN, en_US }
