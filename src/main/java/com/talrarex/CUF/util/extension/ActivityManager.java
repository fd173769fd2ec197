/*
 * Manages workflow activities in a Shark engine, mixing Shark API calls with native SQL run
 * through Hibernate against the engine's tables (activities, assignmentstable, processes,
 * processdefinitions). Accepting by activity id resolves the process id and normalises the button
 * action name from the activity's ACTION_ACCEPT_BUTTON extended attributes. It then hands over to
 * the full acceptActivity, which merges the context and passes the work to WfActivityManager under
 * administrator credentials. acceptActivitiesFromProcess chains getProcessIds,
 * getOpenActivityIdsFromProcess and acceptActivity across every matching process. Each Hibernate
 * method begins and finishes its own transaction, so no database state is shared between calls,
 * while openActivity and getOpenActivityIdsFromProcess each work inside their own Shark
 * transaction.
 */
package com.talrarex.CUF.util.extension;

import com.talrarex.database.DBManagement;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.enhydra.shark.WfActivityManager;
import com.talrarex.util.SharkFunctions;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfActivityIterator;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfmodel.WfResource;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.enhydra.shark.xpdl.elements.WorkflowProcesses;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.type.StandardBasicTypes;

/**
 * Holds no instance state; the only field is the static logger, so one instance can serve any
 * number of calls.
 */
public class ActivityManager
{
	private static Logger log = Logger.getLogger(ActivityManager.class);

	/**Accepts activity.
	 * 
	 * @param activityId
	 * @param processId
	 * @param userName
	 * @param acceptButtonActionName
	 * @param contextMap values merged into the current activity context, may be null
	 * @param ignoreOwnership
	 * @throws Throwable Exception when accept activity is unsuccessful  
	 */
	public void acceptActivity(String activityId, String processId,
			String userName, String acceptButtonActionName,
			Map<String, Object> contextMap, boolean ignoreOwnership) throws Throwable
	{
		//ustawienie domyslnego kontekstu
		Map <String,Object> ctx = SharkFunctions.getActivityContext(processId, activityId);
		// A null contextMap leaves the stored context as it was, but it is still written back
		// below.
		if(contextMap!=null)
		{
			// Caller values override the stored context on key clashes, since putAll replaces
			// existing entries.
			ctx.putAll(contextMap);
		}
		// The context is saved before the activity is accepted, so the accept step sees the merged
		// values.
		SharkFunctions.setActivityContext(processId, activityId, ctx);
		
		// Credentials come from the Shark properties with every double quote removed, so a value
		// written as "admin" in the properties becomes admin.
		String adminUserName = Shark.getInstance().getProperties().
				getProperty("DEFAULT_ADMINISTRATOR_USERNAME").
					replaceAll("[\"]","");
		
		String adminPassword = Shark.getInstance().getProperties().
			getProperty("DEFAULT_ADMINISTRATOR_PASSWORD").
				replaceAll("[\"]","");
		
		
		// The activity is accepted on behalf of userName, while the connection itself uses the
		// administrator credentials read above.
		WfActivityManager wfActivityManager = new WfActivityManager(activityId, processId, 
				adminUserName, adminPassword, userName, acceptButtonActionName);
		wfActivityManager.setIgnoreOwnership(ignoreOwnership);
		wfActivityManager.acceptActivity();
	}
	

	/**
	 * @param activityId
	 * @param userName
	 * @throws Throwable
	 */
	public void acceptActivity(String activityId, String userName, String acceptButtonActionName, Map<String,Object> contextMap,boolean ignoreOwnership) throws Throwable
	{
		// Unlike the full overload, this one derives the process id itself, so an unknown activity
		// id fails here before any Shark work starts.
		String processId = getProcessIdByActivityId(activityId);
		
		if( processId == null || processId.isEmpty() )
		{
			throw new IllegalArgumentException("Zadanie o podanym activityId nie istnieje");
		}
		
		//sprawdzenie button action name
		//Jak jest wiecej niz jeden przycisk i nie podano acceptButtonActionName, rzucamy wyjatek....
		acceptButtonActionName = checkAcceptButtonAction(acceptButtonActionName,processId,activityId);
		
		//przypisania i stan zadania sa pobierane, ale ich wynik nie jest sprawdzany
		getAssigments(processId, activityId);
		getActivityState(activityId);
		
		// Passes the button name as returned by checkAcceptButtonAction, not the caller's
		// original, so a single-button activity always uses that button's action.
		acceptActivity(activityId,processId,userName,acceptButtonActionName, contextMap, ignoreOwnership);
	}
	

	
	
	/**
	 * @param activityId
	 * @return aktualny stan zadania (lub -1 jesli zadanie nie istnieje)
	 */
	public long getActivityState(String activityId)throws Exception
	{
		// Same pattern as the other query methods: begin a transaction on the current session,
		// commit after reading, roll back only if the transaction is still active, log and
		// rethrow, and close the session in finally.
		Session hs = null;
		Transaction tx = null;
		
		try{
			hs = HibernateUtil.getSessionFactory().getCurrentSession();
			tx = hs.beginTransaction();
			
			SQLQuery sql = hs.createSQLQuery("select state from activities where id=:actId ");
			sql.addScalar("state",StandardBasicTypes.BIG_DECIMAL);
			sql.setString("actId", activityId);
			
			// uniqueResult yields null when no row matches, which becomes -1 below; more than one
			// row with the same id would throw instead.
			BigDecimal bi = (BigDecimal)sql.uniqueResult();
			
			tx.commit();
			if(bi==null)
				return -1;
			else
			return bi.longValue();
		
		}catch(Exception e){
			if(tx!=null)
				if(tx.isActive())
					tx.rollback();
			log.error(e,e);
			throw e;
		}finally{
			if(hs!=null)
				if(hs.isOpen())
					hs.close();
		}
	}
	/**
	 * @param processId
	 * @param activityId
	 * @return lista nazw login uzutkonikow przypisanych do zadania
	 */
	
	public List<String> getAssigments(String processId, String activityId) throws Exception
	{
		Session hs = null;
		Transaction tx = null;
		// This initial empty list is replaced by the query result and is returned only if that
		// assignment is reached.
		List<String> users = new ArrayList<String>();
		
		try{
			hs = HibernateUtil.getSessionFactory().getCurrentSession();
			tx = hs.beginTransaction();
			
			String query = "select resourceid from assignmentstable where ";
			query += "activityid=:activityId and ";
			query += "activityprocessid=:processId  ";
			SQLQuery sql = hs.createSQLQuery(query);
			
			sql.addScalar("resourceid",StandardBasicTypes.STRING);
			
			
			sql.setString("activityId", activityId);
			sql.setString("processId", processId);
						
			// One entry per matching assignment row, so a user assigned twice appears twice; an
			// empty list means no assignments.
			users = sql.list();
			
			tx.commit();
			
			return users;
		
		}catch(Exception e){
			if(tx!=null)
				if(tx.isActive())
					tx.rollback();
			log.error(e,e);
			throw e;
		}finally{
			if(hs!=null)
				if(hs.isOpen())
					hs.close();
		}
	}
	
	/**
	 * @param processId
	 * @param activityId
	 * @return checked acceptButtonActionName
	 */
	private String checkAcceptButtonAction(String acceptButtonActionName, String processId, String activityId)
	{
		// A null result means Shark raised a BaseException while reading the attributes, which is
		// turned into an IllegalStateException here.
		List<Map<String,Object>> buttons = getButtonsFromActivity(processId,activityId);
		if(buttons == null)
		{
			throw new IllegalStateException("Nie uda\u0142o si\u0119 pobra\u0107 przycisk\u00f3w zadania " + activityId);
		}
		int buttonsCount = buttons.size();
		
		// Example: with two buttons and a null or empty name this throws, while with two buttons
		// and "save" it falls through to the warning branch and keeps "save".
		if( ((buttonsCount>1)&&(acceptButtonActionName==null || acceptButtonActionName.isEmpty() )))
		{
			throw new IllegalArgumentException("W zadaniu zdefiniowano wi\u0119cej ni\u017c 1 przycisk. Nazwa akcji jest wymagana.");
		}
		
		// With exactly one button, any name the caller gave is replaced by that button's
		// actionName.
		if(buttonsCount == 1)
		{
			//zostanie uzyta ta ktora jest zdefiniowana za przyciksem
			acceptButtonActionName = (String)buttons.get(0).get("actionName");
		}
		else if(buttonsCount == 0)
		{
			//jesli zadanie nie posiada zdefiniowanego przycisku, to uruchamiana jest domyslna akcja
			//(tzn <p>none</p> ) co owocuje wykończeniem zadania.
			//Dlatego trzeba zresetowac nazwe akcji.
			acceptButtonActionName = "";
		}
		else
		{
			// Reached only with more than one button and a non-empty name; the caller's name is
			// returned unchecked against the buttons.
			log.warn("Nie obs\u0142u\u017cona akcja");
		}
		
		return acceptButtonActionName;
	}

	/**
	 * @param processId
	 * @return lista map ze zdefiniowanymi zadaniami procesu, gdzie stan dozwolony to wszystkie oprócz closed
	 */
	public List<Map<String,Object>> getOpenActivities(String processId) throws Exception
	{
		Session hs = null;
		Transaction tx = null;
		
		try{
			hs = HibernateUtil.getSessionFactory().getCurrentSession();
			tx = hs.beginTransaction();
			
			// Filters on state below 1000006 and returns one map per row, keyed by the column
			// aliases through ALIAS_TO_ENTITY_MAP.
			String query = "select activitydefinitionid,process," +
					"processid,resourceid,state,performer,activated,accepted " +
					"from activities where processid=:processId and state<1000006 ";
			
			SQLQuery sql = hs.createSQLQuery(query);
			
			sql.addScalar("activitydefinitionid",StandardBasicTypes.STRING);
			// The scalar types fix the Java types in each map: process and state come back as
			// BigDecimal, activated and accepted as Long, the rest as String.
			sql.addScalar("process",StandardBasicTypes.BIG_DECIMAL);
			sql.addScalar("processid",StandardBasicTypes.STRING);
			sql.addScalar("resourceid",StandardBasicTypes.STRING);
			sql.addScalar("state",StandardBasicTypes.BIG_DECIMAL);
			sql.addScalar("performer",StandardBasicTypes.STRING);
			sql.addScalar("activated",StandardBasicTypes.LONG);
			sql.addScalar("accepted",StandardBasicTypes.LONG);
			
			sql.setString("processId", processId);
			
			sql.setResultTransformer(CriteriaSpecification.ALIAS_TO_ENTITY_MAP);
			List<Map<String,Object>> list = sql.list();
			
			tx.commit();
			
			return list;
		
		}catch(Exception e){
			if(tx!=null)
				if(tx.isActive())
					tx.rollback();
			log.error(e,e);
			throw e;
		}finally{
			if(hs!=null)
				if(hs.isOpen())
					hs.close();
		}
	}
	
	/**
	 * @param processId
	 * @return activityId ostatniego zdefiniowanego zada w procesie posortowanych daty utworzenia
	 * (gdzie stan dozwolony, to wszystkie oprócz closed).
	 * @throws Exception
	 */
	public String getLastOpenActivity(String processId) throws Exception
	{
		Session hs = null;
		Transaction tx = null;
		
		try{
			hs = HibernateUtil.getSessionFactory().getCurrentSession();
			tx = hs.beginTransaction();
			
			// Sorting by activated descending puts the most recently activated open activity
			// first; only that first row's id is used.
			String query = "select id from activities where processid=:processId and state<1000006 order by activated desc ";
			
			SQLQuery sql = hs.createSQLQuery(query);
			
			sql.addScalar("id",StandardBasicTypes.STRING);
			
			sql.setParameter("processId", processId);
			
			sql.setResultTransformer(CriteriaSpecification.ALIAS_TO_ENTITY_MAP);
			List<Map<String,Object>> list = sql.list();
			
			tx.commit();
			
			// An empty result gives null rather than an exception, so callers must handle a
			// process with no open activity.
			if(list.isEmpty())
				return null;
			else
				return (String)list.get(0).get("id");
		}catch(Exception e){
			if(tx!=null)
				if(tx.isActive())
					tx.rollback();
			log.error(e,e);
			throw e;
		}finally{
			if(hs!=null)
				if(hs.isOpen())
					hs.close();
		}
	}
	
	/**
	 * @return aktywne id czynności z podanego procesu, gdzie stan dozwolony, to wszystkie oprócz closed.
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public List<String> getOpenActivityIdsFromProcess(String processId, String userId, String activityDefId) throws Exception
	{
		List<String> ids = new ArrayList<String>();
		SharkTransaction st = null;
		ExecutionAdministration ea = null;
		
		try 
		{
			st = Shark.getInstance().createTransaction();
			// Connects with the scheduler tool agent's credentials from the Shark properties,
			// quotes stripped, not with the user's.
			String username = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]","");
			String password = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkPassword").replaceAll("[\"]","");
			ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
			
			ea.connect(st, username, password, "KlientTestowy", null);
			
			WfProcess wfProcess =  ea.getProcess(st, processId);
			
			//pobieranie aktywnych czynnosci (zablokowanych i niezablokowanych)
			WfActivityIterator wai1 = wfProcess.get_activities_in_state(st, "open.running");
			
			int actCount1 = wai1.how_many(st);
			log.debug("act_OPEN_RUNNING_COUNT: "+actCount1);
			
			WfActivityIterator wai2 = wfProcess.get_activities_in_state(st, "open.not_running.not_started");
			
			int actCount2 = wai2.how_many(st);
			log.debug("act_OPEN_NOT_RUNNING_COUNT: "+actCount2);
			
			WfActivityIterator wai3 = wfProcess.get_activities_in_state(st, "open.not_running.suspended");
			
			int actCount3 = wai3.how_many(st);
			log.debug("act_OPEN_SUSPENDED_COUNT: "+actCount3);
			
			// The loop runs exactly actCount1 times, calling get_next_object once per pass, so the
			// count taken above bounds the iteration.
			for(int i=0;i<actCount1;i++)
			{
				WfActivity a = wai1.get_next_object(st);
				String actId = a.key(st);
				String actDefId = Shark.getInstance().getAdminInterface().
					getAdminMisc().getActivityDefinitionId(st, processId, actId);
				log.debug("actDefId: "+actDefId);
				// Definition ids are compared ignoring case, so "Approve" matches "approve".
				if(actDefId.equalsIgnoreCase(activityDefId))
				{
					// Each check runs its own Hibernate query and transaction, separate from the
					// Shark transaction st.
					if(isUserAssignendToActivity(userId,processId,actId))
					{
						//sprawdzenie czy juz tego id nie ma na liscie (technicznie moze tak sie zdarzyc)
						if (!ids.contains(actId))
							ids.add(actId);
					}
				}
			}
			
			for(int i=0;i<actCount2;i++)
			{
				WfActivity a = wai2.get_next_object(st);
				String actId = a.key(st);
				String actDefId = Shark.getInstance().getAdminInterface().
					getAdminMisc().getActivityDefinitionId(st, processId, actId);
				log.debug("actDefId: "+actDefId);
				if(actDefId.equalsIgnoreCase(activityDefId))
				{
					if(isUserAssignendToActivity(userId,processId,actId))
					{
						//sprawdzenie czy juz tego id nie ma na liscie
						if (!ids.contains(actId))
							ids.add(a.key(st));
					}
				}
			}
			
			for(int i=0;i<actCount3;i++)
			{
				WfActivity a = wai3.get_next_object(st);
				String actId = a.key(st);
				String actDefId = Shark.getInstance().getAdminInterface().
					getAdminMisc().getActivityDefinitionId(st, processId, actId);
				log.debug("actDefId: "+actDefId);
				if(actDefId.equalsIgnoreCase(activityDefId))
				{
					if(isUserAssignendToActivity(userId,processId,actId))
					{
						//sprawdzenie czy juz tego id nie ma na liscie
						if (!ids.contains(actId))
							ids.add(a.key(st));
					}
				}
			}
			
			// Disconnect comes before commit on success; on failure the catch disconnects and the
			// transaction is not committed.
			ea.disconnect(st);
			st.commit();
			
			return ids;
		
		}catch(Exception e){
			if(ea != null)
				ea.disconnect(st);
			throw e;
		}finally{
			if(st != null){
				// Runs on success and failure alike: processes locked within st are unlocked and
				// the transaction is released.
				Shark.getInstance().unlockProcesses(st);
				st.release();
			}
		}
	}
	
	/**
	 * @param userId
	 * @param processId
	 * @param activityId 
	 * @return czy dany uzytkownik jest przypisany lub nieprzypisany do zasobu lub roli.
	 * @throws Exception
	 */
	public boolean isUserAssignendToActivity(String userId,String processId, String activityId) throws Exception
	{
		
		Session hs = null;
		Transaction tx = null;
		
		try{
			hs = HibernateUtil.getSessionFactory().getCurrentSession();
			tx = hs.beginTransaction();
			
			// Counts assignment rows for this exact user, activity and process; any count above
			// zero means the user is assigned.
			String query = "select count(*) from assignmentstable where ";
			query += "activityid=:activityId and ";
			query += "activityprocessid=:processId and ";
			query += "resourceid=:userId ";
			SQLQuery sql = hs.createSQLQuery(query);
			
			
			sql.setString("activityId", activityId);
			sql.setString("processId", processId);
			sql.setString("userId", userId);
						
			BigInteger count = (BigInteger)sql.uniqueResult();
			
			tx.commit();
			if(count.intValue()!=0)
				return true;
			else
				return false;
			
		}catch(Exception e){
			if(tx!=null)
				if(tx.isActive())
					tx.rollback();
			log.error(e,e);
			throw e;
		}finally{
			if(hs!=null)
				if(hs.isOpen())
					hs.close();
		}
		
	}
	
	
	
	/**
	 * @param processDefId
	 * @returns listę id procesów o zadanym processDefId.
	 * @throws Exception
	 */
	public List<String> getProcessIds(String processDefId) throws Exception 
	{
		List<String> ids = new ArrayList<String>();
		
		Session hs = null;
		Transaction tx = null;
		
		try{
			// The join column name depends on the database, so it is concatenated into the SQL
			// text; only the definition id is a bound parameter.
			String idName = NativeDatabase.getSharkObjectIdColumnName();
			hs = HibernateUtil.getSessionFactory().getCurrentSession();
			tx = hs.beginTransaction();
			
			String query = "select distinct p.id from processdefinitions pd ";
			query += "join processes p on p.processdefinition=pd." + idName + " ";
			// Only processes with state below 1000006 are returned, and distinct removes duplicate
			// ids produced by the join.
			query += "where pd.processdefinitionid=:processDefId and p.state<1000006 ";
			
			SQLQuery sql = hs.createSQLQuery(query);
			
			sql.addScalar("id",StandardBasicTypes.STRING);
			
			sql.setString("processDefId", processDefId);
						
			ids = sql.list();
			
			tx.commit();
			
			return ids;
		
		}catch(Exception e){
			if(tx!=null)
				if(tx.isActive())
					tx.rollback();
			log.error(e,e);
			throw e;
		}finally{
			if(hs!=null)
				if(hs.isOpen())
					hs.close();
		}
	}
	
	/**
	 * Akceptuje wszystkie aktywne zadania na liście o podanym processDefId i activityDefId
	 * @param userId
	 * @param processDefId
	 * @param activityDefId
	 * @param actionName
	 * @throws Throwable
	 */
	public void acceptActivitiesFromProcess(String userId,String processDefId,String activityDefId,String actionName) throws Throwable
	{
		try{
			List<String> processIds = getProcessIds(processDefId);
			for (String procId : processIds) 
			{
				log.debug("procId: "+procId);
				// Only activities of the given definition that are assigned to userId are
				// collected for this process.
				List<String> actIds = getOpenActivityIdsFromProcess(procId,userId,activityDefId);
				for (String actId : actIds) 
				{
					log.debug("Akceptuje dla actId: "+actId);
					// Skips the button-name normalisation of the short overload: actionName is
					// passed as given, no context is merged, and ownership is ignored.
					acceptActivity(actId,procId,userId,actionName,null,true);
				}
			}
		}catch(Throwable e){
			// The first failure stops the whole run, and activities accepted before it stay
			// accepted.
			log.error(e,e);
			throw e;
		}
	}
	
	/**
	 * @param activityId
	 * @return Zwraca processId do ktorego nalezy zadanie o podanym activityId.
	 */
	public String getProcessIdByActivityId(String activityId) throws Exception
	{
		log.debug("getProcessId**************************************");
		
		log.debug("actId:"+activityId);
		Session hs = null;
		Transaction tx = null;
		
		String processId = null;
		try{
			log.debug("przed pobraniem sessji");
			hs = HibernateUtil.getSessionFactory().getCurrentSession();
			log.debug("pobralem sesje");
			tx = hs.beginTransaction();
			log.debug("utworzylem transakcje");
			SQLQuery sql = hs.createSQLQuery("select processid from activities where id=:actId ");
			sql.addScalar("processid",StandardBasicTypes.STRING);
			sql.setString("actId", activityId);
			log.debug("ustawilem parametry zapytania");
			// sql.list is used instead of uniqueResult, so several rows do not raise an error and
			// the first row's process id is taken.
			List o = sql.list();
			log.debug("pobralem obiekt: "+o);
			if(!o.isEmpty())
				processId = (String)o.get(0);
			log.debug("procId: "+processId);
			tx.commit();
			log.debug("tx zakonczona");
			
			// A missing activity is only logged; null is returned to the caller rather than
			// thrown.
			if( processId==null || processId.isEmpty() )
				log.warn("There is no activity with activityId="+activityId);
			
			return processId;
		}catch(Exception e){
			if(tx!=null)
				if(tx.isActive())
				{
					log.debug("transakcja jest aktywna");
					tx.rollback();
				}
			log.error(e,e);
			throw e;
		}finally{
			if(hs!=null)
				if(hs.isOpen())
					hs.close();
		}
	}
	
	/**
	 * @param processId
	 * @param activityId
	 * @return lista Map zawierająca definicje przycisków zdefiniowanych jako dodatkowe atrybuty zadania
	 */
	public static List<Map<String,Object>> getButtonsFromActivity(String processId, String activityId)
	{
		// Each ACTION_ACCEPT_BUTTON attribute on the activity yields one map in this list, in the
		// order Shark returns the attributes.
		List<Map<String,Object>> alAdditionalButtons = new ArrayList<Map<String,Object>>();
    	try 
		{
			String[][] ValName = Shark.getInstance().getAdminInterface().
			getAdminMisc().getActivitiesExtendedAttributeNameValuePairs(processId, activityId);
			
			for(int i=0;i<ValName.length;i++)
			{
				// Attribute names are matched ignoring case; every other extended attribute is
				// skipped.
				if(ValName[i][0].compareToIgnoreCase("ACTION_ACCEPT_BUTTON")==0)
				{
					String sDefinition = ValName[i][1];
					log.debug("ACTION_ACCEPT_BUTTON:"+sDefinition);
					// The value is read as lines of key=value; split with limit 2 keeps any
					// further '=' inside the value, so jsAction=a=b gives a=b.
					String[] sLines = sDefinition.split("\n");
					String sButtonName = "";
					String sActionName = "";
					String jsAction = "";
					String checkForm = "";
					String confirmButton = "";
					String saveButton = "";
					String destination = "";
					
					Map<String,String[]> actions = new HashMap<String,String[]>();
					
					for(int p=0;p<sLines.length;p++)
					{
						String[] sLine = sLines[p].split("=", 2);
						
						// The named keys are compared ignoring case and are checked before the
						// action prefix, so an actionName line never falls into the action branch.
						if(sLine[0].compareToIgnoreCase("actionName") == 0)
						{
							sActionName = sLine[1];
						}
						else if(sLine[0].compareToIgnoreCase("buttonName") == 0)
						{
							sButtonName = sLine[1];
						}
						else if (sLine[0].compareToIgnoreCase("jsAction") == 0) 
						{
							jsAction = sLine[1];
						}
						else if (sLine[0].compareToIgnoreCase("checkForm") == 0) 
						{
							checkForm = sLine[1];
						}
						else if (sLine[0].compareToIgnoreCase("confirmButton") == 0) 
						{
							confirmButton = sLine[1];
						}
						else if (sLine[0].compareToIgnoreCase("saveButton") == 0) 
						{
							saveButton = sLine[1];
						}
						else if (sLine[0].compareToIgnoreCase("destination") == 0) 
						{
							destination = sLine[1];
						}
						else if(sLine[0].startsWith("action"))
						{
							String[] s = {sLine[0],""};
							actions.put(sLine[0], s);
						}
						else if(sLine[0].startsWith("condition"))
						{
							// A condition line fills the condition slot of the action on the line
							// just above it; for lines action1=x then condition1=y, actions gets
							// action1 mapped to [action1, y], and a condition not preceded by a
							// stored action is dropped.
							if(p>0)
							{
								String s = sLines[p-1].split("=")[0];
								if(actions.containsKey(s))
								{
									actions.get(s)[1] = sLine[1];
								}
							}
						}
					}//przeleciano przez wartości dla jednego przycisku.
					
					// Keys absent from the definition stay as empty strings in the map rather than
					// being left out.
					Map<String,Object> button = new HashMap<String, Object>();
					button.put("actionName", sActionName);
					button.put("checkForm", checkForm);
					button.put("jsAction", jsAction);
					button.put("buttonName", sButtonName);
					button.put("confirmButton", confirmButton);
					button.put("saveButton", saveButton);
					button.put("destination", destination);
					button.put("actions", actions);
							
					alAdditionalButtons.add(button);
				}
			}
			
			return alAdditionalButtons;
		}
		catch (BaseException e) 
		{
			log.debug(e.getMessage());
			// Returning null, not an empty list, lets callers tell a Shark failure apart from an
			// activity with no buttons.
			return null;
		}
	}
	
	/**
	 * Jeśli użytkownik nie ma dostępu to wyrzucamy wyjątek.
	 * 
	 * @param userName
	 * @param password
	 * @param processId
	 * @param activityId
	 * @return stan zadania
	 */
	public long openActivity(String userName, String password, String processId, String activityId) throws Exception
	{
		log.trace("***********************openActivity( userName="+ userName +", processId="+ processId +", "+ activityId +")*******************");
		SharkTransaction sharkTransaction = null;
		
		ExecutionAdministration ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
		
		try
		{
			sharkTransaction = Shark.getInstance().createTransaction();
			// Connects as the user with the given password, so the access checks below run with
			// that user's rights.
			ea.connect(sharkTransaction, userName, password, "KlientTestowy", null);
			
			WfResource resource = ea.getResource(userName);
				
			WfAssignment currentAssignment = null;
			
			currentAssignment = SharkFunctions.GetWfAssignment(ea, processId, activityId, userName);
			// Throws when Shark finds no assignment for the user or the assignment is not among
			// the resource's work items.
			if(currentAssignment==null || (!resource.is_member_of_work_items(currentAssignment)))
			{
				log.debug("U\u017cytkownik: "+userName+" nie mo\u017ce wykona\u0107 tego zadania");
				throw new Exception("U\u017cytkownik: "+userName+" nie mo\u017ce wykona\u0107 tego zadania");
			}
			
			
			String sActivityState = currentAssignment.activity().state();
			// Suspended activities are refused here, before any state change is tried.
			if(sActivityState.compareTo("open.not_running.suspended")==0)
			{
				log.warn("U\u017cytkownik: "+userName+" nie mo\u017ce wykona\u0107 tego zadania gdyz jest ono zawieszone");
				throw new Exception("U\u017cytkownik: "+userName+" nie mo\u017ce wykona\u0107 tego zadania gdyz jest ono zawieszone");
			}
			
			
			String activityState = "";
			WfActivity currentActivity = null;
			
			try
			{
				currentActivity = currentAssignment.activity();
			}
			catch(Exception e)
			{
				log.debug("zadanie zosta\u0142o ju\u017c wykonane");
				throw e;
			}
			
				// Only an assignment not yet accepted is moved to open.running and has its
				// accepted time saved; an accepted one is just read.
				if(!currentAssignment.get_accepted_status())
				{
					activityState = currentActivity.state();
					
					log.debug("Current state:"+ activityState);
					
					if(activityState.compareToIgnoreCase("open.running")!=0)
					{
						log.debug("zmieniam stan na OPEN.");
						
						// Up to five attempts to change the state; each failure is logged, and the
						// fifth (jj equal to 4) is rethrown.
						for(int jj=0;jj<5;jj++)
							try
							{
								currentActivity.change_state("open.running");
								break;
							}
							catch(Exception e)
							{
								log.error("Error - ProcessActivityAction",e);
								if(jj == 4)
									throw e;
								continue;
							}
						log.debug("zmieniam stan na OPEN OK.");
					}
					
					// The accepted time is saved only after the state change has gone through.
					DBManagement.SaveAcceptedTime(activityId, true);
				}
				else
				{
					log.debug("zadanie zosta\u0142o ju\u017c przetworzone");
					activityState = currentActivity.state(sharkTransaction);
				}
				
				// Hands the state string of either branch to ActivityState.fromString to build the
				// returned value.
				return ActivityState.fromString(activityState);
		}
		catch(Exception e)
		{
			try
			{
				// Caches are emptied and then the transaction is rolled back, each in its own try,
				// so a failure in one does not stop the other or hide the original exception.
				Shark.getInstance().emptyCaches(sharkTransaction);
			}
			catch(Exception e1)
			{
				log.error(e1.getMessage(),e1);
			}
			
			try
			{
				sharkTransaction.rollback();
			}
			catch(Exception e1)
			{
				log.error(e1.getMessage(),e1);
			}
			throw e;
		}
		finally
		{
			try
			{
				// Disconnect runs only when both a transaction and the admin interface exist, and
				// any error from it is rethrown from finally.
				if(sharkTransaction!=null && ea!=null)
				{
					ea.disconnect(sharkTransaction);
				}
			}
			catch(Exception e1)
			{
				throw e1;
			}
			
			try
			{
				if(sharkTransaction!=null)
				{
					SharkFunctions.ClearSharkTransaction(sharkTransaction);
				}
			}
			catch(Exception e1)
			{
				throw e1;
			}
		}
	}
	
	
	public void changeUser(String processId,String activityId,String userName) throws Exception 
	{
		log.debug("ChangeUser");
		Session hs = null;
		Transaction tx = null;
		
		try{
			hs = HibernateUtil.getSessionFactory().getCurrentSession();
			tx = hs.beginTransaction();
			
			String q1 = "select objectid from assignmentstable ";
			q1 += "where activityprocessid=:processId and ";
			q1 += "activityid=:activityId ";
			SQLQuery sql = hs.createSQLQuery(q1);
			sql.addScalar("objectid",StandardBasicTypes.BIG_DECIMAL);
			sql.setString("activityId", activityId);
			sql.setString("processId", processId);
						
			// Lists the assignment object ids for the activity; with no rows the activity is
			// treated as missing.
			List list = sql.list();
			if(list.isEmpty())
				throw new IllegalArgumentException("Zadanie o podanych parametrach nie istnieje");
			else
			{
				// Keeps the first object id the database returns: that row is reassigned to
				// userName and every other assignment row of the activity is deleted. Example:
				// rows 10 and 11 end as a single row 10 owned by userName.
				BigDecimal objectId = (BigDecimal)list.get(0);
				String q2 = "update assignmentstable set resourceid=:userName where ";
				q2 += "activityid=:activityId and activityprocessid=:processId and ";
				q2 += "objectid=:objectId ";
				sql = hs.createSQLQuery(q2);
				sql.setString("userName", userName);
				sql.setString("activityId", activityId);
				sql.setString("processId", processId);
				sql.setParameter("objectId", Long.valueOf(objectId.longValue()));
							
				// Update and delete share one transaction, so a failure in either rolls back both.
				sql.executeUpdate();
				
				String q3 = "delete from assignmentstable where ";
				q3 += "activityid=:activityId and activityprocessid=:processId and ";
				q3 += "objectid!=:objectId ";
				sql = hs.createSQLQuery(q3);
				sql.setString("activityId", activityId);
				sql.setString("processId", processId);
				sql.setParameter("objectId", Long.valueOf(objectId.longValue()));
							
				sql.executeUpdate();
			}
			
			tx.commit();
			
		}catch(Exception e){
			if(tx!=null)
				if(tx.isActive())
					tx.rollback();
			log.error(e,e);
			throw e;
		}finally{
			if(hs!=null)
				if(hs.isOpen())
					hs.close();
		}
	}
	
	public String getActivityDefIdByName(String processDefId,String name)
	{
    	//Wyszukanie activityDefId po name
    	new DBManagement();
    	
    	// Looks up the XPDL package holding the process definition, then its workflow process by
    	// the same id.
    	org.enhydra.shark.xpdl.elements.Package pack = 
    	SharkFunctions.getPackageManager().getPackageByProcessDefinitionId(processDefId);
    	
	     WorkflowProcesses wp = pack.getWorkflowProcesses();
	     WorkflowProcess process = wp.getWorkflowProcess(processDefId);
	     Activities acts = process.getActivities();
	     int size = acts.size();
	     // Linear scan returning the id of the first activity whose name equals name exactly,
	     // case-sensitive; null if none matches.
	     for(int i=0;i<size;i++)
	     {
	    	Activity act = (Activity)acts.get(i);
	    	if(act.getName().equals(name))
	    	{
	    		return act.getId();
	    	}
	     }
    	return null;
    }
}
