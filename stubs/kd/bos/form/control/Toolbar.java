// Stand-in for the host platform: a toolbar, whose item clicks go to its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class Toolbar extends Control {
    private final List<AbstractFormPlugin> listeners = new ArrayList<>();

    public void addItemClickListener(AbstractFormPlugin listener) { listeners.add(listener); }

    public void click(String itemKey) {
        listeners.forEach(l -> l.itemClick(new ItemClickEvent(this, itemKey)));
    }
}
