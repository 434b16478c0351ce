// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system.db;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * One EntityManagerFactory for the persistence unit "indexui" and one EntityManager a thread.
 * The system property indexui.db.url, when set, replaces the unit's database URL.
 */
public final class JPA {

	private static final JPA UTIL = new JPA();

	private EntityManagerFactory factory;

	private final ThreadLocal<EntityManager> entityManager = new ThreadLocal<>();

	private JPA() {
	}

	public static JPA getUtil() {
		return UTIL;
	}

	private synchronized EntityManagerFactory getFactory() {
		if (factory == null) {
			Map<String, Object> properties = new HashMap<>();
			String url = System.getProperty("indexui.db.url");
			if (url != null) {
				properties.put("javax.persistence.jdbc.url", url);
			}
			factory = Persistence.createEntityManagerFactory("indexui", properties);
		}
		return factory;
	}

	/**
	 * The thread's EntityManager, opened on first use after the last closeConnection.
	 */
	public EntityManager getEntityManager() {
		EntityManager em = entityManager.get();
		if (em == null || !em.isOpen()) {
			em = getFactory().createEntityManager();
			entityManager.set(em);
		}
		return em;
	}

	public void closeConnection() {
		EntityManager em = entityManager.get();
		entityManager.remove();
		if (em != null && em.isOpen()) {
			em.close();
		}
	}
}
