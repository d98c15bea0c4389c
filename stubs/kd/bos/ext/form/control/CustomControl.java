// Stand-in for the host platform: a custom front-end control and the data last sent to it. It is a Container
// too, since the portal's side panel is looked up as both.
package kd.bos.ext.form.control;

import kd.bos.form.container.Container;

public class CustomControl extends Container {
    private Object data;

    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
}
