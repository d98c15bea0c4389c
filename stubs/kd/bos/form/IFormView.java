// Stand-in for the host platform: the view of an open form. It runs the form's plug-in, holds its model, controls
// and page cache, and keeps what it showed: messages, forms opened, hidden and disabled keys. Which plug-in a form
// opens with, and the type of each control, come from forms.properties.
package kd.bos.form;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Save;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class IFormView {
    private static final Properties META = new Properties();
    private final FormShowParameter formShowParameter;
    private final IFormView parentView;
    private final AbstractFormPlugin plugin;
    private final IDataModel model;
    private final IPageCache pageCache = new IPageCache();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    public final List<String> messages = new ArrayList<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public final List<IFormView> children = new ArrayList<>();
    public final Set<String> hidden = new TreeSet<>();
    public final Set<String> disabled = new TreeSet<>();
    public boolean closed;

    static {
        try (InputStreamReader in = new InputStreamReader(IFormView.class.getResourceAsStream("/forms.properties"), StandardCharsets.UTF_8)) {
            META.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private IFormView(FormShowParameter formShowParameter, IFormView parentView, AbstractFormPlugin plugin, DynamicObject row) {
        this.formShowParameter = formShowParameter;
        this.parentView = parentView;
        this.plugin = plugin;
        this.model = new IDataModel(row);
    }

    /** Opens a form that the metadata names: its plug-in gets the view, then registerListener,
     * afterCreateNewData (or the row of a BillShowParameter's pk is loaded), afterBindData. */
    public static IFormView open(FormShowParameter p, IFormView parentView) {
        Object pk = p instanceof BillShowParameter ? ((BillShowParameter) p).getPkId() : null;
        DynamicObject row = pk == null ? null : QueryServiceHelper.queryOne(p.getFormId(), "*", new QFilter[]{new QFilter("id", "=", pk)});
        String pluginClass = META.getProperty(p.getFormId());
        if (pluginClass == null) {
            throw new IllegalArgumentException("no form " + p.getFormId());
        }
        IFormView view;
        try {
            view = new IFormView(p, parentView, (AbstractFormPlugin) Class.forName(pluginClass).newInstance(),
                    row == null ? new DynamicObject(p.getFormId()) : row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        EventObject e = new EventObject(view);
        view.plugin.setView(view);
        view.plugin.registerListener(e);
        if (row == null) {
            view.plugin.afterCreateNewData(e);
        }
        view.plugin.afterBindData(e);
        return view;
    }

    public FormShowParameter getFormShowParameter() { return formShowParameter; }
    public IFormView getParentView() { return parentView; }
    public IDataModel getModel() { return model; }
    public IPageCache getPageCache() { return pageCache; }
    public Map<String, Control> getControls() { return controls; }

    public Control getControl(String key) {
        String type = META.getProperty(formShowParameter.getFormId() + "." + key);
        if (type != null && !controls.containsKey(key)) {
            try {
                Control control = (Control) Class.forName(type).newInstance();
                control.setKey(key);
                controls.put(key, control);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return controls.get(key);
    }

    /** Records the form; one that the metadata names opens as a child of this view. */
    public void showForm(FormShowParameter p) {
        shownForms.add(p);
        if (META.containsKey(p.getFormId())) {
            children.add(open(p, this));
        }
    }

    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            if (visible) hidden.remove(key); else hidden.add(key);
        }
    }

    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            if (enable) disabled.remove(key); else disabled.add(key);
        }
    }

    public void showMessage(String msg) { messages.add(msg); }
    public void showErrMessage(String msg, String title) { messages.add(title + ": " + msg); }
    public void sendFormAction(IFormView view) { }
    public void close() { closed = true; }

    /** A custom control raises an event: the plug-in of the view (this or a child) that holds the control gets it. */
    public boolean fireCustomEvent(String key, String eventName, String eventArgs) {
        if (getControl(key) != null) {
            plugin.customEvent(new CustomEventArgs(getControl(key), key, eventName, eventArgs));
            return true;
        }
        return children.stream().anyMatch(child -> child.fireCustomEvent(key, eventName, eventArgs));
    }

    public void click(String toolbarKey, String itemKey) { ((Toolbar) getControl(toolbarKey)).click(itemKey); }

    /** Save: beforeDoOperation with a Save source, then the model's row is stored in the form's entity. */
    public void save() {
        plugin.beforeDoOperation(new BeforeDoOperationEventArgs(new Save()));
        SaveServiceHelper.save(new DynamicObject[]{model.getDataEntity()});
    }
}
