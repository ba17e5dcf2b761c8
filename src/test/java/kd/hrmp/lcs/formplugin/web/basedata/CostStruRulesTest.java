/*
 * Checks the rules, branches and error paths that the second-step jobs rest on. These are OK
 * validation in the default-value dialog, the 80-character cap on the grid's rule text, fixed
 * values of assistant data, cancelling an uncheck, and which operation buttons show for each
 * status and selection. Most tests start from Wizard.grid(); okOn writes a row's stored JSON
 * directly so the dialog opens on exactly those rows.
 */
package kd.hrmp.lcs.formplugin.web.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules, branches and error paths that the jobs rest on. */
class CostStruRulesTest {

    /** Opens the default-value dialog of grid row 0 on the rows given as the stored JSON, and presses OK. */
    private static String okOn(String rowsJson) {
        Wizard wizard = Wizard.grid();
        wizard.run("set isselected 0 true");
        // Writing defaultvalruleentval directly makes the dialog open on exactly these rows.
        wizard.view().getModel().setValue("defaultvalruleentval", rowsJson, 0);
        return wizard.run("op donothing_edit 0", "click btnok");
    }

    @Test
    void okChecksEachRowAndNamesItsNumber() {
        // Rows are numbered from 1 in tips; row 2 has source 1 but no field, so it is named.
        assertTrue(okOn("[{\"valuesource\":\"1\",\"objectproperties\":\"name\",\"defaultvalruleentval\":\"x\"},{\"valuesource\":\"1\"}]")
                .contains("tip: 请填写第2行“字段”。"));
        // Source 0 without a fixed value asks for the fixed value.
        assertTrue(okOn("[{\"valuesource\":\"0\"}]").contains("tip: 请填写第1行“固定值”。"));
        // A row holding both a fixed value and a field is refused.
        assertTrue(okOn("[{\"valuesource\":\"0\",\"fixedvalue\":\"Plant\",\"objectproperties\":\"name\"}]")
                .contains("tip: 第1行“固定值”和“字段”不能同时存在。"));
        String out = okOn("[{\"valuesource\":\"0\",\"fixedvalue\":\"Plant\",\"defaultvalruleentval\":\"x\"},{\"valuesource\":\"1\",\"objectproperties\":\"name\"}]");
        // Row 2 has no defaultvalruleentval, so OK asks for its scope.
        assertTrue(out.contains("tip: 请填写第2行“适用范围”。"), out);
        // A failed check keeps the dialog open.
        assertFalse(out.contains("closed"), out);
    }

    @Test
    void filterTextIsCappedAt80WhileTheDescriptionKeepsAll() {
        Wizard wizard = Wizard.grid();
        wizard.run("set isselected 0 true", "click adaptationruleent 0", "filter name = Alexandra-Catherine",
                "filter name = Bartholomew-Montgomery", "filter name = Christopher-Maximilian", "op donothing_confirm");
        String full = "Name = Alexandra-Catherine AND Name = Bartholomew-Montgomery AND Name = Christopher-Maximilian";
        // Three conditions joined with AND run past 80 characters; the grid cell keeps the first
        // 80.
        assertEquals(full.substring(0, 80), wizard.row("costbizobjentry", 0).getString("adaptationruleent"));
        // The cache keeps the full description.
        assertEquals(full, wizard.cached(2001, 1001).get("adaptationruleent"));
    }

    @Test
    void fixedValueOfAssistantDataLooksUpItsGroupAndShowsTheNumber() {
        Wizard wizard = Wizard.grid();
        wizard.run("set isselected 1 true", "op donothing_edit 1", "addrow entryentity", "set valuesource 0 0");
        String out = wizard.run("click fixedvalue 0", "print");
        // Dimension 2002's picker lists bos_assistantdata_detail records.
        assertTrue(out.endsWith("list of bos_assistantdata_detail:\n  4001 CC01 Production\n  4002 CC02 Sales\n"), out);
        wizard.run("pick 4002");
        // For assistant data, the number (CC02) is shown rather than the name.
        assertEquals("CC02", wizard.row("entryentity", 0).getString("fixedvalue"));
    }

    @Test
    void cancellingAnUncheckChecksTheRowAgain() {
        Wizard wizard = Wizard.grid();
        wizard.run("set isselected 0 true", "set isselected 0 false", "answer cancel");
        // Cancelling the prompt checks the row again.
        assertTrue(wizard.row("costbizobjentry", 0).getBoolean("isselected"));
        assertEquals(true, wizard.cached(2001, 1001).get("isselected"));
        // The row is unlocked again, so the filter dialog opens.
        assertTrue(wizard.run("click adaptationruleent 0").contains("opened lcs_filtercondition"));
    }

    @Test
    void operationButtonsFollowStatusAndSelection() {
        Wizard wizard = Wizard.grid();
        String grid = wizard.page("lcs_coststrusecondpageent");
        // An unchecked row hides edit.
        assertTrue(wizard.run("op donothing_edit 1").contains("refused: donothing_edit is hidden in row 1"));
        // A checked row on an editable bill hides view.
        assertTrue(wizard.run("set isselected 0 true", "op donothing_view 0").contains("refused: donothing_view is hidden in row 0"));
        wizard.run("switch " + wizard.page("lcs_coststru"), "set status B", "switch " + grid);
        // With status B, edit is hidden even on a checked row.
        assertTrue(wizard.run("op donothing_edit 0").contains("refused: donothing_edit is hidden in row 0"));
        // View opens the dialog in VIEW status.
        assertTrue(wizard.run("op donothing_view 0", "print").contains(" status VIEW\n"));
        // OK is refused in view mode.
        assertTrue(wizard.run("click btnok").contains("refused: "));
    }
}
