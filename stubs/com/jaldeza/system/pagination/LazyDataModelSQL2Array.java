// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system.pagination;

import com.jaldeza.system.db.JPA;
import com.jaldeza.system.exceptions.DbErrorException;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.primefaces.model.FilterMeta;
import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortMeta;
import org.primefaces.model.SortOrder;

/**
 * A lazy table over the native SQL of a SelectMetadata. Each row is the array of the selected
 * columns. The rows are counted once, when the model is made; each page is ordered by the table's
 * sort columns (their field names the select's column aliases), else by the default sort.
 */
public class LazyDataModelSQL2Array extends LazyDataModel<Object[]> {

	private static final long serialVersionUID = 1L;

	private final SelectMetadata smd;
	private final String defaultSort;

	public LazyDataModelSQL2Array(SelectMetadata smd, String defaultSort) throws DbErrorException {
		this.smd = smd;
		this.defaultSort = defaultSort;
		try {
			setRowCount(((Number) createQuery(smd.getSqlCount()).getSingleResult()).intValue());
		} catch (RuntimeException e) {
			throw new DbErrorException("Грешка при броене на резултата", e);
		} finally {
			JPA.getUtil().closeConnection();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Object[]> load(int first, int pageSize, Map<String, SortMeta> sortBy, Map<String, FilterMeta> filterBy) {
		String order = sortBy.values().stream().filter(SortMeta::isActive)
				.map(s -> s.getField() + (s.getOrder() == SortOrder.DESCENDING ? " desc" : " asc"))
				.collect(Collectors.joining(", "));
		try {
			Query query = createQuery(smd.getSql() + " order by " + (order.isEmpty() ? defaultSort : order));
			query.setFirstResult(first);
			if (pageSize > 0) {
				query.setMaxResults(pageSize);
			}
			return query.getResultList();
		} finally {
			JPA.getUtil().closeConnection();
		}
	}

	private Query createQuery(String sql) {
		Query query = JPA.getUtil().getEntityManager().createNativeQuery(sql);
		smd.getSqlParameters().forEach(query::setParameter);
		return query;
	}
}
