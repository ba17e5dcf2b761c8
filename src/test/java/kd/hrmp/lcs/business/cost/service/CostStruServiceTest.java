/*
 * Tests CostStruService directly against a bill built through the console, with no wizard pages in
 * between. The tests cover seeding the dimension cache, reading back which dimensions each cost
 * business object has checked, the name prefixes, the configured filter columns and the shown text
 * of an adaptation rule. The seeding and selection tests read the dimension cache from HRAppCache
 * under the bill's page id, which is where initNewDataToCache writes it and
 * getSelectDimensionIndexMap reads it.
 */
package kd.hrmp.lcs.business.cost.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.flex.FlexBDValueCondition;
import kd.hr.hbp.common.cache.HRAppCache;
import standin.Console;
import standin.FormView;

/** The rules of CostStruService that the second step's jobs rest on. */
class CostStruServiceTest {

    /**
     * CostStruService has no instance state, so one instance serves every test.
     */
    private final CostStruService service = new CostStruService();

    /** A cost structure bill whose dimension entry holds 2001 and 2002. */
    private static FormView bill() {
        // The console's output is thrown away here; only the view it leaves current matters.
        Console console = new Console(new PrintStream(new ByteArrayOutputStream()));
        for (String line : new String[]{"open lcs_coststru", "addrow dimensionentry", "set costdimension 0 2001",
                "addrow dimensionentry", "set costdimension 1 2002"}) {
            console.execute(line);
        }
        // Only one form is opened, so the current view is the lcs_coststru bill.
        return console.getRuntime().current();
    }

    @Test
    void seedKeysThePickedDimensionsWithOneUnselectedEntryPerEnabledObject() {
        FormView bill = bill();
        JSONObject cache = new JSONObject();
        // Only the first row's entry id is passed, so the 2002 row fails the dimensionIds check
        // and is not seeded.
        service.initNewDataToCache(cache, bill, List.of(bill.getModel().getEntryEntity("dimensionentry").get(0).getString("id")));
        assertEquals(Set.of("2001"), cache.keySet());
        List<Map<String, Object>> entries = (List<Map<String, Object>>) cache.get("2001");
        // Each seeded dimension gets one map per enabled cost business object, in query order,
        // expected here as 1001 then 1002.
        assertEquals(List.of(1001L, 1002L), entries.stream().map(entry -> entry.get("costbizid")).collect(Collectors.toList()));
        assertEquals(Boolean.FALSE, entries.get(1).get("isselected"));
        assertEquals("", entries.get(1).get("defaultvalruleentval"));
        // The same JSONObject is also put into the bill page's app cache under "dimensionCache",
        // so the cache holds the same single key.
        assertEquals(Set.of("2001"), HRAppCache.get(bill.getPageId()).get("dimensionCache", JSONObject.class).keySet());
    }

    @Test
    void seedSkipsARowWithoutADimension() {
        FormView bill = bill();
        // The added row has no costdimension, so getString("costdimension.id") returns null and
        // the row is skipped even though its id is in rowIds.
        bill.addRow("dimensionentry");
        List<String> rowIds = bill.getModel().getEntryEntity("dimensionentry").stream().map(row -> row.getString("id")).collect(Collectors.toList());
        service.initNewDataToCache(new JSONObject(), bill, rowIds);
        assertEquals(Set.of("2001", "2002"), HRAppCache.get(bill.getPageId()).get("dimensionCache", JSONObject.class).keySet());
    }

    @Test
    void selectedMapHoldsTheCheckedDimensionsOfEachObject() {
        FormView bill = bill();
        // With nothing cached, the lookup returns an empty map rather than null.
        assertTrue(service.getSelectDimensionIndexMap(bill).isEmpty());
        // costbizid is an Integer here, but the service keys by String.valueOf, so it still reads
        // back as "1001"; a boxed true passes the Boolean.TRUE.equals check.
        HRAppCache.get(bill.getPageId()).put("dimensionCache", Map.of(
                "2001", List.of(Map.of("costbizid", 1001, "isselected", true), Map.of("costbizid", 1002, "isselected", false)),
                "2002", List.of(Map.of("costbizid", 1001, "isselected", true))));
        Map<String, List<String>> selected = service.getSelectDimensionIndexMap(bill);
        // Compared as a set because the dimension order follows the cache's iteration order, which
        // Map.of does not fix.
        assertEquals(Set.of("2001", "2002"), Set.copyOf(selected.get("1001")));
        // 1002 is never checked and computeIfAbsent runs only for selected entries, so 1002 gets
        // no key at all.
        assertNull(selected.get("1002"));
    }

    @Test
    void prefixesAndFilterColumnsComeFromTheEnabledObjectsAndTheConfig() {
        // Keys are entity object numbers, and each value is the object's name followed by a dot.
        assertEquals(Map.of("sample_salaryfile", "Salary file.", "sample_employee", "Employee."), service.getCostBizPreFixMap());
        assertEquals(List.of("name", "position.id"), service.getFilterColumnsByEntityNumber("sample_salaryfile").stream()
                .map(column -> column.get("fieldName")).collect(Collectors.toList()));
        // An entity with no config record, or no scope rows, yields an empty list.
        assertTrue(service.getFilterColumnsByEntityNumber("sample_project").isEmpty());
    }

    @Test
    void adaptationRuleShowsTheConditionsDescription() {
        FlexBDValueCondition condition = new FlexBDValueCondition();
        condition.setDescription(new LocaleString("Name = Alice"));
        condition.setFilterCondition(new FilterCondition());
        // The condition round-trips through SerializationUtils, and the service returns its
        // description's toString, which is the LocaleString text.
        assertEquals("Name = Alice", service.getShowAdaptationRule(SerializationUtils.toJsonString(condition)));
        // Both "null" and "" return "" before any deserializing is attempted.
        assertEquals("", service.getShowAdaptationRule("null"));
        assertEquals("", service.getShowAdaptationRule(""));
    }
}
