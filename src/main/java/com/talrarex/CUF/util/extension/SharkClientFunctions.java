package com.talrarex.CUF.util.extension;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.util.SharkFunctions;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.StandardBasicTypes;

/**
 * Funkcje pomocnicze dla klientow Sharka
 */
public class SharkClientFunctions {

	public static Logger log = Logger.getLogger(SharkClientFunctions.class);

	/**
	 * @return kontekst procesu (id zmiennej -> wartosc), odczytany we wlasnej transakcji
	 */
	public static Map<String, Object> getProcessContextMap(String processId) {
		SharkTransaction st = Shark.getInstance().createTransaction();
		try {
			return getProcessContextMap(st, processId);
		} finally {
			st.release();
		}
	}

	/**
	 * @return kontekst procesu (id zmiennej -> wartosc) w podanej transakcji
	 */
	public static Map<String, Object> getProcessContextMap(SharkTransaction st, String processId) {
		return SharkFunctions.getWfProcess(st, processId).process_context(st);
	}

	/**
	 * @return kontekst zadania (id zmiennej -> wartosc), odczytany we wlasnej transakcji
	 */
	public static Map<String, Object> getActivityContextMap(String processId, String activityId) {
		SharkTransaction st = Shark.getInstance().createTransaction();
		try {
			return getActivityContextMap(st, processId, activityId);
		} finally {
			st.release();
		}
	}

	/**
	 * @return kontekst zadania (id zmiennej -> wartosc) w podanej transakcji
	 */
	public static Map<String, Object> getActivityContextMap(SharkTransaction st, String processId, String activityId) {
		ExecutionAdministration ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
		return SharkFunctions.GetWfActivity(st, ea, processId, activityId).process_context(st);
	}

	/**
	 * @return ostatnie zadanie procesu zakonczone przed rozpoczeciem podanego zadania lub null
	 */
	@SuppressWarnings("unchecked")
	public static WfActivity getPreviousActivity(SharkTransaction st, String processId, String activityId) {
		Session hs = null;
		Transaction tx = null;
		try {
			hs = HibernateUtil.getSessionFactory().getCurrentSession();
			tx = hs.beginTransaction();
			SQLQuery sql = hs.createSQLQuery("select id from activities where processid=:processId and id<>:activityId "
					+ "and state>=1000006 and activated<=(select activated from activities where id=:activityId) "
					+ "order by activated desc");
			sql.addScalar("id", StandardBasicTypes.STRING);
			sql.setString("processId", processId);
			sql.setString("activityId", activityId);
			List<String> ids = sql.list();
			tx.commit();
			if (ids.isEmpty()) {
				return null;
			}
			ExecutionAdministration ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
			return SharkFunctions.GetWfActivity(st, ea, processId, ids.get(0));
		} catch (RuntimeException e) {
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			log.error(e, e);
			throw e;
		} finally {
			if (hs != null && hs.isOpen()) {
				hs.close();
			}
		}
	}

	/**
	 * @param wp definicja procesu
	 * @param varId id zmiennej procesu
	 * @return typ zmiennej: integer, float, date lub nazwa innego typu XPDL malymi literami (string, boolean...)
	 */
	public static String getVarTypeForVarId(WorkflowProcess wp, String varId) {
		String type = wp.getDataFieldType(varId);
		if (type == null) {
			log.debug("Brak zmiennej " + varId + " w definicji procesu " + wp.getId());
			return "string";
		}
		if (type.equalsIgnoreCase("DATETIME") || type.equalsIgnoreCase("DATE")) {
			return "date";
		}
		return type.toLowerCase();
	}
}
