// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system.db.dao;

import com.jaldeza.system.db.JPA;
import com.jaldeza.system.db.dto.SystemJournal;

import java.util.List;

import javax.persistence.EntityManager;

/**
 * Reads SYSTEM_JOURNAL. Each call closes the thread's EntityManager when it is done.
 */
public class JournalDAO {

	/**
	 * The events of one object, ascending by id.
	 */
	public List<SystemJournal> getEvents(Long idObj, Long codeObj) {
		try {
			return JPA.getUtil().getEntityManager()
					.createQuery("from SystemJournal j where j.idObject = :idObj and j.codeObject = :codeObj order by j.id", SystemJournal.class)
					.setParameter("idObj", idObj).setParameter("codeObj", codeObj).getResultList();
		} finally {
			JPA.getUtil().closeConnection();
		}
	}

	public SystemJournal FindByID(Long id) {
		try {
			return JPA.getUtil().getEntityManager().find(SystemJournal.class, id);
		} finally {
			JPA.getUtil().closeConnection();
		}
	}

	/**
	 * The latest event of the same object with a smaller id and a non-empty OBJECT_XML, or null.
	 */
	public SystemJournal findPreviousEvent(int id, int codeObject, int idObject) {
		try {
			EntityManager em = JPA.getUtil().getEntityManager();
			List<SystemJournal> events = em.createQuery("from SystemJournal j where j.id < :id and j.codeObject = :codeObj and j.idObject = :idObj"
					+ " and length(j.objectXml) > 0 order by j.id desc", SystemJournal.class)
					.setParameter("id", (long) id).setParameter("codeObj", (long) codeObject).setParameter("idObj", (long) idObject)
					.setMaxResults(1).getResultList();
			return events.isEmpty() ? null : events.get(0);
		} finally {
			JPA.getUtil().closeConnection();
		}
	}
}
