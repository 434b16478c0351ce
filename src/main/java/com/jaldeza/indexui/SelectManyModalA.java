package com.jaldeza.indexui;

import com.jaldeza.system.BaseSystemData;
import com.jaldeza.system.BaseUserData;
import com.jaldeza.system.db.dto.SystemClassif;
import com.jaldeza.system.exceptions.DbErrorException;
import com.jaldeza.system.utils.JSFUtils;
import com.jaldeza.system.utils.SysClassifUtils;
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
import org.primefaces.event.UnselectEvent;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Компонент за многоселектен избор на кодове от класификация
 * 
 * Параметри:
 * 
 * - selectedText; :String; Текст, който показва кодовете от избраната класификация и може да бъде показан на друго място;
 * - showRadioBtn; :Boolean; Флаг, който указва дали да бъдат показани радиобутони.
 * - isSelectNode; :Boolean; Флаг, който указва дали е позволен избор на елемент, който не е листо.
 * - codeClassif; :Long; Код на класификацията, която се зарежда в дървото.
 * - selectedClassifs(scp); :List<SystemClassif>; Избраните елементи от класификацията, които се предават от друг компонент,
 * - selectedCodes(scp); :List<Long>; Избраните кодове от класификацията, които се предават от друг компонент,
 * - userId; :Long; Стойност -1 показва, че не се филтрира по потребител, а стойност <> от -1 филтрира кодовете в системната класификация за потребител,
 * - dateClassif; :Date; Дата, към която да бъде зареден класификаторът,
 * - expanded(scp); :Boolean; Автоматично разширяване на дървото
 * - sortByName(scp); :Boolean; Подредба на кодовете по име или по код
 * - readOnlyCodes(scp); :List<Long>; Кодове, които са само за четене
 */
@FacesComponent(value = "selectManyModalA",createTag = true)
public  class SelectManyModalA extends UINamingContainer {

    /**
     * Keys for values kept in the state helper so that they survive between requests.
     */
    private enum PropertyKeys {
        root,
        codeClassif1,
        selectedNode,
        tempCodes,
        tempClassifs,
        searchWord,
        isSelectNode,
        showMe,
        selectedType,
        lang
    }
    
    private static final Logger LOGGER = LoggerFactory.getLogger(SelectManyModalA.class); 
    
    
    // надписи на радиобутоните 
    private static String [] lblRadioBtnDefault = {
        "избрано", "избрано и подчинени", "подчинени"
    };
    
    private BaseSystemData systemData = null;
    private BaseUserData userData = null;
    private Date dateClassif = null;

    /**
     * Автоматично допълване
     *
     * @param query Заявка за търсене
     * @return Връща списък със заредени класификатори
     */
    public List<SystemClassif> actionComplete(String query) {
        List<SystemClassif> result = null;
        int compType = (int) this.getAttributes().get("compType");
        // && binds before ||. A blank query is searched only when compType is 4, and a null query
        // then loads the whole classification.
        if (query != null && !query.trim().isEmpty() || compType == 4) {
            try {
                Long codeClassif1 = this.getCodeClassif1();
                if (codeClassif1 != null) {
                    result = this.loadClassifList(codeClassif1, false, query);
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        return result != null ? result : new ArrayList<SystemClassif>();
    }

    /**
     * Потвърждава избраните кодове
     */
    public void actionConfirm() throws DbErrorException {
        List<Long> tmpArr = this.getTempCodes();
        // The text is built from the pending codes before they are written to the outside
        // bindings.
        String seltxt = this.sbSelectedText(tmpArr);
        ValueExpression expr = this.getValueExpression("selectedCodes");
        ELContext ctx = this.getFacesContext().getELContext();
        if (expr != null) {
            expr.setValue(ctx, tmpArr);
        }
        expr = this.getValueExpression("selectedClassifs");
        if (expr != null) {
            expr.setValue(ctx, this.getTempClassifs());
        }
        expr = this.getValueExpression("selectedText");
        ctx = this.getFacesContext().getELContext();
        if (expr != null) {
            expr.setValue(ctx, seltxt);
        }
        // Only the pending classifs are reset after confirming. The pending codes stay as they
        // are.
        this.setTempClassifs(new ArrayList<>());
        // The onComplete script runs only after all bound values have been written.
        String remoteCommand = (String) this.getAttributes().get("onComplete");
        if (remoteCommand != null && !remoteCommand.equals("")) {
            PrimeFaces.current().executeScript(remoteCommand);
        }
    }

    /**
     * Обработва добавяне или премахване на елемент чрез autocomplete
     *
     * @param addItem Флаг за добавяне или премахаване на кодове
     * @param item Избран клас
     * @throws DbErrorException Грешка при работа с базата данни
     */
    public void autoCompleteResult(boolean addItem, SystemClassif item) throws DbErrorException {

        ValueExpression expr = this.getValueExpression("selectedCodes");
        List<Long> tmpArr = this.getTempCodes();
        boolean noPendingCodes = false;
        List<SystemClassif> selectedClassifs = (List<SystemClassif>) this.getAttributes().get("selectedClassifs");
        if (tmpArr == null) {
            tmpArr = new ArrayList<>();
            noPendingCodes = true;
        }
        if (selectedClassifs != null && !selectedClassifs.isEmpty()) {
            int n = selectedClassifs.size();
            boolean isNew = true;
            // Проверка дали такъв клас вече го има, тогава не го добавяме
            for (int i = 0; i < (addItem ? n - 1 : n); i++) {
                Long codeR = selectedClassifs.get(i).getCode();
                // When no codes were stored yet, the earlier selected codes start the new list.
                if (noPendingCodes) {
                    tmpArr.add(codeR);
                }
                if (codeR.equals(item.getCode())) {
                    isNew = false;
                }
            }
            if (addItem) {
                if (isNew) {
                    tmpArr.add(item.getCode());
                } else {
                    selectedClassifs.remove(n - 1);
                }
            } else {
                tmpArr.remove(item.getCode());
            }

        } else {
            // With no selected classifs, the selection is emptied whatever the item was.
            tmpArr = new ArrayList<>();
        }
        expr = this.getValueExpression("selectedCodes");
        ELContext ctx = this.getFacesContext().getELContext();
        // The pending codes are stored before being pushed out, so the modal and the outer field
        // hold the same list.
        this.setTempCodes(tmpArr);
        if (expr != null) {
            expr.setValue(ctx, tmpArr);
        }
        expr = this.getValueExpression("selectedText");
        ctx = this.getFacesContext().getELContext();
        if (expr != null) {
            String seltxt = this.sbSelectedText(tmpArr);
            expr.setValue(ctx, seltxt);
        }

        String remoteCommand = (String) this.getAttributes().get("onComplete");
        if (remoteCommand != null && !remoteCommand.equals("")) {
            PrimeFaces.current().executeScript(remoteCommand);
        }
    }

    /**
     * Изчиства формата
     */
    public void clear() throws DbErrorException {
        this.setSearchWord("");
        // The root is dropped first so loadRoot rebuilds the tree even when the tree state is
        // kept.
        this.setRoot(null);
        this.loadRoot();
    }

    /**
     * При бутона Clear на таблицата
     */
    public void clearCodesTable() {
        // Only the pending selection in the modal is cleared. The outer bound values remain until
        // confirmed.
        this.setTempCodes(new ArrayList<Long>());
        this.setTempClassifs(new ArrayList<SystemClassif>());
    }

    /**
     * Изчиства полето "Избрани"(да не се обърква с чистенето на таблицата)
     */
    public void clearInput() {
        ValueExpression exprForCodes = this.getValueExpression("selectedCodes");
        ValueExpression exprForText = this.getValueExpression("selectedText");
        ValueExpression exprForClassifs = this.getValueExpression("selectedClassifs");
        ELContext ctx = this.getFacesContext().getELContext();
        if (exprForCodes != null) {
            exprForCodes.setValue(ctx, new ArrayList<Long>());
        }
        if (exprForText != null) {
            // Unlike the codes, the text binding gets null, not an empty value.
            exprForText.setValue(ctx, null);
        }
        if (exprForClassifs != null) {
            exprForClassifs.setValue(ctx, new ArrayList<SystemClassif>());
        }
        this.setTempCodes(new ArrayList<Long>());
        this.setTempClassifs(new ArrayList<SystemClassif>());
    }

    public Long getCodeClassif1() {
        Long codeClassif1 = (Long) getStateHelper().eval(PropertyKeys.codeClassif1, null);
        // A code saved in state wins; otherwise the codeClassif attribute is read on each call.
        if (codeClassif1 == null) {
            return (Long) this.getAttributes().get("codeClassif");
        } else {
            return codeClassif1;
        }
    }

    /**
     * Връща датата на класификацията
     *
     * @return Дата на класификацията
     */
    public Date getCurrentDate() {
        return this.getDateClassif();
    }

    /**
     * Дали е разрешено избирана на маркирания елемент
     *
     * @return Разрешено или не
     */
    public Boolean getIsSelectNode() {
        return (Boolean) getStateHelper().eval(PropertyKeys.isSelectNode, true);
    }
    
    /**
     * Код на текущият език
     * @return лонг с код. При липса по дефаулт 1L
     */
    public Long getLang() {
      // Without a stored value, language code 1 is used.
      return (Long) getStateHelper().eval(PropertyKeys.lang,1L);  
    }

    /**
     * Задава кода на езика
     * @param lang Код на език
     */
    public void setLang(Long lang) {
        getStateHelper().put(PropertyKeys.lang, lang);
    }

    /**
     * Текст значение на радиобутоните
     *
     * @return Масив от значение
     */
    public String[] getLblRadioBtnDefault() {
        // Index 0, 1 and 2 correspond to selectedType "0", "1" and "2".
        return lblRadioBtnDefault;
    }

    /**
     * Root на дървото
     *
     * @return Root на дървото
     */
    public TreeNode getRoot() {
        return (TreeNode) getStateHelper().eval(PropertyKeys.root, null);
    }

    /**
     * Търсен текст
     *
     * @return Търсен текст
     */
    public String getSearchWord() {
        return (String) getStateHelper().eval(PropertyKeys.searchWord, "");
    }

    /**
     * Избрания елемент от дървото
     *
     * @return Избран елемент от дървото
     */
    public TreeNode getSelectedNode() {
        return (TreeNode) getStateHelper().eval(PropertyKeys.selectedNode, null);
    }

    /**
     * Тип дали да е самоизбрания или и подчинени
     *
     * @return Тип на избраните елементи
     */
    public String getSelectedType() {
        // "0" means only the chosen element, as in the first radio label.
        return (String) getStateHelper().eval(PropertyKeys.selectedType, "0");
    }

    /**
     * Класификатори, които са избрани
     *
     * @return Класификатори, които са избрани
     */
    public List<SystemClassif> getTempClassifs() {
        return (List<SystemClassif>) getStateHelper().eval(PropertyKeys.tempClassifs, new ArrayList<SystemClassif>());

    }

    /**
     * Кодове, които са избрани
     *
     * @return Кодове, които са избрани
     */
    public List<Long> getTempCodes() {
        // Unlike tempClassifs, the default here is null, so callers must create the list
        // themselves.
        return (List<Long>) getStateHelper().eval(PropertyKeys.tempCodes, null);
    }

    public boolean isShowMe() {
        return (boolean) getStateHelper().eval(PropertyKeys.showMe, false);
    }

    /**
     * Основния метод за зареждане на дървото
     *
     * При отваряне на модала да зареди дървото
     */
    public void loadRoot() throws DbErrorException {
        // When no classifs are passed, tempClassifs keeps its earlier value and the codes below
        // are derived from it.
        List<SystemClassif> selectedClassifs = (List<SystemClassif>) this.getAttributes().get("selectedClassifs");
        if (selectedClassifs != null && !selectedClassifs.isEmpty()) {
            this.setTempClassifs(selectedClassifs);
        }
        // Codes are reset before loading, so no codes from an earlier opening remain. Passed
        // selectedCodes take precedence over codes built from the classifs.
        this.setTempCodes(new ArrayList<Long>());
        List<Long> selectedCodes = (List<Long>) this.getAttributes().get("selectedCodes");
        if (selectedCodes != null && !selectedCodes.isEmpty()) {
            this.setTempCodes(selectedCodes);
        } else if (this.getTempClassifs() != null) {
            List<Long> tmpArr = new ArrayList<>();
            for (SystemClassif item : this.getTempClassifs()) {
                tmpArr.add(item.getCode());
            }
            this.setTempCodes(tmpArr);
        }
        this.setSelectedType("0");
        this.setIsSelectNode((Boolean) this.getAttributes().get("isSelectNode"));
        this.setSearchWord("");
        Long codeClassif1 = this.getCodeClassif1();
        Boolean saveStateTree = (Boolean) this.getAttributes().get("saveStateTree");
        // The code is put into state only when the tree state is kept, and then it wins over the
        // codeClassif attribute in getCodeClassif1.
        if (saveStateTree) {
            this.setCodeClassif1(codeClassif1);
        }
        if (codeClassif1 != null) {
            this.setShowMe(true);
            // The tree is rebuilt on every opening unless saveStateTree is set and a root already
            // exists.
            if (this.getRoot() == null || !saveStateTree) {
                LOGGER.debug("Loading tree with classifCode:{}", codeClassif1);
                try {
                    Boolean sortByName = (Boolean) this.getAttributes().get("sortByName");
                    Map<Long, Object> specifics = (Map<Long, Object>) this.getAttributes().get("specifics");                    
                    // A non-empty specifics map forces sorting by name when the tree is built.
                    if (specifics != null && !specifics.isEmpty()) {
                        sortByName = true;
                    }
                    List<SystemClassif> classifList = loadClassifList(codeClassif1, Boolean.FALSE.equals(sortByName), null);
                    Boolean expanded = (Boolean) this.getAttributes().get("expanded");
                    List<Long> readOnlyCodes = (List<Long>) this.getAttributes().get("readOnlyCodes");
                    TreeNode rootNode = new TreeUtils().loadTreeData3(classifList, "", sortByName, expanded, readOnlyCodes, null);
                    this.setRoot(rootNode);
                } catch (Exception e) {
                    throw new DbErrorException("Възникна грешка при работа са базата данни!", e);
                }
            }

        } else {
            JSFUtils.addGlobalMessage(FacesMessage.SEVERITY_ERROR, "Грешка при работата! Не е подаден код на класификация.");
        }
    }


    /**
     * Събитие - при избор на клас от автокомплийта.
     *
     * @param event Събитие
     * @throws DbErrorException Грешка при работа с базата данни
     */
    public void onItemSelectAutoComplete(SelectEvent event) throws DbErrorException {
        SystemClassif item = (SystemClassif) event.getObject();
        LOGGER.debug("selectManyModalA.... onItemSelectAutoComplete: {}", item);
        this.autoCompleteResult(true, item);
    }

    /**
     * Събитие , ако е изтрит стойностния клас от аутокомплийта
     *
     * @param event Събитие
     * @throws DbErrorException Грешка при работа с базата данни
     */
    public void onItemUnselectAutoComplete(UnselectEvent event) throws DbErrorException {
        SystemClassif item = (SystemClassif) event.getObject();
        LOGGER.debug("onItemUnselectAutoComplete");
        this.autoCompleteResult(false, item);
    }

    /**
     * Събитие - при селект на елемент от дървото
     *
     * @param event Събитие
     */
    public void onNodeSelect(NodeSelectEvent event) throws DbErrorException {

        Boolean showRadioBtn = (Boolean) this.getAttributes().get("showRadioBtn");
        // selectedType is "0", "1" or "2", matching the labels in lblRadioBtnDefault by index. Any
        // other text makes parseInt throw.
        int selectedType = Integer.parseInt(this.getSelectedType());
        boolean selectNode = true;
        // проверка дали чекваме и "листо" и "не листо" или не... и дали да се разширява
        if (!event.getTreeNode().isLeaf() && !this.getIsSelectNode()) {
            if (!showRadioBtn || selectedType != 2) {
                selectNode = false;
            }
            event.getTreeNode().setExpanded(!event.getTreeNode().isExpanded());
            event.getTreeNode().setSelected(false);
        }
        
        if (selectNode) {
            SystemClassif selectedClassif = (SystemClassif) event.getTreeNode().getData();
            LOGGER.debug("Selected node from tree: {}", selectedClassif.getTekst());
            String selText = selectedClassif.getTekst();
            // Bold markup is stripped from the node's own data object, so the tree node and the
            // stored item both keep the plain text from here on.
            selText = selText.replace("<b>", "");
            selText = selText.replace("</b>", "");
            selectedClassif.setTekst(selText);
            List<SystemClassif> tempCl = this.getTempClassifs();
            List<Long> tempCodes = this.getTempCodes();
            if (tempCodes == null) {
                tempCodes = new ArrayList<>();
            }
            // само избраният елемент
            if (selectedType == 0) {
                // Проверка дали елемента вече е избран за да не го добавя втори път...
                if (!tempCodes.contains(selectedClassif.getCode())) {
                    LOGGER.debug("само избраното ");
                    tempCodes.add(selectedClassif.getCode());
                    this.setTempCodes(tempCodes);
                    // getTempClassifs returns a fresh list when none is stored, so the set calls
                    // are what keep the additions.
                    tempCl.add(selectedClassif);
                    this.setTempClassifs(tempCl);
                }

            } else {
                // подчинени - търсим наследниците на избрания клас и ги добавяме към избраните
                Long userId = (Long) this.getAttributes().get("userId");
                // -1 means the codes are not filtered by user.
                if (userId == null) {
                    userId = -1L;
                }
                try {
                    LOGGER.debug("подчинени ->{}", selectedType);
                    List<SystemClassif> classifList = getSystemData().getSysClassification(getCodeClassif1(), getDateClassif(), getLang(), userId);
                    List<SystemClassif> children = SysClassifUtils.getChildren(classifList, selectedClassif.getCode(), selectedClassif);
                    boolean addItem = true;

                    List<Long> tempCodesParent = new ArrayList<>();
                    for (SystemClassif item : children) {
                        // Проверка дали класа вече не е избран, за да не го добавяме втори път
                        if (!tempCodes.contains(item.getCode())) {
                            // With type 2 ("подчинени") the clicked element itself is left out and
                            // only its descendants are added.
                            if (selectedType == 2 && item.getCode().equals(selectedClassif.getCode())) {
                                // skip this item...
                            } else {
                                addItem = true;
                                LOGGER.debug("item.code>>{}; {}; parent:{}", item.getCode(), item.getTekst(), item.getCodeParent());
                                // With type 2 and non-leaf selection off, an item is skipped when
                                // an item added earlier in this pass named it as its parent. The
                                // result therefore depends on the order in which getChildren
                                // returns the descendants.
                                if (selectedType == 2 && !this.getIsSelectNode()) {
                                    if (tempCodesParent.contains(item.getCode())) {
                                        addItem = false;
                                        LOGGER.debug(" bez item.code>>{}", item.getCode());
                                    }
                                }
                                if (addItem) {
                                    tempCodes.add(item.getCode());
                                    tempCl.add(item);
                                    if (!tempCodesParent.contains(item.getCodeParent())) {
                                        tempCodesParent.add(item.getCodeParent());
                                    }
                                }
                            }
                        }
                    }
                    this.setTempCodes(tempCodes);
                    this.setTempClassifs(tempCl);
                } catch (Exception e) {
                    throw new DbErrorException("Възникна грешка при работа са базата данни!", e);
                }
            }
        }
    }

    /**
     * Изтрива елемент от списъка с избраните класификатори
     *
     * @param row Код който се изтрива
     */
    public void removeFromCodes(Long row) {
        List<Long> tmpArr = this.getTempCodes();
        if (tmpArr != null) {
            // row is a Long, so this removes by value, not by index.
            tmpArr.remove(row);
            this.setTempCodes(tmpArr);
        }

        List<SystemClassif> tmpArrS = this.getTempClassifs();
        for (SystemClassif item : tmpArrS) {
            if (item.getCode().equals(row)) {
                // The loop stops right after removing, so the list is not iterated after it has
                // changed.
                tmpArrS.remove(item);
                this.setTempClassifs(tmpArrS);
                break;
            }
        }
    }
    
    /**
     * Помощен метод обхождащ списъка с избраните кодове и правещ от тях едно текстово поле
     * @param tmpArr Списъка с кодове
     * @return текст с наименованията на избраните кодове
     */ 
    public String sbSelectedText(List<Long> tmpArr) throws DbErrorException {
        Long codeClassif1 = this.getCodeClassif1();
        Long userId = (Long) this.getAttributes().get("userId");
        if (userId == null) {
            userId = -1L;
        }
        StringBuilder sb = new StringBuilder();
        try {

            for (Long code : tmpArr) {
                sb.append(getSystemData().decodeItem(codeClassif1, code, getLang(), this.getCurrentDate(), userId).trim()).append(", ");
            }
            // Only the last separator's comma is replaced. For example, texts "A" and "B" give "A,
            // B, ", which becomes "A, B  " with trailing spaces. An empty list gives "".
            int idx = sb.lastIndexOf(",");
            if (idx != -1) {
                sb.replace(idx, idx + 1, " ");
            }
        } catch (Exception e) {
            throw new DbErrorException("Възникна грешка при работа са базата данни!", e);
        }
        return sb.toString();
    }

    /**
     * Търсене в дървото по търсения текст
     * @throws DbErrorException Изключение от зареждане на данни
     */
    public void search() throws DbErrorException {
        Long codeClassif1 = this.getCodeClassif1();
        if (codeClassif1 != null) {
            LOGGER.debug("Searching for classif with: {}", this.getSearchWord());
            try {
                List<SystemClassif> classifList = this.loadClassifList(codeClassif1, false, null);
                TreeNode rootNode = new TreeUtils().fTree(classifList, getSearchWord(), true, true, null, null);
                setRoot(rootNode);
            } catch (Exception e) {
                throw new DbErrorException("Възникна грешка при работа са базата данни!", e);
            }
        } else {
            JSFUtils.addGlobalMessage(FacesMessage.SEVERITY_ERROR, "Грешка при работата! Не е подаден код на класификация.");
        }
    }
    
    public void setCodeClassif1(Long codeClassif1) {
        getStateHelper().put(PropertyKeys.codeClassif1, codeClassif1);
    }
    
    public void setIsSelectNode(Boolean selectNode) {
        getStateHelper().put(PropertyKeys.isSelectNode, selectNode);
    }
    
    public void setRoot(TreeNode root) {
        getStateHelper().put(PropertyKeys.root, root);
    }
    
    public void setSearchWord(String searchWord) {
        // The search word is always stored trimmed.
        getStateHelper().put(PropertyKeys.searchWord, searchWord.trim());
    }
    
    public void setSelectedNode(TreeNode selectedNode) {
        getStateHelper().put(PropertyKeys.selectedNode, selectedNode);
    }
    
    public void setSelectedType(String selectedType) {
        getStateHelper().put(PropertyKeys.selectedType, selectedType);
    }

    public void setShowMe(boolean showMe) {
        getStateHelper().put(PropertyKeys.showMe, showMe);
    }
    
    public void setTempClassifs(List<SystemClassif> tempClassifs) {
        getStateHelper().put(PropertyKeys.tempClassifs, tempClassifs);
    }
   
    public void setTempCodes(List<Long> tempCodes) {
        getStateHelper().put(PropertyKeys.tempCodes, tempCodes);
    }
    
    /**
     * Основният метод за зареждане на класификацията
     *
     * @param codeClassif1 Код който зареждаме
     * @param fixPrev Не се използва
     * @param query Текст за търсене; при null се зарежда цялата класификация
     * @return Списък заредени класификации
     */
    List<SystemClassif> loadClassifList(Long codeClassif1, boolean fixPrev, String query) throws DbErrorException {
        Long userId = (Long) this.getAttributes().get("userId");
        if (userId == null) {
            userId = -1L;
        }
        List<SystemClassif> classifList;        
        // Only a full load uses getCodeClassif1() and filters by userId. A text search uses the
        // given code and takes no user.
        if (query == null) {
            classifList = getSystemData().getSysClassification(getCodeClassif1(), getDateClassif(), getLang(), userId);
        } else {
            classifList = getSystemData().queryClassification(codeClassif1, query, getDateClassif(), getLang());
        }
        return classifList;
    }
    
    /**
     * Връща датата на класификацията
     * @return дата
     */ 
    private Date getDateClassif(){
      // The date is kept in a plain field, not in the state helper, so it is read again on each
      // new instance. Without a dateClassif attribute, the current time is used.
      if( dateClassif == null ){
        dateClassif = (Date) this.getAttributes().get("dateClassif");
        if (dateClassif == null) {        
          dateClassif = new Date();
        }
      }
      return dateClassif;  
    }
    
    /**
     * Връща бина със системните данни
     * @return бин на данните
     */
    private BaseSystemData getSystemData(){
        // The bean is looked up once per instance and reused afterwards.
        if( systemData == null ){
            systemData = (BaseSystemData) JSFUtils.getManagedBean("systemData");                
        }
        return systemData;
    }
    
    /**
     * Връща бина с данните на потребителя
     * @return бин на данните
     */
    private BaseUserData getUserData(){
        if( userData == null ){
            userData = (BaseUserData) JSFUtils.getManagedBean("userData");                
        }
        return userData;
    }
    
}
