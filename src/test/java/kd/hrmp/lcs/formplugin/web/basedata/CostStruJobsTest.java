/*
 * Runs each job of the cost structure wizard's second step through the console, the way a user at
 * the screen would. The jobs cover the object tabs, the per-dimension grid, checking and
 * unchecking rows, the adaptation-rule filter dialog and the default-value dialog. Every test
 * starts from Wizard.bill() or Wizard.grid(), which open a bill with dimensions 2001 and 2002 and
 * show the second step. Each test then checks printed output, grid rows, or the dimension cache
 * read through Wizard.cached under the bill's page id.
 */
package kd.hrmp.lcs.formplugin.web.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hr.hbp.common.cache.HRPageCache;

/** One test a job of the second step, run from the console as its users run it. */
class CostStruJobsTest {

    /**
     * Form id of the filter-condition dialog, passed to Wizard.page to find its page id.
     */
    private static final String FILTER = "lcs_filtercondition";

    /**
     * Form id of the default-value dialog.
     */
    private static final String DEF_VALUE = "lcs_coststrudefvalue";

    @Test
    void job1ObjectTabsOpenTheGridInTheFirstPage() {
        Wizard wizard = Wizard.bill();
        String out = wizard.run("switch " + wizard.page("lcs_coststrusecondpage"), "print");
        // The first tab is current, and its grid sits in createflexpanel_1; tab N pairs with
        // createflexpanel_N, as job 2 shows for N = 2.
        assertTrue(out.contains("tab tabap current tabpageap_1: tabpageap_1 \"Salary file\", tabpageap_2 \"Employee\"\n"), out);
        assertTrue(out.contains("container createflexpanel_1 holds " + wizard.page("lcs_coststrusecondpageent")), out);
    }

    @Test
    void job2SwitchingTabsKeepsTheIndexAndOpensThatObjectsGrid() {
        Wizard wizard = Wizard.grid();
        // Checks row 0 for the first object, Salary file, then returns to the tab page.
        wizard.run("set isselected 0 true", "switch " + wizard.page("lcs_coststrusecondpage"));
        String out = wizard.run("tab tabpageap_2", "print");
        // A tab caption gains the count of checked dimensions in parentheses: one check gives
        // "Salary file(1)", while an object with none shows only its name.
        assertTrue(out.contains("tabpageap_1 \"Salary file(1)\", tabpageap_2 \"Employee\""), out);
        assertTrue(out.contains("container createflexpanel_2 holds " + wizard.page("lcs_coststrusecondpageent")), out);
        // The selected tab index is kept as the text "2" in the tab page's parent page cache,
        // under tabselectedindex.
        assertEquals("2", new HRPageCache(wizard.view().getParentView()).get("tabselectedindex", String.class));
        wizard.run("switch " + wizard.page("lcs_coststrusecondpageent"));
        // The grid now shows Employee's entries, where nothing was checked, so row 0 reads false.
        assertFalse(wizard.row("costbizobjentry", 0).getBoolean("isselected"));
        out = wizard.run("switch " + wizard.page("lcs_coststru"), "show lcs_coststrusecondpage secondpageflex");
        // Showing the second step again from the bill embeds the grid in createflexpanel_2, so the
        // stored index outlives the re-show.
        assertTrue(out.contains("as " + wizard.page("lcs_coststrusecondpageent") + " in createflexpanel_2 of " + wizard.page("lcs_coststrusecondpage")), out);
    }

    @Test
    void job3FillSeedsTheCacheAndLocksByStatusAndPage() {
        Wizard wizard = Wizard.grid();
        String out = wizard.run("print");
        // A fresh bill leaves the grid enabled.
        assertTrue(out.contains("grid costbizobjentry enabled"), out);
        // An unchecked row locks both rule fields; the dimension is printed as name#id.
        assertTrue(out.contains("[1] costdimension=Cost center type#2002, isselected=false, adaptationruleent=, adaptationruleentval=, "
                + "defaultvalruleent=, defaultvalruleentval= | locked: adaptationruleent,defaultvalruleent\n"), out);
        // Seeding writes an unchecked entry for every pair, including 2002 with 1002.
        assertEquals(false, wizard.cached(2002, 1002).get("isselected"));
        // With curpage set to 3 before the step is shown, the grid comes up disabled.
        assertTrue(Wizard.grid("set curpage 3").run("print").contains("grid costbizobjentry disabled"));
        Wizard later = new Wizard();
        later.run("open lcs_coststru", "addrow dimensionentry", "set costdimension 0 2002", "show lcs_coststrusecondpage secondpageflex");
        // The second show happens after more rows are added, with row 1 left empty and 2001 in row
        // 2, so the step must seed 2001 on the re-show.
        later.run("switch " + later.page("lcs_coststru"), "addrow dimensionentry", "addrow dimensionentry", "set costdimension 2 2001",
                "show lcs_coststrusecondpage secondpageflex");
        out = later.run("switch " + later.page("lcs_coststrusecondpageent"), "set isselected 2 true", "print");
        // Dimension 2001 appears as grid row 2, its row in the bill, and checking it works.
        assertTrue(out.contains("[2] costdimension=Admin org#2001, isselected=true"), out);
        assertEquals(true, later.cached(2001, 1001).get("isselected"));
    }

    @Test
    void job4CheckingARowUnlocksItAndCachesIt() {
        Wizard wizard = Wizard.grid();
        String out = wizard.run("set isselected 0 true", "print");
        // A checked row loses its locks and shows only the edit button.
        assertTrue(out.contains("defaultvalruleentval= | buttons: donothing_edit\n"), out);
        assertEquals(true, wizard.cached(2001, 1001).get("isselected"));
        // Checking one object's row leaves the other object's entry for the same dimension
        // unchecked.
        assertEquals(false, wizard.cached(2001, 1002).get("isselected"));
    }

    @Test
    void job5UncheckingAndOkClearsTheRules() {
        Wizard wizard = Wizard.grid();
        // A rule is confirmed first, so that unchecking has something to clear.
        wizard.run("set isselected 0 true", "click adaptationruleent 0", "filter name = Alice", "op donothing_confirm");
        String out = wizard.run("set isselected 0 false");
        // The prompt warns that unchecking clears the default value rule and asks whether to
        // continue.
        assertTrue(out.contains("confirm: 取消勾选将清空默认取值规则，是否继续？"), out);
        // While the prompt is still open, the row is already locked and a click on its rule is
        // refused.
        assertTrue(wizard.run("click adaptationruleent 0").contains("refused: adaptationruleent is locked in row 0"));
        wizard.run("answer ok");
        assertEquals("", wizard.row("costbizobjentry", 0).getString("adaptationruleentval"));
        assertEquals(false, wizard.cached(2001, 1001).get("isselected"));
        // OK clears the rule in both the grid row and the cache.
        assertEquals("", wizard.cached(2001, 1001).get("adaptationruleent"));
    }

    @Test
    void job6AdaptationRuleShowsCachesAndChecksTheRow() {
        Wizard wizard = Wizard.grid();
        wizard.run("set isselected 0 true", "click adaptationruleent 0", "filter name = Alice", "op donothing_confirm");
        // The rule's text goes into the row, and the row stays checked.
        assertEquals("Name = Alice", wizard.row("costbizobjentry", 0).getString("adaptationruleent"));
        assertTrue(wizard.row("costbizobjentry", 0).getBoolean("isselected"));
        assertEquals("Name = Alice", wizard.cached(2001, 1001).get("adaptationruleent"));
        // The cache keeps the serialized condition, which holds the filter value.
        assertTrue(String.valueOf(wizard.cached(2001, 1001).get("adaptationruleentval")).contains("\"value\":\"Alice\""));
    }

    @Test
    void job7DefaultValueRowsAreStoredAndCached() {
        Wizard wizard = Wizard.grid();
        // Row 1 is dimension 2002, whose fixed values are assistant data.
        wizard.run("set isselected 1 true", "op donothing_edit 1");
        assertTrue(wizard.run("print").contains("form " + DEF_VALUE + " page " + wizard.page(DEF_VALUE) + " parent "), "opened editable");
        wizard.run("addrow entryentity", "set valuesource 0 0", "click fixedvalue 0", "pick 4001", "click btnok");
        // The grid cell shows "..." while the rows themselves go into defaultvalruleentval.
        assertEquals("...", wizard.row("costbizobjentry", 1).getString("defaultvalruleent"));
        assertTrue(wizard.row("costbizobjentry", 1).getString("defaultvalruleentval").contains("\"fixedvalueval\":\"4001\""));
        // The row's JSON keeps the picked id 4001 as fixedvalueval, and the cached copy holds its
        // number CC01 as fixedvalue.
        assertTrue(String.valueOf(wizard.cached(2002, 1001).get("defaultvalruleentval")).contains("\"fixedvalue\":\"CC01\""));
    }

    @Test
    void job8RefreshFollowsTheBill() {
        Wizard wizard = Wizard.grid();
        String grid = wizard.page("lcs_coststrusecondpageent");
        // The bill's status is changed to C behind the grid, and nothing reacts until refresh.
        wizard.run("set isselected 0 true", "switch " + wizard.page("lcs_coststru"), "set status C", "switch " + grid);
        String out = wizard.run("op donothing_refresh", "print");
        assertTrue(out.contains("grid costbizobjentry disabled"), out);
        // After the refresh the grid is disabled, and a checked row offers view instead of edit.
        assertTrue(out.contains("| buttons: donothing_view\n"), out);
    }

    @Test
    void job9DialogOpensWithThePassedRowsTheConfiguredFieldsAndScopeGrid() {
        Wizard wizard = Wizard.grid();
        // Stores one fixed-value row, then reopens the dialog to see it again.
        wizard.run("set isselected 0 true", "op donothing_edit 0", "addrow entryentity", "set valuesource 0 0", "click fixedvalue 0",
                "pick 3001", "click btnok");
        String out = wizard.run("op donothing_edit 0", "print");
        // The reopened dialog shows the stored row, and value source 0 locks objectproperties.
        assertTrue(out.contains("[0] valuesource=0, objectproperties=, fixedvalue=Head office, fixedvalueval=3001, defaultvalruleent=, "
                + "defaultvalruleentval= | locked: objectproperties\n"), out);
        // The field options pair keys with captions, several prefixed with "Salary file." as
        // getCostBizPreFixMap builds.
        assertTrue(out.contains("combo objectproperties: empposorgrel.company.id=薪资档案.关联任职.所属公司, name=Salary file.Name, "
                + "id=Salary file, position=Salary file.Position, fk_lcs_grade=Grade, empentrel.enterprise.id=薪资档案.计薪人员雇佣信息.用人单位, "
                + "empposorgrel.job.id=薪资档案.关联任职.职位\n"), out);
        // The filter grid's columns are the scope fields configured for sample_salaryfile.
        assertTrue(out.contains("filter filtergridap entity sample_salaryfile columns [name=Name, position.id=Position]"), out);
    }

    @Test
    void job10ValueSourceClearsTheOtherKindAndLocksFollow() {
        Wizard wizard = Wizard.grid();
        wizard.run("set isselected 0 true", "op donothing_edit 0");
        // A new row starts with fixedvalue locked.
        assertTrue(wizard.run("addrow entryentity", "print").contains("| locked: fixedvalue\n"));
        String out = wizard.run("set objectproperties 0 name", "set valuesource 0 0", "print");
        // Switching the source to 0 clears the field already chosen and locks objectproperties.
        assertTrue(out.contains("[0] valuesource=0, objectproperties=, fixedvalue=, fixedvalueval=, defaultvalruleent=, "
                + "defaultvalruleentval= | locked: objectproperties\n"), out);
    }

    @Test
    void job11ScopeTextAndJsonGoIntoTheRowAndClearTogether() {
        Wizard wizard = Wizard.grid();
        wizard.run("set isselected 0 true", "op donothing_edit 0", "addrow entryentity", "click defaultvalruleent 0",
                "filter name = Bob", "op donothing_confirm");
        assertEquals("Name = Bob", wizard.row("entryentity", 0).getString("defaultvalruleent"));
        assertTrue(wizard.row("entryentity", 0).getString("defaultvalruleentval").contains("\"value\":\"Bob\""));
        wizard.run("set defaultvalruleent 0");
        // Clearing the text also clears the JSON, so the two never disagree.
        assertEquals("", wizard.row("entryentity", 0).getString("defaultvalruleentval"));
    }

    @Test
    void job12FixedValueLooksUpCurrentAuditedEnabledBaseData() {
        Wizard wizard = Wizard.grid();
        wizard.run("set isselected 0 true", "op donothing_edit 0", "addrow entryentity", "set valuesource 0 0");
        String out = wizard.run("click fixedvalue 0", "print");
        // The picker lists only 3001 and 3005 of sample_adminorg.
        assertTrue(out.contains("list of sample_adminorg:\n  3001 ORG01 Head office\n  3005 ORG04 Plant\n"), out);
        wizard.run("pick 3005");
        assertEquals("Plant", wizard.row("entryentity", 0).getString("fixedvalue"));
        // Picking fills both the shown name and the id.
        assertEquals("3005", wizard.row("entryentity", 0).getString("fixedvalueval"));
    }

    @Test
    void job13ClosingWithoutOkReturnsNothing() {
        Wizard wizard = Wizard.grid();
        // Opens the default-value dialog from the grid cell and edits it, but never presses OK.
        wizard.run("set isselected 0 true", "click defaultvalruleent 0", "addrow entryentity", "set objectproperties 0 name");
        assertTrue(wizard.run("close").contains("closed " + wizard.page(DEF_VALUE) + "\n"));
        // Closing returns nothing, so the row keeps its empty rules.
        assertEquals("", wizard.row("costbizobjentry", 0).getString("defaultvalruleentval"));
    }

    @Test
    void job14FilterEditorIsBoundToTheObjectsEntity() {
        Wizard wizard = Wizard.grid();
        // Moves to the Employee tab, so the grid is for sample_employee.
        wizard.run("switch " + wizard.page("lcs_coststrusecondpage"), "tab tabpageap_2");
        wizard.run("switch " + wizard.page("lcs_coststrusecondpageent"));
        String out = wizard.run("set isselected 0 true", "click adaptationruleent 0", "print");
        // The filter dialog opens on Employee's entity and configured columns, with an empty
        // condition.
        assertTrue(out.contains("filter filtergridap entity sample_employee columns [number=Number] condition: \n"), out);
    }

    @Test
    void job15ASavedConditionShowsAgain() {
        Wizard wizard = Wizard.grid();
        wizard.run("set isselected 0 true", "click adaptationruleent 0", "filter name = Alice", "op donothing_confirm");
        // Reopening the filter shows the condition saved before.
        assertTrue(wizard.run("click adaptationruleent 0", "print").contains("condition: name = Alice\n"));
    }

    @Test
    void job16ConfirmReturnsTextAndConditionAndCloses() {
        Wizard wizard = Wizard.grid();
        wizard.run("set isselected 0 true", "click adaptationruleent 0", "filter position.id = 9");
        wizard.run("op donothing_cancel");
        // After donothing_cancel, the filter dialog is still the current view.
        assertEquals(wizard.page(FILTER), wizard.view().getPageId());
        String out = wizard.run("op donothing_confirm");
        // Confirm closes the dialog and returns the display text together with the serialized
        // condition.
        assertTrue(out.contains("closed " + wizard.page(FILTER) + ", returned {\"conditionDisplay\":\"Position = 9\",\"conditionVal\":\"{"), out);
        assertEquals(wizard.page("lcs_coststrusecondpageent"), wizard.view().getPageId());
        // Control is back on the grid, which carries no return data of its own.
        assertNull(wizard.view().getReturnData());
    }
}
