/*
 * Builds and edits the second-step grid that shows, for each cost dimension chosen on the
 * grandparent form, whether the currently selected cost business object uses it and with which
 * adaptation and default-value rules. The data lives in a JSON map under "dimensionCache" in the
 * grandparent page's app cache, keyed by cost dimension id. afterCreateNewData reads that map, or
 * lets CostStruService seed it, and fills the grid rows from it. Each later edit in the grid, a
 * confirm dialog or a child dialog's return sets model values, and propertyChanged writes each
 * change back into the cached map. The grid's enabled state and operation-column buttons follow
 * the grandparent's status and current page.
 */
package kd.hrmp.lcs.formplugin.web.basedata;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.lcs.business.cost.service.CostStruService;

/**
 * 成本结构维表结果
 *
 */
public class CostStruSecondEntryPlugin extends HRDataBaseEdit implements RowClickEventListener {

    /**
     * Logger used only to trace the cost business object id looked up before opening the
     * default-value form.
     */
    private static final Log LOG = LogFactory.getLog(CostStruSecondEntryPlugin.class);

    /**
     * Key of the grid control and of its entry entity; both the view and the model use it.
     */
    private static final String KEY_COST_BIZ_OBJ_ENTRY = "costbizobjentry";

    /**
     * Callback id of the confirm shown when a row is unchecked; confirmCallBack matches on it.
     */
    private static final String CANCEL_SELECTED_CONFIRM_CALL_BACK = "cancelselected_confirmcallback";

    /**
     * Close-callback action id of the default-value dialog, routed by closedCallBack to
     * setDefaultRuleVal.
     */
    private static final String COST_STRU_DEF_VALUE_BACK = "coststrudefvalueback";

    /**
     * Operation key that only refreshes the grid's enabled state and operation column.
     */
    private static final String DO_NOTHING_REFRESH = "donothing_refresh";

    /**
     * Key of the grid's operation column, compared case-insensitively in the package-data
     * listener.
     */
    private static final String OPERATIONCOLUMNAP = "operationcolumnap";


    /**
     * 初始化界面
     */
    @Override
    public void initialize() {
        super.initialize();
        // Registers the package-data listener early so the operation buttons are filtered on the
        // first render.
        setOperationColumnVisible();

    }

    /**
     * 注册事件监听
     *
     * @param e EventObject
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Click listeners go on both rule fields, and the grid also reports row clicks, because
        // this class is the RowClickEventListener.
        this.addClickListeners("adaptationruleent");
        this.addClickListeners("defaultvalruleent");

        EntryGrid costBizObjEntry = this.getControl(KEY_COST_BIZ_OBJ_ENTRY);
        costBizObjEntry.addRowClickListener(this);
    }

    /**
     * 新建完数据事件
     *
     * @param e EventObject
     */
    @Override
    public void afterCreateNewData(EventObject e) {


        CostStruService costStruService = new CostStruService();
        // All state comes from the grandparent form, so with no grandparent the grid stays empty.
        IFormView grandParentView = costStruService.getGrandParentView(this.getView());
        if (null == grandParentView) {
            return;
        }

        DynamicObjectCollection dimensionEntry = grandParentView.getModel().getEntryEntity("dimensionentry");
        if (null == dimensionEntry || dimensionEntry.isEmpty()) {
            return;
        }

        // The setter's column order must match the argument order of vs.addRow in
        // fillCostBizObjEntryData.
        TableValueSetter vs = tableValueSetterAddField();
        // 获取当前缓存数据
        JSONObject dimensionRefBizObjCacheInfo = getCacheData();
        List<String> dimensionIds = new ArrayList<>(10);
        for (DynamicObject dimensionObj : dimensionEntry) {
            // The ids of the dimension entry rows whose dimension is not cached yet are collected
            // to seed it, as on a first visit or for a dimension added after the cache was filled.
            if (!dimensionRefBizObjCacheInfo.containsKey(dimensionObj.getString("costdimension.id"))) {
                dimensionIds.add(dimensionObj.getString("id"));
            }
        }

        // Those rows' selections are built from the first step's dimensions before the rows are
        // filled; the cached ones are kept.
        if (!dimensionIds.isEmpty()) {
            // 根据第一步选择的维度初始化缓存数据
            costStruService.initNewDataToCache(dimensionRefBizObjCacheInfo, grandParentView, dimensionIds);
        }
        // 获取当前选中页签对应的成本业务对象id
        Long currentSelectCostBizObjId = getSelectCostBizObjId(grandParentView);

        // Adds one row per dimension, in the grandparent's dimensionentry order;
        // getCurrentSelectedDimensionId later depends on this order to map a grid row back to its
        // dimension.
        fillCostBizObjEntryData(dimensionEntry, vs, dimensionRefBizObjCacheInfo, currentSelectCostBizObjId);

        // Rows are created inside beginInit/endInit, so filling them does not fire propertyChanged
        // or write back to the cache.
        initNewEntryRow(vs);

        // 将当前页面id记录到祖父页面的缓存中
        IHRAppCache appCache = HRAppCache.get(getView().getParentView().getParentView().getPageId());
        // Stores this page's id in the grandparent's app cache under "costbizpageid", which lets
        // other pages reach this grid.
        appCache.put("costbizpageid", getView().getPageId());
        // 设置页面状态
        setCostBizObjEntryEnable(grandParentView);
    }


    /**
     * 属性变化事件
     *
     * @param e 属性变化事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first change in the set is read, so the logic assumes one row changes per
        // event.
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        int rowIndex = changeData[0].getRowIndex();
        switch (propName) {

            // Unchecking opens a confirm and locks the row's rule fields; checking unlocks them.
            // In both cases the cache is updated at once, and the grid is redrawn so the operation
            // column re-renders for the new flag.
            case "isselected":
                // 设置当前行是否能编辑
                clickIsSelectOperation(rowIndex, newValue);
                // 设置操作列的可见性
                setOperationColumnVisible();
                // 保存缓存
                saveCostBizObjEntryValToCache(propName, newValue);
                // The redraw can drop the focused row, so the changed row is set as current again;
                // the confirm callback and later edits read the current row.
                getView().updateView(KEY_COST_BIZ_OBJ_ENTRY);
                // 重新设置当前行
                getModel().setEntryCurrentRowIndex(KEY_COST_BIZ_OBJ_ENTRY, rowIndex);

                break;
            // Any change to a rule's display or value field is saved to the cache entry of the
            // current dimension and cost business object.
            case "adaptationruleentval":
            case "defaultvalruleent":
            case "defaultvalruleentval":
            case "adaptationruleent":
                saveCostBizObjEntryValToCache(propName, newValue);
                break;
            default:
                break;
        }
    }

    /**
     * 操作之后事件
     *
     * @param args 操作事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // The refresh re-applies the enabled state from the grandparent's status and page, then
        // redraws the grid so the operation column is filtered again.
        if (DO_NOTHING_REFRESH.equals(operateKey)) {

            CostStruService costStruService = new CostStruService();
            IFormView grandParentView = costStruService.getGrandParentView(this.getView());
            if (null == grandParentView) {
                return;
            }
            // 设置分录是否可编辑
            setCostBizObjEntryEnable(grandParentView);
            setOperationColumnVisible();
            getView().updateView(KEY_COST_BIZ_OBJ_ENTRY);
        } else if ("donothing_edit".equals(operateKey)) {
            // Both operation-column buttons open the same default-value dialog, editable for edit
            // and read-only for view.
            openDefaultValueForm(OperationStatus.EDIT);
        } else if ("donothing_view".equals(operateKey)) {
            openDefaultValueForm(OperationStatus.VIEW);
        }
    }

    /**
     * 点击事件
     *
     * @param evt 点击事件
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The rule cells registered in registerListener: the adaptation rule opens the filter
        // editor, the default-value rule the default-value dialog.
        String key = ((Control) evt.getSource()).getKey();
        if ("adaptationruleent".equals(key)) {
            openAdaptationRuleFilterCondition();
        } else if ("defaultvalruleent".equals(key)) {
            openDefaultValueForm(OperationStatus.EDIT);
        }
    }

    /**
     * 确认弹框点击事件的回调处理方法
     *
     * @param messageBoxClosedEvent :弹框点击事件
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (CANCEL_SELECTED_CONFIRM_CALL_BACK.equals(callBackId)) {
            // Works on the grid's current row, which propertyChanged set to the row that was
            // unchecked.
            int currentRowIndex = getModel().getEntryCurrentRowIndex(KEY_COST_BIZ_OBJ_ENTRY);
            if (MessageBoxResult.Cancel.equals(messageBoxClosedEvent.getResult())) {
                // Cancel puts the check back; that change fires propertyChanged again, which
                // unlocks the row and stores true in the cache.
                getModel().setValue("isselected", true, currentRowIndex);
            } else {
                // OK clears both rule pairs before the flag is reset, and the cache entry is then
                // set to false explicitly.
                getModel().setValue("adaptationruleent", null, currentRowIndex);
                getModel().setValue("adaptationruleentval", null, currentRowIndex);
                getModel().setValue("defaultvalruleent", null, currentRowIndex);
                getModel().setValue("defaultvalruleentval", null, currentRowIndex);
                getModel().setValue("isselected", false, currentRowIndex);
                // 更新缓存
                saveCostBizObjEntryValToCache("isselected", "false");
            }
        }
    }

    /**
     * 窗口关闭事件，
     *
     * @param evt 弹窗回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        switch (actionId) {
            // The "filterdesc" action returns the adaptation-rule condition; the default-value
            // dialog returns under COST_STRU_DEF_VALUE_BACK.
            case "filterdesc":
                setAdaptationRuleVal(evt);
                break;
            case COST_STRU_DEF_VALUE_BACK:
                setDefaultRuleVal(evt);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化维表数据
     *
     * @param vs 表格列赋值器
     */
    private void initNewEntryRow(TableValueSetter vs) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Between beginInit and endInit, the batch row creation fires no change events.
        model.beginInit();
        model.batchCreateNewEntryRow(KEY_COST_BIZ_OBJ_ENTRY, vs);
        model.endInit();
    }

    /**
     * 添加表格列字段
     *
     * @return 表格列赋值器
     */
    private TableValueSetter tableValueSetterAddField() {
        // Field order sets the column order for vs.addRow: dimension, flag, rule displays, then
        // rule values.
        TableValueSetter vs = new TableValueSetter();
        vs.addField("costdimension");
        vs.addField("isselected");
        vs.addField("adaptationruleent");
        vs.addField("defaultvalruleent");
        vs.addField("adaptationruleentval");
        vs.addField("defaultvalruleentval");
        return vs;
    }

    /**
     * 获取当前选中的维度id
     *
     * @return 当前维度id
     */
    private String getCurrentSelectedDimensionId() {
        // Reads the grandparent directly through two getParentView calls instead of
        // CostStruService.getGrandParentView.
        IFormView grandParentView = this.getView().getParentView().getParentView();
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl(KEY_COST_BIZ_OBJ_ENTRY);
        int[] entryGridSelectRows = entryGrid.getSelectRows();
        DynamicObjectCollection dimensionEntryList = grandParentView.getModel().getEntryEntity("dimensionentry");
        // With no grid row selected, "" is returned, and updateAllValue finds no cache key for it,
        // so nothing is saved.
        if (entryGridSelectRows.length == 0) {
            return "";
        }

        // The first selected grid row is used as an index into the grandparent's dimension entry;
        // this relies on both lists sharing row order.
        DynamicObject dynamicObject = dimensionEntryList.get(entryGridSelectRows[0]);
        return dynamicObject.getString("costdimension.id");
    }

    /**
     * 获取当前选中页签对应的成本业务对象Id
     *
     * @param grandParentView 第一步的祖父级页面
     * @return 当前选中的成本业务对象Id
     */
    private Long getSelectCostBizObjId(IFormView grandParentView) {
        HRPageCache grandParentPageCache = new HRPageCache(grandParentView);
        String tabSelectedIndex = grandParentPageCache.get("tabselectedindex", String.class);
        // A missing tab index falls back to "1", the first tab.
        if (tabSelectedIndex == null || tabSelectedIndex.isEmpty()) {
            tabSelectedIndex = "1";
        }
        Map<String, String> indexCostBizObjIdMap = grandParentPageCache.get("indexcostbizobjidmap", Map.class);
        // The map holds tab index to id as strings; for example, the index "2" mapped to "1001"
        // gives 1001L.
        return Long.valueOf(indexCostBizObjIdMap.get(tabSelectedIndex));
    }

    /**
     * 填充维表结果分段数据，基本数据来源缓存对象，
     *
     * @param dimensionEntry             第一步页面上维度分录
     * @param vs                         表格列赋值器
     * @param dimensionRefBizObjCacheInfo 第一步维度引用业务对象缓存信息
     * @param currentSelectCostBizObjId  当前选中的成本业务对象id
     */
    private void fillCostBizObjEntryData(DynamicObjectCollection dimensionEntry, TableValueSetter vs, JSONObject dimensionRefBizObjCacheInfo, Long currentSelectCostBizObjId) {
        // 如果缓存中的选中标志为true赋予true，如果适应规则不为空，则赋予条件描述，默认值规则视情况而定，为空赋予空，不为空赋予...
        int row = 0;
        for (DynamicObject dimensionDy : dimensionEntry) {
            // Defaults used when no cached entry matches the selected cost business object; the
            // row is then unchecked with empty rules.
            Object isSelected = "";
            String adaptationRuleEnt = "";
            String defaultValRuleEnt = "";
            String adaptationRuleEntVal = "";
            String defaultValRuleEntVal = "";
            // A null map ends the loop; a dimension with no cached list keeps the defaults, so each
            // row stays at its dimension's index.
            if (null == dimensionRefBizObjCacheInfo) {
                break;
            }
            long costDimensionId = dimensionDy.getLong("costdimension.id");
            // Each cached value is a list of maps, one per cost business object, holding
            // "costbizid", "isselected" and the rule fields.
            ArrayList costBizObjInfoList = (ArrayList) dimensionRefBizObjCacheInfo.get(String.valueOf(costDimensionId));
            if (costBizObjInfoList == null) {
                costBizObjInfoList = new ArrayList();
            }
            for (Object costBizObj : costBizObjInfoList) {
                if (costBizObj instanceof LinkedHashMap) {
                    LinkedHashMap costBizObjMap = (LinkedHashMap) costBizObj;
                    Object costBizIdObj = costBizObjMap.get("costbizid");
                    // Ids are compared as strings because the cached "costbizid" may deserialize
                    // as a number or as a string; for example, 1001 and "1001" both match 1001L.
                    if (costBizIdObj != null && String.valueOf(costBizIdObj).equals(String.valueOf(currentSelectCostBizObjId))) {
                        isSelected = costBizObjMap.get("isselected");
                        // 只有选中了，第二步的所有的可编辑的字段才能编辑
                        setEnableByIsSelect(isSelected, row);
                        adaptationRuleEnt = (String) costBizObjMap.get("adaptationruleent");
                        adaptationRuleEntVal = (String) costBizObjMap.get("adaptationruleentval");
                        defaultValRuleEntVal = (String) costBizObjMap.get("defaultvalruleentval");
                        // The default rule shows only "..." when a value exists; the full JSON
                        // stays in defaultvalruleentval.
                        defaultValRuleEnt = HRStringUtils.isEmpty(defaultValRuleEntVal) ? "" : "...";
                        break;
                    }
                }
            }
            vs.addRow(costDimensionId, isSelected, adaptationRuleEnt, defaultValRuleEnt, adaptationRuleEntVal, defaultValRuleEntVal);
            row++;
        }
    }

    /**
     * 根据是否选择，设置是否可编辑
     *
     * @param isSelected 是否选择
     * @param row        当前行
     */
    private void setEnableByIsSelect(Object isSelected, int row) {
        // The cached flag is cast straight to Boolean.
        Boolean isSelect = (Boolean) isSelected;
        this.getView().setEnable(isSelect, row, new String[]{"adaptationruleent", "defaultvalruleent"});
    }

    /**
     * 如果成本结构申请单的单据状态是已提交或者已审核，不可编辑
     *
     * @param grandParentView 第一步祖父页面
     */
    private void setCostBizObjEntryEnable(IFormView grandParentView) {
        String status = grandParentView.getModel().getDataEntity().getString("status");
        int curPage = grandParentView.getModel().getDataEntity().getInt("curpage");
        // 第三步，不可编辑
        if ("C".equals(status) || "B".equals(status) || curPage == 3) {
            this.getView().setEnable(false, new String[]{KEY_COST_BIZ_OBJ_ENTRY});
        } else {
            this.getView().setEnable(true, new String[]{KEY_COST_BIZ_OBJ_ENTRY});
        }
    }

    /**
     * 更新缓存中数据到页面缓存管理
     *
     * @param propName           字段名称
     * @param newValue           字段新值
     */
    private void saveCostBizObjEntryValToCache(String propName, Object newValue) {

        // Reads the map from the grandparent's app cache, changes it in memory, and stores it back
        // in updateAllValue.
        updateAllValue(propName, newValue, getCacheData());
    }

    /**
     * Writes one field change into the cache entry for the dimension of the selected grid row and
     * the cost business object of the selected tab.
     */
    private void updateAllValue(String propName, Object newValue, JSONObject dimensionRefBizObjCacheJSONObject) {
        // 成本结构维度Id
        String currentSelectedDimensionId = getCurrentSelectedDimensionId();

        Object bizObjObj = dimensionRefBizObjCacheJSONObject.get(currentSelectedDimensionId);
        // Stops early when that dimension has no cached list, for example when no row is selected.
        if (bizObjObj == null) {
            return;
        }
        CostStruService costStruService = new CostStruService();
        IFormView grandParentView = costStruService.getGrandParentView(this.getView());
        if (null == grandParentView) {
            return;
        }
        // 成本业务对象id
        Long currentSelectCostBizObjId = getSelectCostBizObjId(grandParentView);
        // The cached list is changed in place, then put back under its dimension key before the
        // whole map is saved.
        List<Map<String, Object>> bizObjObjList = (List<Map<String, Object>>) bizObjObj;

        updateJsonValue(propName, newValue, currentSelectCostBizObjId, bizObjObjList);
        // This step only touches the model: when the new value is null or its string form is
        // empty, it clears the paired display and value fields of the current row.
        cleanEmptyEntryValue(propName, newValue);

        IHRAppCache appCache = HRAppCache.get(getView().getParentView().getParentView().getPageId());
        dimensionRefBizObjCacheJSONObject.put(currentSelectedDimensionId, bizObjObjList);
        // The changes stay in memory until the full map is saved again under "dimensionCache"; the
        // next getCacheData reads this saved map.
        appCache.put("dimensionCache", dimensionRefBizObjCacheJSONObject);
    }

    private void updateJsonValue(String propName, Object newValue, Long currentSelectCostBizObjId, List<Map<String, Object>> bizObjObjList) {
        CostStruService costStruService = new CostStruService();
        for (Map<String, Object> map : bizObjObjList) {
            Object costBizIdObj = map.get("costbizid");
            // Ids are parsed from their string form, so numeric and string cache ids are handled
            // alike.
            long costBizObjId = Long.parseLong(String.valueOf(costBizIdObj));
            // The Long argument is unboxed for the comparison, so ids are compared by value.
            if (costBizObjId == currentSelectCostBizObjId) {
                // 如果是适应规则，则更新适应规则
                if ("adaptationruleent".equals(propName) || "adaptationruleentval".equals(propName)) {
                    // 如果修改的是条件值，需要转换成条件描述用于显示
                    Object showResult = "adaptationruleentval".equals(propName)
                            ? costStruService.getShowAdaptationRule(String.valueOf(newValue)) : newValue;
                    map.put("adaptationruleent", showResult);
                    map.put("adaptationruleentval", newValue);
                    // Setting any rule also marks the entry as selected, which matches the model,
                    // where the callbacks set isselected to true.
                    map.put("isselected", true);
                } else if ("defaultvalruleent".equals(propName) || "defaultvalruleentval".equals(propName)) {
                    map.put("defaultvalruleent", newValue);
                    // For the default rule, display and value both hold the raw new value.
                    map.put("defaultvalruleentval", newValue);
                    map.put("isselected", true);
                } else if ("isselected".equals(propName)) {
                    // The value goes through its string form so that both Boolean true and the
                    // string "false" from confirmCallBack parse correctly.
                    map.put("isselected", Boolean.valueOf(String.valueOf(newValue)));
                }

            }
        }
    }

    /**
     * 新值为空时，同时清空分录中对应的显示字段和值字段
     *
     * @param propName 属性名
     * @param newValue 更新后的新值
     */
    private void cleanEmptyEntryValue(String propName, Object newValue) {

        // A null new value counts as empty, as does an empty string form.
        String value = String.valueOf(newValue);
        if (null == newValue || value.isEmpty()) {
            int currentRowIndex = getModel().getEntryCurrentRowIndex(KEY_COST_BIZ_OBJ_ENTRY);
            if ("adaptationruleent".equals(propName) || "adaptationruleentval".equals(propName)) {
                getModel().setValue("adaptationruleent", "", currentRowIndex);
                getModel().setValue("adaptationruleentval", "", currentRowIndex);
            } else if ("defaultvalruleent".equals(propName) || "defaultvalruleentval".equals(propName)) {
                getModel().setValue("defaultvalruleent", "", currentRowIndex);
                getModel().setValue("defaultvalruleentval", "", currentRowIndex);
            }
        }
    }

    /**
     * 根据id查询业务对象下的实体标志
     *
     * @param id 业务对象id
     * @return 业务实体标志
     */
    private String getCostBizObjNumberById(Long id) {
        // Queries lcs_costbizobj by primary key and returns the number of the referenced entity
        // object, or "" when no row matches.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("lcs_costbizobj");
        QFilter idFilter = new QFilter("id", "=", id);
        DynamicObject costBizObjDy = serviceHelper.queryOne("id,entityobject", new QFilter[]{idFilter});
        String number = "";
        if (null != costBizObjDy) {
            number = costBizObjDy.getString("entityobject.number");
        }
        return number;
    }

    /**
     * 获取缓存数据
     *
     * @return 缓存json数据
     */
    private JSONObject getCacheData() {
        CostStruService costStruService = new CostStruService();
        IFormView grandParentView = costStruService.getGrandParentView(this.getView());
        if (null == grandParentView) {
            // With no grandparent, an empty map is returned; afterCreateNewData treats an empty
            // map as a prompt to seed the cache.
            return new JSONObject();
        }

        IHRAppCache appCache = HRAppCache.get(grandParentView.getPageId());
        JSONObject dimensionRefBizObjCacheJSONObject = appCache.get("dimensionCache", JSONObject.class);
        // A missing cache entry also gives a fresh empty map, which is not stored until
        // updateAllValue saves it.
        if (dimensionRefBizObjCacheJSONObject == null) {
            dimensionRefBizObjCacheJSONObject = new JSONObject();
        }
        return dimensionRefBizObjCacheJSONObject;
    }

    /**
     * 设置操作列可见性
     */
    private void setOperationColumnVisible() {
        EntryGrid entryGrid = this.getControl(KEY_COST_BIZ_OBJ_ENTRY);
        // A new listener is added on every call, and each one runs when a row's operation column
        // is packaged for display.
        entryGrid.addPackageDataListener(pkEvent -> {
            if (pkEvent.getSource() instanceof OperationColumn) {
                if (OPERATIONCOLUMNAP.equalsIgnoreCase(((OperationColumn) pkEvent.getSource()).getKey())) {
                    CostStruService costStruService = new CostStruService();
                    IFormView grandParentView = costStruService.getGrandParentView(this.getView());
                    if (null == grandParentView) {
                        return;
                    }
                    // The flag is read from the row being rendered, not from the cache.
                    boolean isSelected = pkEvent.getRowData().getBoolean("isselected");
                    List<OperationColItem> operationColItems = (List<OperationColItem>) pkEvent.getFormatValue();
                    for (OperationColItem operationColItem : operationColItems) {
                        if (isSelected) {
                            String status = grandParentView.getModel().getDataEntity().getString("status");
                            String operationKey = operationColItem.getOperationKey();
                            // On a selected row, statuses "B" and "C" hide the edit button and
                            // leave view; any other status hides view and leaves edit. On an
                            // unselected row, every button is hidden.
                            if ("B".equals(status) || "C".equals(status)) {
                                if ("donothing_edit".equals(operationKey)) {
                                    operationColItem.setVisible(false);
                                }
                            } else {
                                if ("donothing_view".equals(operationKey)) {
                                    operationColItem.setVisible(false);
                                }
                            }
                        } else {
                            operationColItem.setVisible(false);
                        }
                    }

                }
            }
        });

    }


    /**
     * 打开默认值规则设置界面
     *
     * @param status 界面状态
     */
    private void openDefaultValueForm(OperationStatus status) {

        // Passes the current row's stored default-rule JSON, so the dialog opens with the existing
        // rules.
        String filterJson = getFilterJsonByKey("defaultvalruleentval");
        String costBizObjNumber = getCostBizObjNumber();
        FormShowParameter parameters = new FormShowParameter();
        parameters.setFormId("lcs_coststrudefvalue");
        parameters.setShowTitle(false);
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setCustomParam("filterJson", filterJson);
        // The dialog also gets the entity number of the selected cost business object.
        parameters.setCustomParam("baseformNumber", costBizObjNumber);
        parameters.setStatus(status);
        // On close, closedCallBack routes the returned rule list to setDefaultRuleVal.
        parameters.setCloseCallBack(new CloseCallBack(this, COST_STRU_DEF_VALUE_BACK));
        this.getView().showForm(parameters);
    }


    /**
     * 打开适应规则过滤条件界面
     */
    private void openAdaptationRuleFilterCondition() {
        // Passes the current row's stored condition, so the editor shows it again; closedCallBack
        // routes the result to setAdaptationRuleVal.
        String filterJson = getFilterJsonByKey("adaptationruleentval");
        String costBizObjNumber = getCostBizObjNumber();
        FormShowParameter parameters = new FormShowParameter();
        parameters.setFormId("lcs_filtercondition");
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setCustomParam("filterJson", filterJson);
        parameters.setCustomParam("baseformNumber", costBizObjNumber);
        parameters.setCloseCallBack(new CloseCallBack(this, "filterdesc"));
        this.getView().showForm(parameters);
    }

    /**
     * 点击选择框操作
     *
     * @param rowIndex       当前焦点所在行下标
     * @param isSelectedObj 是否选中
     */
    private void clickIsSelectOperation(int rowIndex, Object isSelectedObj) {
        // The value is cast to Boolean, as the checkbox change supplies a Boolean.
        Boolean isSelected = (Boolean) isSelectedObj;
        if (!isSelected) {
            this.getView().setEnable(false, rowIndex, new String[]{"adaptationruleent", "defaultvalruleent"});
            // Unchecking does not clear anything yet; the rule fields are locked, and clearing
            // waits for confirmCallBack to get OK.
            this.getView().showConfirm(ResManager.loadKDString("取消勾选将清空默认取值规则，是否继续？", "CostStruSecondEntryPlugin_1", "hrmp-lcs-formplugin", new Object[0])
                    , MessageBoxOptions.OKCancel
                    , new ConfirmCallBackListener(CANCEL_SELECTED_CONFIRM_CALL_BACK));
        } else {
            this.getView().setEnable(true, rowIndex, new String[]{"adaptationruleent", "defaultvalruleent"});
        }
    }

    /**
     * 设置适应规则
     *
     * @param evt 弹窗关闭事件回调对象
     */
    private void setAdaptationRuleVal(ClosedCallBackEvent evt) {
        // A null return means the dialog closed without a result, so nothing changes.
        Map<String, String> paramMap = (Map<String, String>) evt.getReturnData();
        if (paramMap == null) {
            return;
        }
        String conditionDisplay = paramMap.get("conditionDisplay");
        int currentRowIndex = getModel().getEntryCurrentRowIndex(KEY_COST_BIZ_OBJ_ENTRY);
        // Each setValue fires propertyChanged: the value change makes updateJsonValue rebuild the
        // display text through CostStruService, and the checkbox change unlocks the row.
        getModel().setValue("adaptationruleent", conditionDisplay, currentRowIndex);
        getModel().setValue("adaptationruleentval", paramMap.get("conditionVal"), currentRowIndex);
        getModel().setValue("isselected", true, currentRowIndex);
    }

    /**
     * 设置默认值规则
     *
     * @param evt 弹窗关闭事件回调对象
     */
    private void setDefaultRuleVal(ClosedCallBackEvent evt) {
        // The dialog returns its rules under the "defaultEntryMapList" key.
        Map<String, List<Map<String, String>>> paramMap = (Map<String, List<Map<String, String>>>) evt.getReturnData();
        if (paramMap == null) {
            return;
        }

        List<Map<String, String>> defaultEntryMapList = paramMap.get("defaultEntryMapList");
        // The list is stored as JSON in the value field, and the display field shows "..." only
        // when the list has entries.
        String defaultEntryJson = JSON.toJSONString(defaultEntryMapList);
        int currentRowIndex = getModel().getEntryCurrentRowIndex(KEY_COST_BIZ_OBJ_ENTRY);
        // The flag is set first so the row is unlocked and cached as selected before the rule
        // values are written.
        getModel().setValue("isselected", true, currentRowIndex);
        getModel().setValue("defaultvalruleent", defaultEntryMapList.isEmpty() ? "" : "...", currentRowIndex);
        getModel().setValue("defaultvalruleentval", defaultEntryJson, currentRowIndex);
    }


    /**
     * 获取默认值界面过滤条件JSON
     *
     * @param key 分录字段标识
     * @return 获取的值
     */
    private String getFilterJsonByKey(String key) {
        DynamicObjectCollection entryEntity = this.getView().getModel().getEntryEntity(KEY_COST_BIZ_OBJ_ENTRY);
        int currentRowIndex = getModel().getEntryCurrentRowIndex(KEY_COST_BIZ_OBJ_ENTRY);
        // Reads the grid's current row, so a row must have focus; the button clicked sets the
        // focus.
        DynamicObject dynamicObject = entryEntity.get(currentRowIndex);
        return dynamicObject.getString(key);
    }


    /**
     * 获取当前维表结果下的业务实体标志
     *
     * @return 业务实体标志
     */
    private String getCostBizObjNumber() {
        CostStruService costStruService = new CostStruService();
        IFormView grandParentView = costStruService.getGrandParentView(this.getView());
        if (null == grandParentView) {
            return "";
        }
        Long selectCostBizObjId = getSelectCostBizObjId(grandParentView);
        // Logs the looked-up id before querying its entity number.
        LOG.info("openAdaptationRuleFilterCondition selectCostBizObjId : " + selectCostBizObjId);
        // Returns "" when there is no grandparent or no matching cost business object.
        return getCostBizObjNumberById(selectCostBizObjId);
    }

}
