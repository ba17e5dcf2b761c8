/* Stand-in for the form platform (a host that cannot be had here): the host's session: the open views, the
 * one the user works on, and where it prints. */
package standin;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class FormRuntime {

    /** Page ids are unique in the process, as the app caches are kept by page id. */
    private static final AtomicInteger PAGES = new AtomicInteger();

    private final PrintStream out;

    private final Map<String, FormView> views = new LinkedHashMap<>();

    private FormView current;

    public FormRuntime(PrintStream out) {
        this.out = out;
    }

    public FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter, null);
    }

    /** Opens a view, the current one unless it is shown in a container, and fires its events. */
    FormView open(FormShowParameter parameter, FormView parent) {
        FormView view = new FormView(this, "p" + PAGES.incrementAndGet(), parameter, parent);
        views.put(view.getPageId(), view);
        boolean inContainer = parent != null && parameter.getOpenStyle().getShowType() == ShowType.InContainer;
        if (!inContainer) {
            current = view;
        }
        print("opened " + parameter.getFormId() + " as " + view.getPageId() + (parent == null ? "" : (inContainer
                ? " in " + parameter.getOpenStyle().getTargetKey() : " (modal)") + " of " + parent.getPageId()));
        view.start();
        return view;
    }

    /** Drops a view and the views shown in its containers. */
    void discard(FormView view) {
        views.remove(view.getPageId());
        view.getContainers().values().forEach(this::discard);
        if (current == view) {
            current = view.getParentView() != null ? (FormView) view.getParentView() : views.values().stream().findFirst().orElse(null);
        }
    }

    public FormView current() {
        return current;
    }

    public void switchTo(String pageId) {
        if (!views.containsKey(pageId)) {
            throw new IllegalStateException("no open view " + pageId + "; open: " + new ArrayList<>(views.keySet()));
        }
        current = views.get(pageId);
    }

    void print(String line) {
        out.println(line);
    }
}
