/*
 * Backs a modal dialog that edits the default-value rows of a cost element; each row takes its
 * value either from a field of a base form or from one fixed record picked from a list, and can be
 * limited by a scope filter. The opener passes the base form number and any existing rows as JSON
 * in custom parameters: afterCreateNewData loads those rows and sets up the filter grid, then
 * afterBindData fills the field dropdown and locks cells. Clicks on the scope or fixed value cells
 * open modal dialogs, and their close callbacks write display text plus a hidden value into the
 * focused entry row. The OK button checks every row, packs the rows into a list of maps as return
 * data and closes the view, and beforeClosed hands that data to the parent view.
 */
package kd.hrmp.lcs.formplugin.web.basedata;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.lcs.business.cost.service.CostStruService;

/**
 * @desc 核算要素-配置默认值 form表单
 */
public class CostStruDefaultValuePlugin extends HRDataBaseEdit {

    /**
     * Used only to log the property name of each extension field added to the field dropdown.
     */
    private static final Log LOGGER = LogFactory.getLog(CostStruDefaultValuePlugin.class);

    /**
     * These keys serve as control keys in click(), as callback action ids in closedCallBack(), and
     * as entry-row field names; the returned row maps use the same strings as map keys, so
     * renaming one changes the data exchanged with the parent.
     */
    private static final String BTN_OK = "btnok";
    // 适用范围
    private static final String DEFAULT_VAL_RULE_ENT = "defaultvalruleent";
    // 适用范围回调
    private static final String DEFAULT_VALUE_CALL_BACK = "defaultvaluecallback";
    // 固定值回调
    private static final String FIXED_VALUE_CALL_BACK = "fixedvaluecallback";
    // 固定值
    private static final String FIXED_VALUE = "fixedvalue";
    //字段
    private static final String OBJECT_PROPERTIES = "objectproperties";
    //过滤条件列表
    private static final String KEY_FILTERGRIDAP = "filtergridap";
    //取值来源
    private static final String VALUE_SOURCE = "valuesource";
    //固定值隐藏字段
    private static final String FIXED_VALUE_VAL = "fixedvalueval";

    /**
     * 注册事件
     *
     * @param e the e
     * @return void
     */
    @Override
    public void registerListener(EventObject e) {
        // click() switches on the same constants; the fixed value and scope cells act as click
        // targets that open dialogs.
        super.registerListener(e);
        this.addClickListeners(new String[]{BTN_OK});
        this.addClickListeners(new String[]{FIXED_VALUE});
        this.addClickListeners(new String[]{DEFAULT_VAL_RULE_ENT});
    }

    /**
     * 数据加载以及处理事件
     *
     * @param e the e
     * @return void
     */
    @Override
    public void afterBindData(EventObject e) {
        // Runs after the rows built in afterCreateNewData are bound, so the dropdown options exist
        // and the lock state is computed from the loaded row values.
        super.afterBindData(e);
        // 为字段赋值
        setPropertiesComboItemsInfo();
        // 置灰
        setFieldEnable(this.getView());
    }

    /**
     * 加载主界面数据，构造form表单的单据数据
     *
     * @param e the e
     * @return void
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Rows are loaded from the filterJson parameter first; then the filter grid is bound to
        // the base form named by baseformNumber.
        super.afterCreateNewData(e);
        // 使用TableValueSetter
        TableValueSetter vs = createTableValueSetter();
        // 设置form表单的数据
        setTableValueSetter(vs);
        // 设置过滤条件
        String baseFormNumber = (String) getView().getFormShowParameter().getCustomParam("baseformNumber");
        // Binding the grid to the base entity makes its columns come from that form;
        // setFilterColumns then narrows them to the columns CostStruService returns for the same
        // entity number.
        FilterGrid filterGrid = (FilterGrid) getView().getControl(KEY_FILTERGRIDAP);
        filterGrid.setEntityNumber(baseFormNumber);
        // 根据传递的实体编码，查询配置的字段
        CostStruService costStruService = new CostStruService();
        List<Map<String, Object>> filterColumns = costStruService.getFilterColumnsByEntityNumber(baseFormNumber);
        filterGrid.setFilterColumns(filterColumns);
    }

    /**
     * 新增行事件
     *
     * @param e the e
     * @return void
     */
    public void afterAddRow(AfterAddRowEventArgs e) {
        // Locks only the fixed value cell of the last row, taken to be the new one: with three
        // rows the fixed value index array is [2]. The field column gets an empty array, so this
        // call locks no field cell; setFieldEnable recomputes all locks on the next property
        // change.
        DynamicObjectCollection entryEntity = this.getView().getModel().getEntryEntity("entryentity");
        if (entryEntity.size() > 0) {
            List<Integer> fixedValueLockList = new ArrayList<>(10);
            fixedValueLockList.add(entryEntity.size() - 1);
            List<Integer> objectPropertiesLockList = new ArrayList<>(10);
            int[] fixedValueLockListArr = fixedValueLockList.stream().mapToInt(Integer::intValue).toArray();
            int[] objectPropertiesLockArr = objectPropertiesLockList.stream().mapToInt(Integer::intValue).toArray();
            // 锁定单元格的列
            Map<String, int[]> lockColMap = getLockColMap(fixedValueLockListArr, objectPropertiesLockArr);
            // 获取前端代理
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            lockCell(proxy, "entryentity", lockColMap, true);
        }
    }

    /**
     * 数据改变
     *
     * @param e the e
     * @return void
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Reacts to two fields of the current entry row; for every property change, setFieldEnable
        // runs at the end so the lock states follow the new values.
        String key = e.getProperty().getName();
        // 适用范围
        if (HRStringUtils.equals(DEFAULT_VAL_RULE_ENT, key)) {
            // 判断是否为空，为空则清空值
            Object newValue = e.getChangeSet()[0].getNewValue();
            // When the scope display text becomes empty, the hidden filter JSON in the same row is
            // cleared too, so clickOk and assemblyData never see a filter that has no display
            // text.
            if (null == newValue || HRStringUtils.isEmpty(String.valueOf(newValue))) {
                int index = this.getView().getModel().getEntryCurrentRowIndex("entryentity");
                this.getView().getModel().setValue("defaultvalruleentval", null, index);
            }
            // 字段 取值来源
        } else if (HRStringUtils.equals(VALUE_SOURCE, key)) {
            // Value source "1" means the row takes its value from a field, so the fixed value and
            // its hidden key are cleared. Any other source clears the chosen field, which keeps
            // the rule clickOk checks that a row never holds both.
            DynamicObjectCollection entryEntity = this.getView().getModel().getEntryEntity("entryentity");
            int index = this.getView().getModel().getEntryCurrentRowIndex("entryentity");
            String valueSource = entryEntity.get(index).getString(VALUE_SOURCE);
            // 取值来源判断
            if ("1".equals(valueSource)) { // 字段
                this.getView().getModel().setValue(FIXED_VALUE, null, index);
                this.getView().getModel().setValue(FIXED_VALUE_VAL, null, index);
            } else { // 固定值
                this.getView().getModel().setValue(OBJECT_PROPERTIES, null, index);
            }
        }
        // 使字段置灰
        setFieldEnable(this.getView());
    }

    /**
     * 首先执行Form表单的点击
     *
     * @param evt the evt
     * @return void
     */
    @Override
    public void click(EventObject evt) {
        // The case labels are the same strings registered in registerListener; any other control
        // key is ignored.
        super.click(evt);
        Control control = (Control) evt.getSource();
        String controlKey = control.getKey();
        switch (controlKey) {
            // 适用范围 点击
            case DEFAULT_VAL_RULE_ENT:
                // 弹出过滤条件
                clickDefaultValRuleEnt();
                break;
            case FIXED_VALUE:
                openFixedValue();
                break;
            case BTN_OK:
                clickOk();
                break;
            default:
                break;
        }
    }

    /**
     * 回调
     *
     * @param closedCallBackEvent
     * @return void
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // The action ids match the CloseCallBack ids set in openDefaultFilterCondition and
        // openFixedValue; any other id is ignored.
        super.closedCallBack(closedCallBackEvent);
        // 回调编码
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case DEFAULT_VALUE_CALL_BACK:
                // 适用范围处理
                setDefaultRuleVal(closedCallBackEvent);
                break;
            case FIXED_VALUE_CALL_BACK:
                setFixedValue(closedCallBackEvent);
                break;
            default:
                break;
        }
    }

    /**
     * In this class return data is set only by clickOk, so closing through OK passes the row list
     * to the parent, while closing any other way passes nothing.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        Object returnData = this.getView().getReturnData();
        if (returnData != null) {
            this.getView().returnDataToParent(returnData);
        }
    }

    /**
     * 保存更改，点击确认按钮进行保存
     */
    private void clickOk() {
        // Checks rows in order and stops at the first failing row, showing a tip with a 1-based
        // row number (index 0 is reported as row 1); nothing is returned and the view stays open
        // unless every row passes.
        DynamicObjectCollection entryEntity = this.getView().getModel().getEntryEntity("entryentity");
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject entryDy = entryEntity.get(i);
            // 固定值
            String fixedValue = entryDy.getString(FIXED_VALUE);
            // 字段
            String objectProperties = entryDy.getString(OBJECT_PROPERTIES);
            // 取值来源
            String valueSource = entryDy.getString(VALUE_SOURCE);
            // 校验 取值来源 字段，固定值必填校验
            if ("1".equals(valueSource)) {
                // A row with value source "1" needs a chosen field; every other source, including
                // an empty one, is treated as fixed and needs a fixed value.
                if (HRStringUtils.isEmpty(objectProperties)) {
                    String message = String.format(ResManager.loadKDString("请填写第%d行“字段”。", "CostStruDefaultValuePlugin_4",
                            "hrmp-lcs-formplugin", new Object[0]), i+1);
                    this.getView().showTipNotification(message);
                    return;
                }
            } else {
                if (HRStringUtils.isEmpty(fixedValue)) {
                    String message = String.format(ResManager.loadKDString("请填写第%d行“固定值”。", "CostStruDefaultValuePlugin_3",
                            "hrmp-lcs-formplugin", new Object[0]), i+1);
                    this.getView().showTipNotification(message);
                    return;
                }
            }
            // 固定值 字段 二者不能同时存在
            if (HRStringUtils.isNotEmpty(fixedValue) && HRStringUtils.isNotEmpty(objectProperties)) {
                String message = String.format(ResManager.loadKDString("第%d行“固定值”和“字段”不能同时存在。", "CostStruDefaultValuePlugin_2",
                        "hrmp-lcs-formplugin", new Object[0]), i+1);
                this.getView().showTipNotification(message);
                return;
            }
            // 当有多条数据时，需填写适用范围
            if (entryEntity.size() > 1) {
                // 适用范围
                String defaultValRuleEntVal = entryDy.getString("defaultvalruleentval");
                if (HRStringUtils.isEmpty(defaultValRuleEntVal)) {
                    String message = String.format(ResManager.loadKDString("请填写第%d行“适用范围”。",
                            "CostStruDefaultValuePlugin_5", "hrmp-lcs-formplugin", new Object[0]), i+1);
                    this.getView().showTipNotification(message);
                    return;
                }
            }
        }
        // 获取界面数据
        List<Map<String, String>> defaultEntryMapList = assemblyData();
        Map<String, Object> returnData = new HashMap<>(1);
        returnData.put("defaultEntryMapList", defaultEntryMapList);
        this.getView().setReturnData(returnData);
        this.getView().close();
    }

    /**
     * 获取界面数据
     *
     * @return java.util.List<java.util.Map < java.lang.String, java.lang.String>>
     */
    private List<Map<String, String>> assemblyData() {
        // Builds one map per row with six entries, keyed by the same field names that
        // setTableValueSetter reads from the filterJson parameter, in list order matching the
        // entry rows.
        DynamicObjectCollection defaultEntryEntity = this.getModel().getEntryEntity("entryentity");
        List<Map<String, String>> defaultEntryMapList = new ArrayList<>(defaultEntryEntity.size());
        for (DynamicObject defaultEntryDy : defaultEntryEntity){
            Map<String, String> defaultEntryMap = new HashMap<>(1);
            // 取值来源
            String valueSource = defaultEntryDy.getString(VALUE_SOURCE);
            // 处理前台固定值的值
            String fixedValueVal = defaultEntryDy.getString(FIXED_VALUE_VAL);
            // 固定值 显示
            String fixedValue = defaultEntryDy.getString(FIXED_VALUE);
            // 字段
            String objectProperties = defaultEntryDy.getString(OBJECT_PROPERTIES);
            // 适用范围 显示
            String defaultValRuleEnt = defaultEntryDy.getString(DEFAULT_VAL_RULE_ENT);
            // 适用范围 值
            String defaultValRuleEntVal = defaultEntryDy.getString("defaultvalruleentval");
            defaultEntryMap.put(VALUE_SOURCE, valueSource);
            defaultEntryMap.put(FIXED_VALUE, fixedValue);
            defaultEntryMap.put(OBJECT_PROPERTIES, objectProperties);
            defaultEntryMap.put(DEFAULT_VAL_RULE_ENT, defaultValRuleEnt);
            defaultEntryMap.put("defaultvalruleentval", defaultValRuleEntVal);
            defaultEntryMap.put(FIXED_VALUE_VAL, fixedValueVal);
            defaultEntryMapList.add(defaultEntryMap);
        }
        return defaultEntryMapList;
    }

    /**
     * 适用范围 点击方法
     */
    private void clickDefaultValRuleEnt() {
        // 弹出过滤条件
        openDefaultFilterCondition();
    }

    /**
     * 获取当前条目行的dy
     *
     * @return
     */
    private DynamicObject getCurrentEntryRowDy() {
        // Returns the focused entry row, which is the row whose scope cell was clicked and which
        // openDefaultFilterCondition reads.
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        return entryEntity.get(currentRowIndex);
    }

    /**
     * 适用范围 弹出过滤条件
     */
    private void openDefaultFilterCondition() {
        // Passes the row's current filter JSON so the filter dialog can show the existing scope,
        // plus the base form number to filter on. The dialog is modal and reports back through
        // closedCallBack with DEFAULT_VALUE_CALL_BACK.
        DynamicObject currentEntryRowDy = getCurrentEntryRowDy();
        // 适用范围 值
        String filterJson = currentEntryRowDy.getString("defaultvalruleentval");
        // 获取基础字段编码
        String baseFormNumber = (String) this.getView().getFormShowParameter().getCustomParam("baseformNumber");
        // 打开过滤条件form页面
        FormShowParameter parameters = new FormShowParameter();
        parameters.setFormId("lcs_filtercondition");
        parameters.setShowTitle(true);
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setCustomParam("filterJson", filterJson);
        parameters.setCustomParam("baseformNumber", baseFormNumber);
        parameters.setCloseCallBack(new CloseCallBack(this, DEFAULT_VALUE_CALL_BACK));
        this.getView().showForm(parameters);
    }

    /**
     * 固定值Filter
     */
    private void openFixedValue() {
        // The cost element comes from the parent's focused costbizobjentry row, so the lookup only
        // opens when this view has a parent; without one the click does nothing.
        IFormView parentView = this.getView().getParentView();
        if (parentView==null) {
            return;
        }
        DynamicObjectCollection costBizObjEntry = parentView.getModel().getEntryEntity("costbizobjentry");
        int currentRowIndex = parentView.getModel().getEntryCurrentRowIndex("costbizobjentry");
        DynamicObject currentCostBizObjEntryRowDy = costBizObjEntry.get(currentRowIndex);
        // 取值维度
        String valueType = currentCostBizObjEntryRowDy.getString("costdimension.valuetype");
        String baseFormNumber;
        // 如果是基础资料，baseFormNumber为基础资料的form编码
        if ("1".equals(valueType)) {
            baseFormNumber = currentCostBizObjEntryRowDy.getString("costdimension.valuesource.number");
        } else {
            baseFormNumber = "bos_assistantdata_detail";
        }
        // 参数实例化
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 基础资料form编码
        showParameter.setBillFormId(baseFormNumber);
        // 显示的列表编码
        showParameter.setFormId("bos_listf7");
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("960px");
        styleCss.setHeight("580px");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        // 以查找模式单选打开列表
        showParameter.setLookUp(true);
        showParameter.setMultiSelect(false);
        showParameter.setShowTitle(false);
        showParameter.setHasRight(false);
        // 设置回调函数
        showParameter.setCloseCallBack(new CloseCallBack(this, FIXED_VALUE_CALL_BACK));
        // 默认过滤掉失效数据
        QFilter filter = new QFilter("enable", "=", "1");
        // 审核状态为已审核
        filter.and(new QFilter("status", "=", "C"));
        // Assistant data needs its group id, so the lcs_costdimension record with the id from the
        // parent row is loaded and its assistant reference gives the group filter value.
        if ("bos_assistantdata_detail".equals(baseFormNumber)) {
            // 获取id过滤辅助资料
            long costDimensionId = currentCostBizObjEntryRowDy.getLong("costdimension.id");
            HRBaseServiceHelper helper = new HRBaseServiceHelper("lcs_costdimension");
            QFilter costFilter = new QFilter("id", "=", costDimensionId);
            DynamicObject query = helper.queryOne("id,assistant", new QFilter[]{costFilter});
            // 根据核算要素的id获取辅助资料
            long assistantId = query.getLong("assistant.id");
            // 使用辅助资料过滤掉核算要素的值
            filter.and(new QFilter("group", "=", assistantId));
        }
        // 判断是否存在版本参数
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseFormNumber);
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        // Forms whose entity has an iscurrentversion property are limited to current-version
        // records; forms without it get no version filter.
        if (properties.containsKey("iscurrentversion")) {
            filter.and(new QFilter("iscurrentversion", "=", "1"));
        }
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        listFilterParameter.setFilter(filter);
        showParameter.setListFilterParameter(listFilterParameter);
        // 打开form表单
        this.getView().showForm(showParameter);
    }

    /**
     * 赋值表单 回调事件
     *
     * @param evt the evt
     * @return void
     */
    private void setDefaultRuleVal(ClosedCallBackEvent evt) {
        // A null return means the filter dialog closed without data, so the row keeps its old
        // scope.
        Map<String, String> paramMap = (Map<String, String>) evt.getReturnData();
        if (paramMap==null) {
            return;
        }
        // 过滤条件的中文描述
        String conditionDisplay = paramMap.get("conditionDisplay");
        // 过滤条件的传值json
        String conditionVal = paramMap.get("conditionVal");
        // 获取索引，写入适用范围字段
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        // The display text goes to the visible scope cell and the filter JSON to the hidden
        // defaultvalruleentval cell that clickOk checks and assemblyData returns.
        this.getModel().setValue(DEFAULT_VAL_RULE_ENT, conditionDisplay, currentRowIndex);
        this.getModel().setValue("defaultvalruleentval", conditionVal, currentRowIndex);
    }

    /**
     * 固定值 回调事件
     *
     * @param evt the evt
     */
    private void setFixedValue(ClosedCallBackEvent evt) {
        Object returnData = evt.getReturnData();
        // Any other return, including null, fails this check and leaves the row unchanged.
        if (returnData instanceof ListSelectedRowCollection) {
            IFormView parentView = this.getView().getParentView();
            if (parentView==null) {
                return;
            }
            DynamicObjectCollection costBizObjEntry = parentView.getModel().getEntryEntity("costbizobjentry");
            // 单据体索引
            int parentCurrentRowIndex = parentView.getModel().getEntryCurrentRowIndex("costbizobjentry");
            // 获取索引对应的dy，然后获取基础资料的显示属性
            DynamicObject currentCostBizObjEntryRowDy = costBizObjEntry.get(parentCurrentRowIndex);
            // 基础资料的显示属性 2-名称，其余取编码
            String displayProperty = (currentCostBizObjEntryRowDy==null) ? "" : currentCostBizObjEntryRowDy.getString("costdimension.displayproperty");
            // 获取返回值
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
            // row
            ListSelectedRow listSelectedRow = selectedRows.get(0);
            String showResult;
            // 判断基础资料的显示属性
            if ("2".equals(displayProperty)) {
                // 名称
                showResult = listSelectedRow.getName();
            } else {
                // 编码
                showResult = listSelectedRow.getNumber();
            }
            // 固定值的赋值
            Object primaryKeyValue =  listSelectedRow.getPrimaryKeyValue();
            // 固定值的值
            String fixedValueValStr = String.valueOf(primaryKeyValue);
            // 获取索引，然后为单据体字段赋值
            int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            this.getModel().setValue(FIXED_VALUE, showResult, currentRowIndex);
            this.getModel().setValue(FIXED_VALUE_VAL, fixedValueValStr, currentRowIndex);
        }
    }

    /**
     *  设置字段置灰
     * @param view
     * @return void
     */
    private void setFieldEnable(IFormView view) {
        // 选择字段而非固定值，此时固定值置灰
        List<Integer> fixedValueLockList = new ArrayList<>(10);
        // 选择固定值而非字段，此时字段置灰
        List<Integer> objectPropertiesLockList = new ArrayList<>(10);
        // 固定值、字段均为空或均不为空时
        List<Integer> unLockList = new ArrayList<>(10);
        // Row index kept in step with the for-each loop so each list holds entry row positions.
        int i = 0;
        DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
        for (DynamicObject entryDy : entryEntity) {
            // 取值来源
            String valueSource = entryDy.getString(VALUE_SOURCE);
            // 固定值
            String fixedValue = entryDy.getString(FIXED_VALUE);
            // 固定值 不为空，字段置灰
            if (HRStringUtils.isNotEmpty(fixedValue) || "0".equals(valueSource)) {
                objectPropertiesLockList.add(i);
            }
            String objectProperties = entryDy.getString(OBJECT_PROPERTIES);
            // 字段 不为空，固定值置灰
            if (HRStringUtils.isNotEmpty(objectProperties) || "1".equals(valueSource)){
                fixedValueLockList.add(i);
            }
            // 固定值、字段均为空时
            if (HRStringUtils.isEmpty(fixedValue) && HRStringUtils.isEmpty(objectProperties)) {
                unLockList.add(i);
            }
            // 固定值、字段均不为空时
            if (HRStringUtils.isNotEmpty(fixedValue) && HRStringUtils.isNotEmpty(objectProperties)) {
                unLockList.add(i);
            }
            i ++ ;
        }
        // 转化为int[]
        int[] fixedValueLockListArr = fixedValueLockList.stream().mapToInt(Integer::intValue).toArray();
        int[] objectPropertiesLockArr = objectPropertiesLockList.stream().mapToInt(Integer::intValue).toArray();
        int[] unLockListArr = unLockList.stream().mapToInt(Integer::intValue).toArray();
        // 获取锁定单元格的列
        Map<String, int[]> lockColMap = getLockColMap(fixedValueLockListArr, objectPropertiesLockArr);
        // 获取解锁单元格的列
        Map<String, int[]> unLockColMap = getLockColMap(unLockListArr, unLockListArr);
        // 获取前端代理
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        // 解锁和锁定
        lockCell(proxy, "entryentity", unLockColMap, false);
        // Applied after the unlock so that locks win for rows that appear in both maps.
        lockCell(proxy, "entryentity", lockColMap, true);
    }

    /**
     *  创建锁定列map
     * @param fixedValueLockListArr
     * @param objectPropertiesLockArr
     * @return java.util.Map<java.lang.String, int[]>
     */
    private Map<String, int[]> getLockColMap(int[] fixedValueLockListArr, int[] objectPropertiesLockArr) {
        // Maps each column key to the row indexes to act on; lockCell sends one instruction per
        // map entry.
        Map<String, int[]> lockColMap = new HashMap<>(2);
        lockColMap.put(FIXED_VALUE, fixedValueLockListArr);
        lockColMap.put(OBJECT_PROPERTIES, objectPropertiesLockArr);
        return lockColMap;
    }

    /**
     * 锁定或解锁单据体指定列的单元格
     */
    private void lockCell(IClientViewProxy clientViewProxy, String gridKey, Map<String, int[]> colMap, boolean isLock) {
        // Builds one instruction per column: o set to "s", and v holding a map with r (row
        // indexes), k (column key) and l (lock flag). All instructions go to the grid's lock
        // method in a single invokeControlMethod call.
        List<Object> list = new ArrayList<>(colMap.size());
        for (Map.Entry<String, int[]> col : colMap.entrySet()) {
            Map<String, Object> args = new HashMap<>(2);
            args.put("o", "s");
            Map<String, Object> vMap = new HashMap<>(3);
            vMap.put("r", col.getValue());
            vMap.put("k", col.getKey());
            vMap.put("l", isLock);
            args.put("v", new Object[] {vMap});
            list.add(args);
        }
        clientViewProxy.invokeControlMethod(gridKey, "lock", new Object[] {list});
    }

    /**
     *  生成单据体字段/属性的下拉数据
     * @param caption
     * @param val
     * @return kd.bos.form.field.ComboItem
     */
    private ComboItem createComboItem(LocaleString caption, String val) {
        // The value is what the field dropdown stores in objectproperties and what the sort step
        // in setPropertiesComboItemsInfo matches against the config keys.
        ComboItem ci = new ComboItem();
        ci.setCaption(caption);
        ci.setValue(val);
        return ci;
    }

    /**
     *  设置单据体字段的combo下拉框信息
     * @return void
     */
    private void setPropertiesComboItemsInfo() {
        // 获取基础字段编码
        String baseFormNumber = (String) this.getView().getFormShowParameter().getCustomParam("baseformNumber");
        // Without a base form number there is no config record or entity to read, so the dropdown
        // items are left as they are.
        if (HRStringUtils.isEmpty(baseFormNumber)) {
            return;
        }
        // 查询query
        HRBaseServiceHelper helper = new HRBaseServiceHelper("lcs_costdefconfig");
        // Reads the lcs_costdefconfig record whose number is the base form number; only the first
        // result is used. Its entryentity rows give the allowed field keys in order, which the
        // LinkedHashMap keeps; with no record the map stays empty and the final sort leaves the
        // dropdown with no items.
        QFilter numberFilter = new QFilter("number", "=", baseFormNumber);
        DynamicObject[] queryResult = helper.query("id,entryentity,entryentity.fieldkey,entryentity.fieldname,scopeentryentity,scopeentryentity.scopefieldkey,scopeentryentity.scopefieldname", new QFilter[] {numberFilter});
        Map<String, String> fieldValueMap = new LinkedHashMap<>(16);
        if (queryResult.length > 0) {
            DynamicObject dynamicObject = queryResult[0];
            DynamicObjectCollection fieldValueEntryDyColl = dynamicObject.getDynamicObjectCollection("entryentity");
            for (DynamicObject fieldValueEntryDy : fieldValueEntryDyColl) {
                String fieldKey = fieldValueEntryDy.getString("fieldkey");
                String fieldName = fieldValueEntryDy.getString("fieldname");
                fieldValueMap.put(fieldKey, fieldName);
            }
        }
        // 1. 获取基础字段的字段信息 /////////////////////////////////////
        // 创建主实体元数据
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseFormNumber);
        // 获取表单下的所有字段
        DataEntityPropertyCollection propertiesColl = dataEntityType.getProperties();
        // 获取前缀
        CostStruService costStruService = new CostStruService();
        Map<String, String> costBizPreFixMap = costStruService.getCostBizPreFixMap();
        // The prefix for this base form is added to field captions below and cut down to a caption
        // for the id property.
        String preFixName = costBizPreFixMap.get(baseFormNumber);
        // 字段的信息获取
        List<ComboItem> comboItemList = new ArrayList<>(10);
        // Walks every property of the base entity: extension fields with a database alias starting
        // with fk_ are added here without a config check, other properties only when the config
        // lists them, and the three relation properties add their sub-field items.
        for (IDataEntityProperty properties : propertiesColl) {
            // 字段名称
            String dbName = properties.getAlias();
            // 字段字符串
            String fieldName = properties.getName();
            // 业务扩展字段的处理
            if (HRStringUtils.isNotEmpty(dbName) && dbName.startsWith("fk_")) {
                // 字段/属性名称
                LocaleString displayName = properties.getDisplayName();
                // Extension fields without a display name are left out of the dropdown.
                if (displayName == null) {
                    continue;
                }
                // 字段名称组装，名称.字段
                String fieldCaption = displayName.toString();
                // 添加下拉对象
                comboItemList.add(createComboItem(new LocaleString(fieldCaption), fieldName));
                LOGGER.info("CostStruDefaultValuePlugin setPropertiesComboItemsInfo fieldValue extentKey = {}", fieldName);
                continue;
            }
            // 基础资料字段，取id
            String convertKey;
            // Base data properties are listed in the config with a .id suffix, so the key compared
            // is e.g. company.id, while the item value stays the bare name company.
            if (properties instanceof BasedataProp) {
                convertKey = fieldName + ".id";
            } else {
                convertKey = fieldName;
            }
            // 1. 单据体的字段拼接
            if (fieldValueMap.containsKey(convertKey)) {
                // 字段/属性名称
                LocaleString displayName = properties.getDisplayName();
                // 字段名称组装，名称.字段
                String fieldCaption = (displayName==null) ? "" : displayName.toString();
                // id 特殊处理
                if (fieldName.equals("id")) {
                    // The id property is captioned with the part of the prefix before its first
                    // dot; e.g. prefix "Employee." gives "Employee".
                    fieldCaption = preFixName.substring(0,preFixName.indexOf('.'));
                } else {
                    // Empty captions stay empty; others get the prefix unless they already start
                    // with it, e.g. prefix "Employee." and caption "Name" give "Employee.Name".
                    if (HRStringUtils.isNotEmpty(fieldCaption) && !fieldCaption.startsWith(preFixName)) {
                        fieldCaption = preFixName + fieldCaption;
                    }
                }
                // 添加下拉对象
                comboItemList.add(createComboItem(new LocaleString(fieldCaption), fieldName));
            }
            // 2. 员工生效条件：附加信息-用人单位 字段的拼接
            addHsbsEmpEntRel(fieldValueMap, comboItemList, fieldName);
            // 3. 历史人事-任职信息的属性拼接
            addEmpPosOrgRel(fieldValueMap, comboItemList, fieldName);
            // 4. 历史人事-用工信息的属性拼接
            addEmpEntRel(fieldValueMap, comboItemList, fieldName);
        }
        // 排序的实现
        Map<Object, ComboItem> comboItemMap = new HashMap<>(16);
        // Items are indexed by value, a later item with the same value replacing an earlier one,
        // and then rebuilt in config order; items whose value matches no config key, extension
        // fields included, are dropped here.
        for (ComboItem comboitem : comboItemList) {
            String value = comboitem.getValue();
            comboItemMap.put(value, comboitem);
        }
        // 获取字段列表，按照之前字段的选择顺序进行排序
        List<ComboItem> comboItemSortList = new ArrayList<>(10);
        // 遍历有序的Map集合，使用entrySet()方法
        Iterator<Map.Entry<String, String>> iterator = fieldValueMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String key = next.getKey();
            ComboItem comboItem = comboItemMap.get(key);
            // Config keys for base data fields end in .id while their items use the bare name, so
            // a failed lookup retries with .id removed; e.g. key position.id finds item position.
            // Relation keys such as hsbs_empentrel.enterprise.id match their items on the first,
            // exact lookup.
            if (comboItem == null && HRStringUtils.isNotEmpty(key) && key.contains(".id")) {
                // 兼容数据，dy是尾部.id，此为处理
                key = key.replace(".id", "");
                comboItem = comboItemMap.get(key);
            }
            // Config keys with no matching item are skipped.
            if (comboItem != null) {
                comboItemSortList.add(comboItem);
            }
        }
        // 获取 字段 下拉框对象
        ComboEdit comboEdit = (ComboEdit) this.getView().getControl(OBJECT_PROPERTIES);
        // Replaces the options of the objectproperties combo for this view.
        comboEdit.setComboItems(comboItemSortList);
    }

    /**
     * 获取员工生效条件：附加信息-用人单位，拼装信息
     * @param fieldValueMap
     * @param comboItemList
     * @param fieldName
     * @return void
     */
    private void addHsbsEmpEntRel(Map<String, String> fieldValueMap, List<ComboItem> comboItemList, String fieldName) {
        // hsbs_empentrel
        if ("hsbs_empentrel".equals(fieldName)) {
            // 用人单位 enterprise.id
            if (fieldValueMap.containsKey("hsbs_empentrel.enterprise.id")) {
                // Items are added only when the base entity has a property named exactly
                // hsbs_empentrel and the config lists the sub-field; the item value is the full
                // dotted key, so the sort step finds it without the .id retry.
                String enterpriseName = ResManager.loadKDString("员工.用人单位", "CostStruDefaultValuePlugin_6",
                        "hrmp-lcs-formplugin", new Object[]{});
                comboItemList.add(createComboItem(new LocaleString(enterpriseName), "hsbs_empentrel.enterprise.id"));
            }
            // 用工关系类型 laborreltype.id
            if (fieldValueMap.containsKey("hsbs_empentrel.laborreltype.id")) {
                String laborRelTypeName = ResManager.loadKDString("员工.用工关系类型", "CostStruDefaultValuePlugin_7",
                        "hrmp-lcs-formplugin", new Object[]{});
                comboItemList.add(createComboItem(new LocaleString(laborRelTypeName), "hsbs_empentrel.laborreltype.id"));
            }
            // 用工关系状态 laborrelstatus.id
            if (fieldValueMap.containsKey("hsbs_empentrel.laborrelstatus.id")) {
                String laborRelStatusName = ResManager.loadKDString("员工.用工关系状态", "CostStruDefaultValuePlugin_8",
                        "hrmp-lcs-formplugin", new Object[]{});
                comboItemList.add(createComboItem(new LocaleString(laborRelStatusName), "hsbs_empentrel.laborrelstatus.id"));
            }
        }
    }

    /**
     * 获取“历史人事-任职信息”的属性拼接
     * @param fieldValueMap
     * @param comboItemList
     * @param fieldName
     * @return void
     */
    private void addEmpPosOrgRel(Map<String, String> fieldValueMap, List<ComboItem> comboItemList, String fieldName) {
        // empposorgrel
        if ("empposorgrel".equals(fieldName)) {
            // 所属公司 company
            if (fieldValueMap.containsKey("empposorgrel.company.id")) {
                // Same pattern as addHsbsEmpEntRel for a property named empposorgrel: each of the
                // five sub-fields becomes an item only if the config lists its full .id key.
                String companyName = ResManager.loadKDString("薪资档案.关联任职.所属公司", "CostStruDefaultValuePlugin_9",
                        "hrmp-lcs-formplugin", new Object[]{});
                comboItemList.add(createComboItem(new LocaleString(companyName), "empposorgrel.company.id"));
            }
            // 岗位 position
            if (fieldValueMap.containsKey("empposorgrel.position.id")) {
                String positionName = ResManager.loadKDString("薪资档案.关联任职.岗位", "CostStruDefaultValuePlugin_10",
                        "hrmp-lcs-formplugin", new Object[]{});
                comboItemList.add(createComboItem(new LocaleString(positionName), "empposorgrel.position.id"));
            }
            // 任职类型 postype
            if (fieldValueMap.containsKey("empposorgrel.postype.id")) {
                String posTypeName = ResManager.loadKDString("薪资档案.关联任职.任职类型", "CostStruDefaultValuePlugin_11",
                        "hrmp-lcs-formplugin", new Object[]{});
                comboItemList.add(createComboItem(new LocaleString(posTypeName), "empposorgrel.postype.id"));
            }
            // 行政组织 adminorgvid
            if (fieldValueMap.containsKey("empposorgrel.adminorgvid.id")) {
                String adminOrgName = ResManager.loadKDString("薪资档案.关联任职.行政组织", "CostStruDefaultValuePlugin_12",
                        "hrmp-lcs-formplugin", new Object[]{});
                comboItemList.add(createComboItem(new LocaleString(adminOrgName), "empposorgrel.adminorgvid.id"));
            }
            // 职位 job
            if (fieldValueMap.containsKey("empposorgrel.job.id")) {
                String jobName = ResManager.loadKDString("薪资档案.关联任职.职位", "CostStruDefaultValuePlugin_13",
                        "hrmp-lcs-formplugin", new Object[]{});
                comboItemList.add(createComboItem(new LocaleString(jobName), "empposorgrel.job.id"));
            }
        }
    }

    /**
     * 获取“历史人事-用工信息”的属性拼接
     * @param fieldValueMap
     * @param comboItemList
     * @param fieldName
     * @return void
     */
    private void addEmpEntRel(Map<String, String> fieldValueMap, List<ComboItem> comboItemList, String fieldName) {
        // empentrel
        if ("empentrel".equals(fieldName)) {
            // 用人单位 enterprise
            if (fieldValueMap.containsKey("empentrel.enterprise.id")) {
                // Same pattern for a property named empentrel, covering three sub-fields that the
                // config must list by full .id key.
                String enterpriseName = ResManager.loadKDString("薪资档案.计薪人员雇佣信息.用人单位", "CostStruDefaultValuePlugin_14",
                        "hrmp-lcs-formplugin", new Object[]{});
                comboItemList.add(createComboItem(new LocaleString(enterpriseName), "empentrel.enterprise.id"));
            }
            // 用工关系类型 laborreltype
            if (fieldValueMap.containsKey("empentrel.laborreltype.id")) {
                String laborRelTypeName = ResManager.loadKDString("薪资档案.计薪人员雇佣信息.用工关系类型", "CostStruDefaultValuePlugin_15",
                        "hrmp-lcs-formplugin", new Object[]{});
                comboItemList.add(createComboItem(new LocaleString(laborRelTypeName), "empentrel.laborreltype.id"));
            }
            // 用工关系状态 laborrelstatus
            if (fieldValueMap.containsKey("empentrel.laborrelstatus.id")) {
                String laborRelStatusName = ResManager.loadKDString("薪资档案.计薪人员雇佣信息.用工关系状态", "CostStruDefaultValuePlugin_16",
                        "hrmp-lcs-formplugin", new Object[]{});
                comboItemList.add(createComboItem(new LocaleString(laborRelStatusName), "empentrel.laborrelstatus.id"));
            }
        }
    }

    /**
     * 创建TableValueSetter
     *
     * @return kd.bos.entity.datamodel.TableValueSetter
     */
    private TableValueSetter createTableValueSetter() {
        // Declares the six entry columns in the order setTableValueSetter passes each row's
        // values; addRow is positional, so adding or moving a field here needs the same change in
        // that row array.
        TableValueSetter vs = new TableValueSetter(new String[]{});
        // 取值来源
        vs.addField(VALUE_SOURCE, new Object[]{});
        // 固定值
        vs.addField(FIXED_VALUE, new Object[]{});
        // 字段
        vs.addField(OBJECT_PROPERTIES, new Object[]{});
        // 适用范围
        vs.addField(DEFAULT_VAL_RULE_ENT, new Object[]{});
        // 适用值
        vs.addField("defaultvalruleentval", new Object[]{});
        //固定值隐藏字段
        vs.addField(FIXED_VALUE_VAL, new Object[]{});
        return vs;
    }

    /**
     * 设置界面的默认数据
     *
     * @param vs the vs
     * @return void
     */
    private void setTableValueSetter(TableValueSetter vs) {
        // 这里返回的数据
        String defaultValRuleEntJsonStr = (String) this.getView().getFormShowParameter().getCustomParam("filterJson");
        // An empty filterJson means there are no stored rows, so the entry starts with no rows.
        if (defaultValRuleEntJsonStr.isEmpty()) {
            return;
        }
        // Parses the JSON array into maps keyed by the same field names assemblyData writes; a key
        // missing from a map gives a null cell in that row.
        List<Map> defaultValRuleEntJsonArr = JSONArray.parseArray(defaultValRuleEntJsonStr, Map.class);
        if (defaultValRuleEntJsonArr==null || defaultValRuleEntJsonArr.isEmpty()) {
            return;
        }
        // 为表单设置默认的值,为TableValueSetter添加行数据
        for (Map map : defaultValRuleEntJsonArr) {
            // 取值来源
            Object valueSource = map.get(VALUE_SOURCE);
            // 固定值
            Object fixedValue = map.get(FIXED_VALUE);
            // 字段
            Object objectProperties = map.get(OBJECT_PROPERTIES);
            // 适用范围
            Object defaultValRuleEnt = map.get(DEFAULT_VAL_RULE_ENT);
            // 适用值
            Object defaultValRuleEntVal = map.get("defaultvalruleentval");
            // 固定值隐藏字段
            Object fixedValueVal = map.get(FIXED_VALUE_VAL);
            // 添加结果
            vs.addRow(new Object[]{valueSource, fixedValue, objectProperties, defaultValRuleEnt, defaultValRuleEntVal, fixedValueVal});
        }
        // 特殊初始化数据加载方式
        initNewEntryRow(vs);
    }


    /**
     * 分录数据加载
     *
     * @param vs the vs
     * @return void
     */
    private void initNewEntryRow(TableValueSetter vs) {
        // Rows are created between beginInit and endInit so the batch load runs as model
        // initialization; the whole TableValueSetter becomes entryentity rows in one call.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // 开始初始化
        model.beginInit();
        // 加载动态创建的分录数据
        model.batchCreateNewEntryRow("entryentity", vs);
        // 结束初始化
        model.endInit();
    }
}
