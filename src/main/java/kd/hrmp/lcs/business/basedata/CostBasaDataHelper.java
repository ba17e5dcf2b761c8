/*
 * Reads the cost structure's base data.
 */
package kd.hrmp.lcs.business.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 成本结构基础资料帮助类
 *
 */
public class CostBasaDataHelper {

    /**
     * 获取已启用的成本业务对象
     *
     * @return the enabled records of lcs_costbizobj, in stored order
     */
    public static DynamicObject[] getCostBizObjects() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("lcs_costbizobj");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        return serviceHelper.query("id,name,entityobject", new QFilter[]{enableFilter});
    }
}
