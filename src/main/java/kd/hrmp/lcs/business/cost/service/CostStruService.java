/*
 * Serves the cost structure wizard's second step: the filter columns configured for an entity, the
 * cost business object selections kept in the bill's app cache under "dimensionCache" (cost
 * dimension id -> one map per cost business object), and the texts the step shows.
 */
package kd.hrmp.lcs.business.cost.service;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.flex.FlexBDValueCondition;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.lcs.business.basedata.CostBasaDataHelper;

/**
 * 成本结构服务
 *
 */
public class CostStruService {

    private static final String DIMENSION_CACHE = "dimensionCache";

    /**
     * 根据实体标识获取适用范围的过滤列
     *
     * @param entityNumber 实体标识
     * @return the scope fields of the lcs_costdefconfig record of that number, in stored order
     */
    public List<Map<String, Object>> getFilterColumnsByEntityNumber(String entityNumber) {
        List<Map<String, Object>> filterColumns = new ArrayList<>(10);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("lcs_costdefconfig");
        QFilter numberFilter = new QFilter("number", "=", entityNumber);
        DynamicObject config = helper.queryOne("id,scopeentryentity,scopeentryentity.scopefieldkey,scopeentryentity.scopefieldname", new QFilter[]{numberFilter});
        if (config == null) {
            return filterColumns;
        }
        for (DynamicObject scopeDy : config.getDynamicObjectCollection("scopeentryentity")) {
            Map<String, Object> column = new HashMap<>(2);
            column.put("fieldName", scopeDy.getString("scopefieldkey"));
            column.put("caption", scopeDy.getString("scopefieldname"));
            filterColumns.add(column);
        }
        return filterColumns;
    }

    /**
     * 获取各成本业务对象已选择的维度
     *
     * @param view the bill's view
     * @return cost business object id as text -> ids of the dimensions selected for it
     */
    public Map<String, List<String>> getSelectDimensionIndexMap(IFormView view) {
        Map<String, List<String>> selectDimensionIndexMap = new HashMap<>(16);
        JSONObject dimensionCache = HRAppCache.get(view.getPageId()).get(DIMENSION_CACHE, JSONObject.class);
        if (dimensionCache == null) {
            return selectDimensionIndexMap;
        }
        for (Map.Entry<String, Object> dimension : dimensionCache.entrySet()) {
            for (Map<String, Object> costBizObjMap : (List<Map<String, Object>>) dimension.getValue()) {
                if (Boolean.TRUE.equals(costBizObjMap.get("isselected"))) {
                    String costBizId = String.valueOf(costBizObjMap.get("costbizid"));
                    selectDimensionIndexMap.computeIfAbsent(costBizId, id -> new ArrayList<>(10)).add(dimension.getKey());
                }
            }
        }
        return selectDimensionIndexMap;
    }

    /**
     * 获取祖父级页面
     *
     * @param view 当前页面
     * @return the parent's parent, or null
     */
    public IFormView getGrandParentView(IFormView view) {
        IFormView parentView = view.getParentView();
        return parentView == null ? null : parentView.getParentView();
    }

    /**
     * 根据第一步选择的维度初始化缓存数据
     *
     * @param cache           缓存数据，原地填充
     * @param grandParentView 成本结构单据页面
     * @param dimensionIds    第一步维度分录的行id; rows without a cost dimension are not seeded
     */
    public void initNewDataToCache(JSONObject cache, IFormView grandParentView, List<String> dimensionIds) {
        DynamicObject[] costBizObjs = CostBasaDataHelper.getCostBizObjects();
        for (DynamicObject dimensionDy : grandParentView.getModel().getEntryEntity("dimensionentry")) {
            String costDimensionId = dimensionDy.getString("costdimension.id");
            if (costDimensionId == null || !dimensionIds.contains(dimensionDy.getString("id"))) {
                continue;
            }
            List<Map<String, Object>> costBizObjList = new ArrayList<>(costBizObjs.length);
            for (DynamicObject costBizObj : costBizObjs) {
                Map<String, Object> costBizObjMap = new LinkedHashMap<>(8);
                costBizObjMap.put("costbizid", costBizObj.getLong("id"));
                costBizObjMap.put("isselected", Boolean.FALSE);
                costBizObjMap.put("adaptationruleent", "");
                costBizObjMap.put("adaptationruleentval", "");
                costBizObjMap.put("defaultvalruleent", "");
                costBizObjMap.put("defaultvalruleentval", "");
                costBizObjList.add(costBizObjMap);
            }
            cache.put(costDimensionId, costBizObjList);
        }
        IHRAppCache appCache = HRAppCache.get(grandParentView.getPageId());
        appCache.put(DIMENSION_CACHE, cache);
    }

    /**
     * 获取适用规则的显示描述
     *
     * @param conditionVal 序列化的条件
     * @return the condition's description, or "" for an empty value or the text "null"
     */
    public String getShowAdaptationRule(String conditionVal) {
        if (HRStringUtils.isEmpty(conditionVal) || "null".equals(conditionVal)) {
            return "";
        }
        FlexBDValueCondition condition = SerializationUtils.fromJsonString(conditionVal, FlexBDValueCondition.class);
        return condition.getDescription() == null ? "" : condition.getDescription().toString();
    }

    /**
     * 获取成本业务对象的前缀
     *
     * @return entity object number -> the cost business object's name followed by "."
     */
    public Map<String, String> getCostBizPreFixMap() {
        Map<String, String> preFixMap = new HashMap<>(16);
        for (DynamicObject costBizObj : CostBasaDataHelper.getCostBizObjects()) {
            preFixMap.put(costBizObj.getString("entityobject.number"), costBizObj.getString("name") + '.');
        }
        return preFixMap;
    }
}
