// Stand-in for the host platform: an operation about to run.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeDoOperationEventArgs extends EventObject {
    public BeforeDoOperationEventArgs(Object operation) { super(operation); }
}
