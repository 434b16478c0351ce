// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system;

import com.jaldeza.system.db.JPA;
import com.jaldeza.system.db.dto.SystemClassif;
import com.jaldeza.system.exceptions.DbErrorException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The system classifications, read from SYSTEM_CLASSIF: the items of one classification in one
 * language that are valid at a date (a null date means now). The user id is taken but not applied:
 * every user sees every item.
 */
@ManagedBean(name = "systemData")
@ApplicationScoped
public class BaseSystemData implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(BaseSystemData.class);

	private static final String SELECT = "select CODE_CLASSIF, CODE, CODE_PARENT, CODE_PREV, TEKST, LEVEL_CODE, DOP_INFO, DATE_OT"
			+ " from SYSTEM_CLASSIF where CODE_CLASSIF = :codeClassif and LANG = :lang"
			+ " and DATE_OT <= :dat and (DATE_DO is null or DATE_DO > :dat)";

	public List<SystemClassif> getSysClassification(Long codeClassif, Date date, Long lang, Long userId) throws DbErrorException {
		return select(codeClassif, date, lang, "", null, null);
	}

	/**
	 * The items whose text holds the query, whatever its case.
	 */
	public List<SystemClassif> queryClassification(Long codeClassif, String query, Date date, Long lang) throws DbErrorException {
		return select(codeClassif, date, lang, " and upper(TEKST) like :query", "query", "%" + query.trim().toUpperCase() + "%");
	}

	/**
	 * The item with the code, or null when the classification has none.
	 */
	public SystemClassif decodeItemFull(Long codeClassif, Long code, Long lang, Date date, Long userId) throws DbErrorException {
		List<SystemClassif> items = select(codeClassif, date, lang, " and CODE = :code", "code", code);
		return items.isEmpty() ? null : items.get(0);
	}

	/**
	 * The text of the item with the code, or null when there is none or it cannot be read.
	 */
	public String decodeItem(Long codeClassif, Long code, Long lang, Date date, Long userId) {
		try {
			SystemClassif item = decodeItemFull(codeClassif, code, lang, date, userId);
			return item == null ? null : item.getTekst();
		} catch (DbErrorException e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}

	private List<SystemClassif> select(Long codeClassif, Date date, Long lang, String where, String name, Object value) throws DbErrorException {
		try {
			Query query = JPA.getUtil().getEntityManager().createNativeQuery(SELECT + where + " order by CODE")
					.setParameter("codeClassif", codeClassif).setParameter("lang", lang)
					.setParameter("dat", date == null ? new Date() : date);
			if (name != null) {
				query.setParameter(name, value);
			}
			List<SystemClassif> items = new ArrayList<>();
			for (Object row : query.getResultList()) {
				Object[] r = (Object[]) row;
				items.add(new SystemClassif(number(r[0]), number(r[1]), number(r[2]), number(r[3]), (String) r[4],
						number(r[5]).intValue(), (String) r[6], (Date) r[7]));
			}
			return items;
		} catch (RuntimeException e) {
			throw new DbErrorException("Грешка при четене на класификация " + codeClassif, e);
		} finally {
			JPA.getUtil().closeConnection();
		}
	}

	private static Long number(Object value) {
		return ((Number) value).longValue();
	}
}
