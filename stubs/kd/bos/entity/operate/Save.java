// Stand-in for the host platform: the save operation.
package kd.bos.entity.operate;

public class Save {
}
