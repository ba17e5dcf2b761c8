package kd.hrmp.lcs.formplugin.web.basedata;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.cache.HRAppCache;
import standin.Console;
import standin.FormView;

/** Drives the forms through the stand-in's console, as a user at the screen does. */
class Wizard {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    private final Console console = new Console(new PrintStream(bytes, true, StandardCharsets.UTF_8));

    private int printed;

    /** The bill with the dimensions 2001 (base data) and 2002 (assistant data), its second step shown. */
    static Wizard bill(String... headLines) {
        Wizard wizard = new Wizard();
        wizard.run("open lcs_coststru", "addrow dimensionentry", "set costdimension 0 2001", "addrow dimensionentry", "set costdimension 1 2002");
        wizard.run(headLines);
        wizard.run("show lcs_coststrusecondpage secondpageflex");
        return wizard;
    }

    /** As bill(), with the dimension grid as the current view. */
    static Wizard grid(String... headLines) {
        Wizard wizard = bill(headLines);
        wizard.run("switch " + wizard.page("lcs_coststrusecondpageent"));
        return wizard;
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        for (String line : lines) {
            console.execute(line);
        }
        String all = bytes.toString(StandardCharsets.UTF_8);
        String out = all.substring(printed);
        printed = all.length();
        return out;
    }

    /** The page id of the last view of that form opened. */
    String page(String formId) {
        Matcher matcher = Pattern.compile("opened " + formId + " as (p\\d+)").matcher(bytes.toString(StandardCharsets.UTF_8));
        String page = null;
        while (matcher.find()) {
            page = matcher.group(1);
        }
        return page;
    }

    FormView view() {
        return console.getRuntime().current();
    }

    DynamicObject row(String entry, int row) {
        return view().getModel().getEntryEntity(entry).get(row);
    }

    /** The cached map of a cost dimension for a cost business object. */
    @SuppressWarnings("unchecked")
    Map<String, Object> cached(long dimensionId, long costBizId) {
        Map<String, List<Map<String, Object>>> cache = HRAppCache.get(page("lcs_coststru")).get("dimensionCache", Map.class);
        return cache.get(String.valueOf(dimensionId)).stream()
                .filter(map -> String.valueOf(costBizId).equals(String.valueOf(map.get("costbizid")))).findFirst().orElse(null);
    }
}
