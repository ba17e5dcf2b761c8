/*
 * Builds, at bind time, a vertical tab strip with one page per cost business object from
 * CostBasaDataHelper, then opens the lcs_coststrusecondpageent form inside the selected page. Tab
 * pages are keyed tabpageap_<n>, with n counted from 1. Only the selected page gets an inner
 * container, createflexpanel_<n>, to host that form. The selected index and an index-to-object-id
 * map are kept in the parent view's page cache: tabSelected writes the index, and the next build
 * and bind read it back.
 */
package kd.hrmp.lcs.formplugin.web.basedata;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.lcs.business.basedata.CostBasaDataHelper;
import kd.hrmp.lcs.business.cost.service.CostStruService;

/**
 * 二级业务对象Tab页面插件
 *
 */
public class CostStruSecondObjectPagePlugin extends HRDataBaseEdit implements TabSelectListener {

    private static final String TABAP = "tabap";

    private static final String FLEX_PANEL_AP = "flexpanelap";

    private static final String CREATE_FLEX_PANEL_AP = "createflexpanel";

    private static final String TAB_PAGE_AP = "tabpageap";

    /**
     * Joins a key prefix to a 1-based tab index. The prefixes used here contain no underscore, so
     * the first underscore in such a key marks where the index starts.
     */
    private static final char CONCAT_UNDERLINE = '_';

    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering here routes every tab switch on the tabap control to tabSelected.
        Tab tab = getControl(TABAP);
        tab.addTabSelectListener(this);
    }

    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The tab layout is generated in code before data binding and then pushed into the
        // flexpanelap control's metadata, so the client renders the generated tabs there.
        FlexPanelAp panelAp = createAbstractFlexPanelAp();
        Map<String, Object> mapHead = new HashMap<>(16);
        mapHead.put("id", FLEX_PANEL_AP);
        // Only the generated panel's items list, which holds the tab control, is sent; the
        // flexstatus wrapper itself is not.
        mapHead.put("items", panelAp.createControl().get("items"));
        getView().updateControlMetadata(FLEX_PANEL_AP, mapHead);
    }

    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Loading the child form into createflexpanel_<index> depends on beforeBindData having
        // generated that container for the same index.
        String index = getSelectTabIndex();
        loadCostStruEntryFlex(index);
    }

    /**
     * Stores the picked tab's index in the parent cache, where createAbstractFlexPanelAp and
     * initTabSelectIndex read it, then refreshes the view.
     */
    @Override
    public void tabSelected(TabSelectEvent args) {
        String tabKey = args.getTabKey();
        // Keeps everything after the first underscore. For tabpageap_3, indexOf gives 9 and the
        // substring starts at 10, giving "3".
        String index = tabKey.substring(tabKey.indexOf(CONCAT_UNDERLINE) + 1);
        HRPageCache parentPageCache = new HRPageCache(this.getView().getParentView());
        parentPageCache.put("tabselectedindex", index);
        this.getView().updateView();
    }

    /**
     * 创建Tab页签
     *
     * @param tabAp 页签控件
     * @param name  页签名称
     * @param index 页签上标识
     * @return 页签控件
     */
    public TabAp createDynamicTabAp(TabAp tabAp, String name, int index, String tabSelectedIndex) {
        // The detail container goes into the page before the page joins the tab control, and only
        // when this page is the selected one.
        TabPageAp tabPageAp = createTabPageAp(name, index);
        firstOrCreateCurrentTabSelectIndex(index, tabSelectedIndex, tabPageAp);
        tabAp.getItems().add(tabPageAp);
        return tabAp;
    }

    /**
     * 为选中的二级对象（未选中时默认第一个）创建明细容器
     *
     * @param index         index
     * @param tabPageAp     页签控件
     * @param tabSelectedIndex tabSelectedIndex
     */
    private void firstOrCreateCurrentTabSelectIndex(int index, String tabSelectedIndex, TabPageAp tabPageAp) {
        if (isSetTabSelectIndex(index, tabSelectedIndex)) {
            FlexPanelAp statusPanelAp = new FlexPanelAp();
            statusPanelAp.setKey(CREATE_FLEX_PANEL_AP + CONCAT_UNDERLINE + index);
            statusPanelAp.setAlignItems("stretch");
            tabPageAp.getItems().add(statusPanelAp);
        }
    }

    /**
     * 判断是否需要定位选中的二级对象
     *
     * @param index         index
     * @param tabSelectedIndex tabSelectedIndex
     */
    private boolean isSetTabSelectIndex(int index, String tabSelectedIndex) {
        // With nothing cached, page 1 is chosen. Otherwise the cached text must equal the index
        // text exactly, so "2" matches index 2. An empty cached string matches no page.
        return (tabSelectedIndex == null && index == 1) || (tabSelectedIndex != null && tabSelectedIndex.equals(String.valueOf(index)));
    }

    /**
     * 创建页签
     *
     * @param name  页签名
     * @param index 页签标识
     * @return Tab页
     */
    private TabPageAp createTabPageAp(String name, int index) {
        TabPageAp tabPageAp = new TabPageAp();
        // tabSelected and getSelectTabIndex parse the key tabpageap_<index> back into the index.
        tabPageAp.setKey(TAB_PAGE_AP + CONCAT_UNDERLINE + index);
        tabPageAp.setName(new LocaleString(name));
        tabPageAp.setBackColor("#ffffff");
        tabPageAp.setFontSize(14);
        return tabPageAp;
    }

    /**
     * 创建二级对象布局控件
     *
     * @return 二级对象布局控件
     */
    private FlexPanelAp createAbstractFlexPanelAp() {
        FlexPanelAp statusPanelAp = new FlexPanelAp();
        statusPanelAp.setKey("flexstatus");
        TabAp tabAp = new TabAp();
        tabAp.setKey(TABAP);
        tabAp.setTabStyle(1);
        IFormView parentView = this.getView().getParentView();
        CostStruService costStruService = new CostStruService();
        // Maps each cost business object id, as text, to the entries already chosen for it in the
        // parent view. A null or empty map makes every tab use its plain name.
        Map<String, List<String>> selectDimensionIndexMap = costStruService.getSelectDimensionIndexMap(parentView);
        HRPageCache parentPageCache = new HRPageCache(parentView);
        // A null value here means no tab has been picked yet, so isSetTabSelectIndex falls back to
        // page 1.
        String tabSelectedIndex = parentPageCache.get("tabselectedindex", String.class);
        DynamicObject[] costBizObjs = CostBasaDataHelper.getCostBizObjects();
        Map<String, String> indexCostBizObjIdMap = createTabAp(tabAp, selectDimensionIndexMap, tabSelectedIndex, costBizObjs);
        // Saved in the parent cache so a tab index can be turned back into its object id, for
        // example "1" into the first object's id.
        parentPageCache.put("indexcostbizobjidmap", indexCostBizObjIdMap);
        tabAp.setTabDirection("vertical");
        statusPanelAp.getItems().add(tabAp);
        return statusPanelAp;
    }

    /**
     * 构建二级对象页签控件
     *
     * @param tabAp                  页签控件
     * @param selectDimensionIndexMap 二级对象集合已经选择数量
     * @param tabSelectedIndex          被选中的二级对象
     * @param costBizObjs            二级对象集合（目的收集二级对象ID）
     * @return 二级对象与ID映射关系
     */
    private Map<String, String> createTabAp(TabAp tabAp, Map<String, List<String>> selectDimensionIndexMap, String tabSelectedIndex, DynamicObject[] costBizObjs) {
        Map<String, String> indexCostBizObjIdMap = new HashMap<>(16);
        // Both branches fill the same map and create tabs in the same order; they differ only in
        // how the tab names are built.
        if (selectDimensionIndexMap != null && !selectDimensionIndexMap.isEmpty()) {
            createDynamicTabApBySelectNumber(tabAp, selectDimensionIndexMap, tabSelectedIndex, costBizObjs, indexCostBizObjIdMap);
        } else {
            createDynamicTabAp(tabAp, tabSelectedIndex, costBizObjs, indexCostBizObjIdMap);
        }
        return indexCostBizObjIdMap;
    }

    /**
     * 创建二级对象Tab页
     *
     * @param tabAp              页签控件
     * @param tabSelectedIndex      选中索引
     * @param costBizObjs        二级对象
     * @param indexCostBizObjIdMap 二级对象和Id映射关系
     */
    private void createDynamicTabAp(TabAp tabAp, String tabSelectedIndex, DynamicObject[] costBizObjs, Map<String, String> indexCostBizObjIdMap) {
        for (int i = 0; i < costBizObjs.length; i++) {
            String name = costBizObjs[i].getString("name");
            long id = costBizObjs[i].getLong("id");
            createDynamicTabAp(tabAp, name, i + 1, tabSelectedIndex);
            // Indexes are 1-based to match the tab keys, so the object at position 0 becomes tab
            // "1".
            indexCostBizObjIdMap.put(String.valueOf(i + 1), String.valueOf(id));
        }
    }

    /**
     * 创建二级对象Tab页(带关联数量）
     *
     * @param tabAp                   页签控件
     * @param selectDimensionIndexMap 二级对象集合已经选择数量
     * @param tabSelectedIndex           选中索引
     * @param costBizObjs             二级对象
     * @param indexCostBizObjIdMap    二级对象和Id映射关系
     */
    private void createDynamicTabApBySelectNumber(TabAp tabAp, Map<String, List<String>> selectDimensionIndexMap, String tabSelectedIndex, DynamicObject[] costBizObjs, Map<String, String> indexCostBizObjIdMap) {
        for (int i = 0; i < costBizObjs.length; i++) {
            long costBizObjId = costBizObjs[i].getLong("id");
            // Looked up by the id as text. An object named X with three selected entries is
            // labelled X(3); an empty or absent list leaves just X.
            List<String> dynamicObjects = selectDimensionIndexMap.get(String.valueOf(costBizObjId));
            String name;
            if (!CollectionUtils.isEmpty(dynamicObjects)) {
                name = costBizObjs[i].getString("name") + '(' + dynamicObjects.size() + ')';
            } else {
                name = costBizObjs[i].getString("name");
            }
            // The map entry is stored before the tab is created, but each pair uses the same i +
            // 1, so indexes and tab keys stay aligned.
            indexCostBizObjIdMap.put(String.valueOf(i + 1), String.valueOf(costBizObjId));
            createDynamicTabAp(tabAp, name, i + 1, tabSelectedIndex);
        }
    }

    /**
     * 获取当前选中的Tab页索引
     *
     * @return tab页签索引
     */
    private String getSelectTabIndex() {
        Tab tab = getControl(TABAP);
        // The cached tab is activated first, so the returned index is the page whose container
        // the tabs were just built with.
        initTabSelectIndex(tab);
        String currentTab = tab.getCurrentTab();
        // A bare tabpageap key with no suffix is treated as the first page.
        if (TAB_PAGE_AP.equals(currentTab)) {
            currentTab = TAB_PAGE_AP + CONCAT_UNDERLINE + '1';
        }
        return currentTab.substring(currentTab.indexOf(CONCAT_UNDERLINE) + 1);
    }

    private void initTabSelectIndex(Tab tab) {
        HRPageCache parentPageCache = new HRPageCache(this.getView().getParentView());
        String tabSelectedIndex = parentPageCache.get("tabselectedindex", String.class);
        if (tabSelectedIndex != null && !tabSelectedIndex.isEmpty()) {
            tab.activeTab(TAB_PAGE_AP + CONCAT_UNDERLINE + tabSelectedIndex);
        }
    }

    /**
     * 加载二级对象明细
     *
     * @param index 页签索引
     */
    private void loadCostStruEntryFlex(String index) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // Targets the container that is generated only inside the selected page, so the child form
        // appears in that page.
        formShowParameter.getOpenStyle().setTargetKey(CREATE_FLEX_PANEL_AP + CONCAT_UNDERLINE + index);
        formShowParameter.setFormId("lcs_coststrusecondpageent");
        getView().showForm(formShowParameter);
        // Opening the child form must not count as an edit of this form, so the changed flag is
        // cleared afterwards.
        getView().getModel().setDataChanged(Boolean.FALSE);
    }
}
