/*
 * Edits a filter condition for the entity named by the baseformNumber show parameter and hands the
 * result back to the caller. On new data, the filter grid is bound to that entity, with columns
 * from CostStruService. On bind, a condition saved earlier and passed as filterJson is shown
 * again. Confirming builds a readable text of the condition, returns it with the serialized
 * condition, and closes the view.
 */
package kd.hrmp.lcs.formplugin.web.basedata;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.flex.FlexBDValueCondition;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.lcs.business.cost.service.CostStruService;

/**
 * 过滤条件编辑插件
 *
 */
public class FilterConditionEdit extends HRDataBaseEdit {

    private static final String KEY_FILTERGRIDAP = "filtergridap";

    /**
     * 数据绑定后，回显已有的过滤条件
     *
     * @param e 事件源
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String filterJsonVal = (String) this.getView().getFormShowParameter().getCustomParam("filterJson");
        FilterGrid filterGrid = this.getControl(KEY_FILTERGRIDAP);
        // Nothing is restored when filterJson is null or empty. Otherwise it must deserialize as a
        // FlexBDValueCondition, the same shape setFilterContent returns.
        if (HRStringUtils.isNotEmpty(filterJsonVal)) {
            FlexBDValueCondition fc = SerializationUtils.fromJsonString(filterJsonVal, FlexBDValueCondition.class);
            filterGrid.SetValue(fc.getFilterCondition());
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String baseFormNumber = (String) this.getView().getFormShowParameter().getCustomParam("baseformNumber");
        FilterGrid filterGrid = (FilterGrid) this.getView().getControl(KEY_FILTERGRIDAP); // 获得控件
        // The grid's entity and columns come from the same baseformNumber that getFilterBuilder
        // later uses to load metadata.
        filterGrid.setEntityNumber(baseFormNumber); // 设置数据实体
        CostStruService costStruService = new CostStruService();
        List<Map<String, Object>> filterColumns = costStruService.getFilterColumnsByEntityNumber(baseFormNumber);
        filterGrid.setFilterColumns(filterColumns);
    }

    /**
     * 操作执行后，确认时返回过滤条件
     *
     * @param args args
     */
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String keyName = args.getOperateKey();
        // Only the confirm operation returns data; any other operation leaves the view open.
        if ("donothing_confirm".equals(keyName)) {
            setFilterContent();
        }
    }

    private void setFilterContent() {
        FilterGrid filterGrid = this.getControl(KEY_FILTERGRIDAP);
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        FilterCondition filterCondition = filterGridState.getFilterCondition();
        String baseFormNumber = (String) this.getView().getFormShowParameter().getCustomParam("baseformNumber");
        FilterBuilder filterBuilder = getFilterBuilder(baseFormNumber, filterCondition);
        // Only the first filter group's text is kept, and it serves both as the description and as
        // the display text.
        String filter = filterBuilder.getFilterObject().getFilterResult().getFilterGroup()[0];

        FlexBDValueCondition flexPropertyCon = new FlexBDValueCondition();
        // 设置条件详情描述
        flexPropertyCon.setDescription(new LocaleString(filter));
        // 设置过滤条件（明细）
        flexPropertyCon.setFilterCondition(filterCondition);
        String condition = SerializationUtils.toJsonString(flexPropertyCon);
        Map<String, String> paramMap = new HashMap<String, String>(2);
        // The display text is capped at 80 characters: a 120-character filter shows its first 80,
        // while a 30-character one shows in full. conditionVal keeps the full condition.
        paramMap.put("conditionDisplay", filter.substring(0, filter.length() > 80 ? 80 : filter.length()));
        paramMap.put("conditionVal", condition);
        // The map is returned before close, so the parent receives both values as the view shuts.
        this.getView().returnDataToParent(paramMap); // 返回参数
        this.getView().close();
    }

    private FilterBuilder getFilterBuilder(String entityNumber, FilterCondition filterCondition) {
        MainEntityType dataType = EntityMetadataCache.getDataEntityType(entityNumber);
        FilterBuilder filterBuilder = new FilterBuilder(dataType, filterCondition, false);
        // buildFilter must run here before setFilterContent reads getFilterObject; otherwise no
        // filter result exists to read.
        filterBuilder.buildFilter(false);
        return filterBuilder;
    }
}
