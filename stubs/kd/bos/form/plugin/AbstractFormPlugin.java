// Stand-in for the host platform: the base of form plug-ins; the view calls the events in their order.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;

/**
 * Every event method is empty; getModel, getPageCache and getControl need setView first, else they
 * throw NullPointerException.
 */
public abstract class AbstractFormPlugin {
    private IFormView view;

    public void setView(IFormView view) { this.view = view; }
    public IFormView getView() { return view; }
    public IDataModel getModel() { return view.getModel(); }
    public IPageCache getPageCache() { return view.getPageCache(); }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) { return (T) view.getControl(key); }

    public void registerListener(EventObject e) { }
    public void afterCreateNewData(EventObject e) { }
    public void afterBindData(EventObject e) { }
    public void customEvent(CustomEventArgs e) { }
    public void itemClick(ItemClickEvent e) { }
    public void beforeDoOperation(BeforeDoOperationEventArgs e) { }
}
