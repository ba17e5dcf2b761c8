/* Stand-in for the form platform (a host that cannot be had here): the start. It reads commands from standard
 * input, one a line, and acts as a user at the screen on the current view:
 *   open FORM | show FORM CONTAINER | set FIELD [ROW] VALUE | addrow ENTRY | row ENTRY ROW
 *   click KEY [ROW] | op KEY [ROW] | tab PAGE | filter FIELD COMPARE VALUE | pick ID
 *   answer ok|cancel | close | switch PAGEID | print
 * Rows count from 0. A refused command prints why. */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class Console {

    private final PrintStream out;

    private final FormRuntime runtime;

    public Console(PrintStream out) {
        this.out = out;
        runtime = new FormRuntime(out);
    }

    public FormRuntime getRuntime() {
        return runtime;
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Console console = new Console(out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            console.execute(line);
        }
    }

    public void execute(String line) {
        String[] words = line.trim().split("\\s+", 2);
        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return;
        }
        out.println("> " + line.trim());
        String rest = words.length > 1 ? words[1] : "";
        try {
            run(words[0], rest);
        } catch (IllegalStateException e) {
            out.println("refused: " + e.getMessage());
        } catch (RuntimeException e) {
            out.println("error: " + e);
        }
    }

    private void run(String command, String rest) {
        String[] a = rest.split("\\s+");
        if ("open".equals(command)) {
            runtime.open(a[0]);
            return;
        }
        FormView view = runtime.current();
        if (view == null) {
            throw new IllegalStateException("no view is open");
        }
        switch (command) {
            case "show":
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId(a[0]);
                parameter.getOpenStyle().setShowType(ShowType.InContainer);
                parameter.getOpenStyle().setTargetKey(a[1]);
                view.showForm(parameter);
                break;
            case "set":
                FormMeta.Field field = view.getMeta().field(a[0]);
                boolean inEntry = field != null && field.entry != null;
                int valueAt = inEntry ? 2 : 1;
                String[] parts = rest.split("\\s+", valueAt + 1);
                view.edit(a[0], inEntry ? Integer.valueOf(parts[1]) : null, parts.length > valueAt ? parts[valueAt] : "");
                break;
            case "addrow":
                view.addRow(a[0]);
                break;
            case "row":
                view.focus(a[0], Integer.valueOf(a[1]));
                break;
            case "click":
                view.click(a[0], a.length > 1 ? Integer.valueOf(a[1]) : null);
                break;
            case "op":
                view.operation(a[0], a.length > 1 ? Integer.valueOf(a[1]) : null);
                break;
            case "tab":
                view.pickTab(a[0]);
                break;
            case "filter":
                view.addFilterRow(a[0], a[1], rest.split("\\s+", 3)[2]);
                break;
            case "pick":
                view.pick(a[0]);
                break;
            case "answer":
                view.answer("ok".equalsIgnoreCase(a[0]));
                break;
            case "close":
                view.close();
                break;
            case "switch":
                runtime.switchTo(a[0]);
                break;
            case "print":
                view.print();
                break;
            default:
                throw new IllegalStateException("unknown command " + command);
        }
    }
}
