/*
 * Backs a classification picker that offers an autocomplete and a tree shown in a modal dialog.
 * Both get their items from loadClassifList, which asks the "systemData" managed bean for either
 * the whole classification or the matches for a text query. Tree root, search word, language,
 * folder-selection flag and the chosen item are kept in the StateHelper, so they carry over
 * between requests; the data bean and the classification date are only cached in plain fields.
 * loadRoot must run before the tree is shown, because it copies lang and isSelectNode from the
 * attributes into state. A pick from either control is written into the selectedCode, selectedText
 * and selectedClassif value expressions, and then the onComplete script runs if one is given.
 */
package com.jaldeza.indexui;

import com.jaldeza.system.BaseSystemData;
import com.jaldeza.system.db.dto.SystemClassif;
import com.jaldeza.system.exceptions.DbErrorException;
import com.jaldeza.system.utils.JSFUtils;
import com.jaldeza.system.utils.TreeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.application.FacesMessage;
import javax.faces.component.FacesComponent;
import javax.faces.component.UINamingContainer;

import org.primefaces.PrimeFaces;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.event.SelectEvent;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesComponent(value = "selectOneModalA", createTag = true)
public class SelectOneModalA extends UINamingContainer {

    //--- properties enum, so can use only pointers to property names instead of hard values
    private enum PropertyKeys {

        root,
        codeClassif,
        selectedNode,
        searchWord,
        isSelectNode,
        showMe,
        autoItem,
        autoList,
        lang;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(SelectOneModalA.class);

    /**
     * Resolved lazily by getSystemData and held in a plain field, so it is not part of the
     * component's saved state.
     */
    private BaseSystemData systemData = null;

    /**
     * Filled on the first call to getDateClassif and then reused by every later lookup on this
     * instance.
     */
    private Date dateClassif = null;

    /**
     * Autocomplete source that never returns null: a blank query (unless compType is 4), a missing
     * codeClassif or a failed lookup all give an empty list, and failures are only logged. The
     * compType attribute must be set, because casting a missing value to int throws
     * NullPointerException outside the try.
     */
    public List<SystemClassif> actionComplete(String query) {

        List<SystemClassif> result = null;

        int compType = (int) getAttributes().get("compType");

        // component type 4 loads the list even without a query
        if ((query != null && !query.trim().isEmpty()) || compType == 4) {
            try {
                Long codeClassif = getCodeClassif();
                if (codeClassif != null) {
                    // With compType 4 a null query loads the whole classification, while an empty
                    // query "" goes to queryClassification as "".
                    result = loadClassifList(codeClassif, false, query);
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }

        return result != null ? result : new ArrayList<>();
    }
    
    /**
     * The root is nulled before loadRoot so that the tree is rebuilt even when saveStateTree would
     * otherwise keep the existing root.
     */
    public void clear() throws DbErrorException {
        this.setSearchWord("");
        this.setRoot(null);
        this.loadRoot();
    }
    
    /**
     * Each bound expression is nulled only if present, then the cached autoItem is dropped so that
     * getAutoSelectItem does not return the old item.
     */
    public void clearInput() {

        ValueExpression exprForCode = this.getValueExpression("selectedCode");
        ELContext ctx = getFacesContext().getELContext();
        if( exprForCode!=null ) {
            exprForCode.setValue(ctx, null);
        }

        ValueExpression exprForText = this.getValueExpression("selectedText");
        if( exprForText!=null ) {
            exprForText.setValue(ctx, null);
        }

        ValueExpression exprForClassif = this.getValueExpression("selectedClassif");
        if( exprForClassif!=null ) {
            exprForClassif.setValue(ctx, null);
        }

        setAutoSelectItem(null);
    }
    
    /**
     * Returns the cached item, or decodes it from the selectedCode attribute using codeClassif,
     * lang, the date and userId (-1 when absent) and caches the result. On DbErrorException it
     * adds a global error message and returns null. A null result is cached as null, so the decode
     * is tried again on the next call.
     */
    public SystemClassif getAutoSelectItem() {
        
        SystemClassif sc = (SystemClassif) getStateHelper().eval(PropertyKeys.autoItem, null);
        
        if( sc==null ) {
            
            // try to init selectedItem from selectedCode
            Long defaultCode = (Long) getAttributes().get("selectedCode");
            if( defaultCode!=null ) {
                Long userId = (Long) getAttributes().get("userId");
                if( userId==null ) userId = -1L;
                try {
                    sc = getSystemData().decodeItemFull(getCodeClassif(), defaultCode, getLang(), getDateClassif(), userId);
                    setAutoSelectItem(sc);
                } catch (DbErrorException e) {
                    JSFUtils.addGlobalMessage(FacesMessage.SEVERITY_ERROR, "Грешка при работата! Грешка при инициализиране на autoComplete!");
                }
            }
        }
        
        return sc;
    }

    /**
     * A codeClassif pinned in state by loadRoot (when saveStateTree is on) takes precedence over
     * the attribute.
     */
    public Long getCodeClassif() {
        Long codeClassif = (Long) getStateHelper().eval(PropertyKeys.codeClassif, null);
        if (codeClassif == null) {
            return (Long) getAttributes().get("codeClassif");
        }
        return codeClassif;
    }

    public Boolean getIsSelectNode() {

        return (Boolean) getStateHelper().eval(PropertyKeys.isSelectNode, true);
    }

    public TreeNode getRoot() {
 
        return (TreeNode) getStateHelper().eval(PropertyKeys.root, null);
    }

    public String getSearchWord() {

        return (String) getStateHelper().eval(PropertyKeys.searchWord, "");
    }

    public TreeNode getSelectedNode() {

        return (TreeNode) getStateHelper().eval(PropertyKeys.selectedNode, null);
    }

    public boolean isShowMe() {

        return (boolean) getStateHelper().eval(PropertyKeys.showMe, false);
    }

    /**
     * The saveStateTree attribute must be set, because unboxing a missing value throws
     * NullPointerException. When it is true, codeClassif is pinned in state and an existing root
     * is reused. When it is false, the tree is rebuilt on every call. Without codeClassif only a
     * global error message is added and showMe is left unchanged.
     */
    public void loadRoot() throws DbErrorException {

        LOGGER.debug("loadRoot");

        setLang((Long) getAttributes().get("lang"));
        setIsSelectNode((Boolean) getAttributes().get("isSelectNode"));
        setSearchWord("");

        Long codeClassif = getCodeClassif();

        Boolean saveStateTree = (Boolean) getAttributes().get("saveStateTree");
        if( saveStateTree ) {
            setCodeClassif(codeClassif);
        }

        if (codeClassif != null) {

            setShowMe(true);

            if (getRoot() == null || !saveStateTree) {

                LOGGER.debug("Loading tree with classifCode:{}", codeClassif);

                try {

                    Boolean sortByName = (Boolean) getAttributes().get("sortByName");

                    @SuppressWarnings("unchecked")
                    Map<Long, Object> specifics = (Map<Long, Object>) getAttributes().get("specifics");

                    // sort by name if has specifics
                    if( specifics!=null && !specifics.isEmpty() ) {
                        // A non-empty specifics map forces sorting by name whatever the sortByName
                        // attribute says.
                        sortByName = true;
                    }

                    // The flag is true only when sortByName is explicitly false, so null counts as
                    // not false. The null query makes this load the whole classification.
                    List<SystemClassif> classifList = loadClassifList(codeClassif, Boolean.FALSE.equals(sortByName), null);

                    Boolean expanded = (Boolean) getAttributes().get("expanded");

                    @SuppressWarnings("unchecked")
                    List<Long> readOnlyCodes = (List<Long>) getAttributes().get("readOnlyCodes");

                    // Builds the tree from the flat list, passing the sorting, expansion and
                    // read-only codes taken from the attributes.
                    TreeNode rootNode = new TreeUtils().loadTreeData3(classifList, "", sortByName, expanded, readOnlyCodes, null);
                    setRoot(rootNode);

                } catch (Exception e) {
                    // Any failure, including a DbErrorException from the lookup, is wrapped in a
                    // new DbErrorException with a fixed message.
                    throw new DbErrorException("Възникна грешка при работа са базата данни!", e);
                }
            }
        } else {
            JSFUtils.addGlobalMessage(FacesMessage.SEVERITY_ERROR, "Грешка при работата! Не е подаден код на класификация.");
        }
    }

    public void onItemClearAutoComplete() {

        LOGGER.debug("onItemClearAutoComplete");
        clearInput();
    }
    
    /**
     * Writes code, text and item into whichever bound expressions exist, then runs the onComplete
     * script on the client.
     */
    public void onItemSelectAutoComplete(SelectEvent event) {

        SystemClassif item = (SystemClassif) event.getObject();

        LOGGER.debug("onItemSelectAutoComplete: {}", item);

        ELContext ctx = getFacesContext().getELContext();

        ValueExpression exprForCode = this.getValueExpression("selectedCode");
        if( exprForCode!=null ) {
            exprForCode.setValue(ctx, item.getCode());
        }

        ValueExpression exprForText = this.getValueExpression("selectedText");
        if( exprForText!=null ) {
            exprForText.setValue(ctx, item.getTekst());
        }

        ValueExpression exprForClassif = this.getValueExpression("selectedClassif");
        if( exprForClassif!=null ) {
            exprForClassif.setValue(ctx, item);
        }

        // on complete remote commands execute them
        String remoteCommand = (String) getAttributes().get("onComplete");
        if (remoteCommand != null && !remoteCommand.equals("")) {
            PrimeFaces.current().executeScript(remoteCommand);
        }
    }
    
    /**
     * When the node is a folder and folder selection is off, the click only toggles expansion and
     * unselects the node, and the bound values are left unchanged.
     */
    public void onNodeSelect(NodeSelectEvent event) {

        ELContext ctx = getFacesContext().getELContext();

        // select only if node not folder OR allow folders selection
        if (!event.getTreeNode().isLeaf() && !getIsSelectNode()) {
            // kato kliknem na node-to se razkrivat / zatvarjat nodovete
            event.getTreeNode().setExpanded(!event.getTreeNode().isExpanded());
            // Keeps the folder from appearing as the tree's current selection.
            event.getTreeNode().setSelected(false);
        } else {
            // else select the node
            SystemClassif selectedClassif = (SystemClassif) event.getTreeNode().getData();
            LOGGER.debug("Selected node from tree: {}", selectedClassif.getTekst());

            // The bold tags are removed from the node's own data object too, so its label changes
            // as well. For example, "<b>Sof</b>ia" becomes "Sofia".
            String selText = selectedClassif.getTekst();
            selText = selText.replace("<b>", "");
            selText = selText.replace("</b>", "");
            selectedClassif.setTekst(selText);
            
            ValueExpression exprForText = this.getValueExpression("selectedText");
            if( exprForText!=null ) {
                exprForText.setValue(ctx, selText);
            }

            ValueExpression exprForCode = this.getValueExpression("selectedCode");
            if( exprForCode!=null ) {
                exprForCode.setValue(ctx, selectedClassif.getCode());
            }

            ValueExpression exprForClassif = this.getValueExpression("selectedClassif");
            if( exprForClassif!=null ) {
                exprForClassif.setValue(ctx, selectedClassif);
            }

            // close the dialog
            String dialogWidgetVar = "PF('one" + getClientId() + "').hide();";
            PrimeFaces.current().executeScript(dialogWidgetVar);

            // on complete remote commands execute them
            String remoteCommand = (String) getAttributes().get("onComplete");
            if (remoteCommand != null && !remoteCommand.equals("")) {
                PrimeFaces.current().executeScript(remoteCommand);
            }
            
            // save item to set it in binded object
            setAutoSelectItem(selectedClassif);
        }
    }

    /**
     * Replaces the root with the full list filtered by the search word. With saveStateTree on, a
     * later loadRoot keeps this filtered tree, because the root is no longer null; clear resets
     * it.
     */
    public void search() throws DbErrorException {

        Long codeClassif = getCodeClassif();

        if (codeClassif != null) {

            LOGGER.debug("Searching for classif with: {}", getSearchWord());

            try {

                // load classifList
                List<SystemClassif> classifList = loadClassifList(codeClassif, false, null);

                // filter classifList
                TreeNode rootNode = new TreeUtils().fTree(classifList, getSearchWord(), true, true, null, null);
                setRoot(rootNode);
            } catch (Exception e) {
                throw new DbErrorException("Възникна грешка при работа са базата данни!", e);
            }

        } else {
            JSFUtils.addGlobalMessage(FacesMessage.SEVERITY_ERROR, "Грешка при работата! Не е подаден код на класификация.");
        }
    }

    public void setAutoSelectItem(SystemClassif autoSelectItem) {
        getStateHelper().put(PropertyKeys.autoItem, autoSelectItem);
    }
    
    public void setCodeClassif(Long codeClassif) {

        getStateHelper().put(PropertyKeys.codeClassif, codeClassif);
    }

    public void setIsSelectNode(Boolean selectNode) {

        getStateHelper().put(PropertyKeys.isSelectNode, selectNode);
    }

    public void setRoot(TreeNode root) {

        getStateHelper().put(PropertyKeys.root, root);
    }

    public void setSearchWord(String searchWord) {

        // The argument must not be null, because trim is called on it.
        getStateHelper().put(PropertyKeys.searchWord, searchWord.trim());
    }

    public void setSelectedNode(TreeNode selectedNode) {

        getStateHelper().put(PropertyKeys.selectedNode, selectedNode);
    }

    public void setShowMe(boolean showMe) {

        getStateHelper().put(PropertyKeys.showMe, showMe);
    }

    /**
     * A null query loads the whole classification for the user (userId -1 when absent) and takes
     * the code from getCodeClassif() rather than the argument. A non-null query runs a text search
     * that takes no userId.
     */
    List<SystemClassif> loadClassifList(Long codeClassif, boolean fixPrev, String query) throws DbErrorException {

        Long userId = (Long) getAttributes().get("userId");

        if( userId==null ) userId = -1L;
        
        List<SystemClassif> classifList;

        if( query==null ) {
            classifList = getSystemData().getSysClassification(getCodeClassif(), getDateClassif(), getLang(), userId);

        } else {
            classifList = getSystemData().queryClassification(codeClassif, query, getDateClassif(), getLang());
        }
        
        return classifList;
    }

    /**
     * Defaults to the current time when no dateClassif attribute is set. The value stays cached,
     * so later attribute changes are not seen by this instance.
     */
    private Date getDateClassif() {
        if( dateClassif==null ) {
            dateClassif = (Date) getAttributes().get("dateClassif");
            if( dateClassif==null ) {
                dateClassif = new Date();
            }
        }
        return dateClassif;
    }

    /**
     * Looked up by the bean name "systemData" on the first call only.
     */
    private BaseSystemData getSystemData() {

        if (systemData == null) {

            systemData = (BaseSystemData) JSFUtils.getManagedBean("systemData");
        }
        return systemData;
    }

    public Long getLang() {
        // Falls back to 1 when no language has been stored.
        return (Long) getStateHelper().eval(PropertyKeys.lang, 1L);
    }

    public void setLang(Long lang) {
        getStateHelper().put(PropertyKeys.lang, lang);
    }
}
