/*
 * Sends HTML notification emails about workflow tasks that are waiting for a performer, either to
 * the assigned user or to that user's superiors. A scheduled entry point first loads mail-server
 * settings from the Shark properties into static fields. It then pulls task rows from the Shark
 * tables through a native Hibernate query and groups those rows by recipient user id. For each
 * recipient it fills in a disk template, once per task or once for all of them. Each finished
 * message goes out on its own Timer thread after a delay, so the entry point returns before any
 * mail is actually sent.
 */
package com.talrarex.CUF.util.PlannedExternalTask;

import com.talrarex.CUF.util.extension.CUFTools;
import com.talrarex.CUF.util.extension.HolidaysFunctions;
import com.talrarex.database.DBManagement;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.email.MailClient;
import com.talrarex.i18n.I18N;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.Tools;
import com.talrarex.util.UsersManagement;
import com.talrarex.util.scheduledTasks.AbstractAdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.TaskParam;
import com.valdador.pwfl.i18n.MessageHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

/**
 * Task class driven by the scheduler through its AdvancedTask-annotated methods; each of them
 * delegates to a ten-argument overload that runs the whole pipeline.
 */
public class CustomEmailSender extends AbstractAdvancedTask {

    //////////////////////////////////////////////////////
    // Definicja parametrow
    //////////////////////////////////////////////////////
    public static Logger log = Logger.getLogger(CustomEmailSender.class);
    /**
     * Mail and link settings shared across static helpers; they are overwritten by
     * readInitialEmailClientSettings at the start of every run and read later by the TimerTask in
     * SendEmail and by PrepareEmailContent when it builds the task link.
     */
    private static String sHttpSystemLink;
    private static String sMailServer;
    private static String sSMTPMailServer;
    private static String sSMTPPortNo;
    private static String sSMTPUser;
    private static String sUser;
    private static String sUserPassword;
    private static String sSMTPAuth;
    private static String sEmail;
    private static String sUseSSL;
    private static String sUseSTARTTLS;

    //////////////////////////////////////////////////////
    // Glowna logika
    //////////////////////////////////////////////////////

    /**
     * <p>
     * Wysyla maile do wykonawcow zadan oczekujacych na realizacje (lub do ich
     * przelozonych) w procesach o podanym id. Tresc maila zostanie zbudowana
     * na podstawie szablonu w postaci pliku html na dysku. Znaczniki
     * {@literal @znacznik@} zostana zastapione danymi zadania oraz wartosciami
     * zmiennych procesu, a znaczniki {@literal @realusername_zmienna@} nazwa
     * uzytkownika zapisanego w zmiennej. Przy wysylce zbiorczej fragment
     * szablonu pomiedzy {@literal @@rows@@} i {@literal @@end_rows@@} jest
     * powtarzany dla kazdego zadania.
     * </p>
     * 
     * @param sProcessDefId
     * @param sTaskDefName
     * @param sRecipentType
     * @param sIsSuperior
     * @param sRecipentValue
     * @param sOnlyOwnTask
     * @param sGroupSending
     * @param sSubject
     * @param sEmailTemplate
     */
    @AdvancedTask(
        name = "sendNewTaskEmail",
        description = "sendNewTaskEmail_desc",
		cancelable = false,
		translator = AdvancedTask.Translator.I18N)
    public void sendNewTaskEmail(
        @TaskParam(name = "ProcessDefId", description = "Id procesu dla ktorego wysylane beda powiadomienia, jesli * tzn ze wszystkie procesy")
        String sProcessDefId, 
        @TaskParam(name = "TaskDefName", description = "Nazwa zadania dla ktorego wysylane beda powiadomienia, jesli * tzn ze wszystkie zadania")
        String sTaskDefName, 
        @TaskParam(name = "RecipentType", description = "Typ odbiorcy (mozliwe typy to: GROUP, ROLE, POSITION, USER, PERFORMER, PROCESSVARIABLE)")
        String sRecipentType,
        @TaskParam(name = "IsSuperior", description = "Okresla czy powiadomienie wysylane jest do uzytkownika czy jego przelozonego, jesli do uzytkownika to wartosc rozna do TRUE")
        String sIsSuperior,
        @TaskParam(name = "Recipent", description = "Odbiorca powiadomienia zgodnie z wartoscia w zmiennej sRecipentType, jest PERFORMER to pusty")
        String sRecipentValue,
        @TaskParam(name = "OnlyOwnTask", description = "TRUE/FALSE okresla czy wysylac maile tylko dla wykonawcy zadania, nie mozna korzystac z typem odbiorcy PERFORMER bo zawsze wtedy idzie do wykonawcy")
        String sOnlyOwnTask,
        @TaskParam(name = "GroupSending", description = "Okresla czy wysylac pojedyncze maile czy zbiorcze")
        String sGroupSending,
        @TaskParam(name = "Subject", description = "Temat maila")
        String sSubject,
        @TaskParam(name = "EmailTemplate", description = "Sciezka na serwerze do szablonu powiadomienia")
        String sEmailTemplate) {
        
    	log.info("sendNewTaskEmail(sProcessDefId=" + sProcessDefId + ", sTaskDefName=" + sTaskDefName + ", sRecipentType=" + sRecipentType +  ", sIsSuperior=" + sIsSuperior + ", sRecipentValue=" + sRecipentValue + ", sOnlyOwnTask=" + sOnlyOwnTask + ", sGroupSending=" + sGroupSending
        		+ ", sSubject=" + sSubject + ", sEmailTemplate=" + sEmailTemplate + ")");
    	// The scheduler-facing variant never checks holidays, because it passes "FALSE" as
    	// sSkipHolidays to the full overload.
    	sendNewTaskEmail(sProcessDefId, sTaskDefName, sRecipentType, sIsSuperior, sRecipentValue,
				sOnlyOwnTask, sGroupSending,
				sSubject, sEmailTemplate, "FALSE");
    } 
    
    /**
     * Ta sama metoda co sendNewTaskEmail dodano jedyne dodatkowy parametr
     * sSkipHolidays - TRUE/FALSE - okresla czy ma byc sprawdzane czy dzis jest swieto i
     * zgodnie z tym czy ma nie bedzie realizowana wysylka.
     * 
     * @param sProcessDefId
     * @param sTaskDefName
     * @param sRecipentType
     * @param sIsSuperior
     * @param sRecipentValue
     * @param sOnlyOwnTask
     * @param sGroupSending
     * @param sSubject
     * @param sEmailTemplate
     * @param sSkipHolidays
     */
    public void sendNewTaskEmail( String sProcessDefId, String sTaskDefName, String sRecipentType, String sIsSuperior, String sRecipentValue,
    		String sOnlyOwnTask, String sGroupSending, String sSubject, String sEmailTemplate, String sSkipHolidays){
    	log.info("sendNewTaskEmail( sProcessDefId=" + sProcessDefId + ", sTaskDefName=" + sTaskDefName + ", sRecipentType=" + sRecipentType +  ", sIsSuperior=" + sIsSuperior + ", sRecipentValue=" + sRecipentValue + ", sOnlyOwnTask=" + sOnlyOwnTask + ", sGroupSending=" + sGroupSending
        		+ ", sSubject=" + sSubject + ", sEmailTemplate=" + sEmailTemplate + ", sSkipHolidays=" + sSkipHolidays + ")");
    	
    	// Start time is taken before any work so that the duration logged at the end covers
    	// settings loading, the queries and the scheduling of mails, but not the delayed sending
    	// itself.
    	long startTime = new Date().getTime();
    	// -1 is the value that lets sending proceed; it stays -1 when the holiday check is not
    	// requested.
    	int iHolidaysCheck=-1;
    	
    	try {
    		//pobierz defaultowe parametry serwera pocztowego
    		readInitialEmailClientSettings();
    		
    		// The holiday lookup runs only when sSkipHolidays equals "TRUE" ignoring case; null or
    		// any other text skips it.
    		if(sSkipHolidays!=null && sSkipHolidays.equalsIgnoreCase("TRUE")){
    			Calendar cal = Calendar.getInstance();
    			iHolidaysCheck = HolidaysFunctions.checkHoliday(cal, null);
    		}
    		
    		// Any result from checkHoliday other than -1 suppresses the whole run and only logs a
    		// message.
    		if(iHolidaysCheck==-1){
    			//pobierz mapowanie wartosci
        		boolean bSuperior = false;
        		boolean bOnlyOwnTask = false;
        		// Both flags are compared case-sensitively, so "true" counts as false here; a null
        		// sIsSuperior or sOnlyOwnTask throws a NullPointerException, which the outer catch
        		// logs, and nothing is sent.
        		if (sIsSuperior.compareTo("TRUE") == 0) {
        			bSuperior = true;
        		}
        		// Recipient type PERFORMER (any case) forces own-task mode even when sOnlyOwnTask
        		// is not "TRUE", so notifications go straight to the assignee.
        		if (sOnlyOwnTask.compareTo("TRUE") == 0 || (!Tools.isNullOrEmpty(sRecipentType) && sRecipentType.compareToIgnoreCase("PERFORMER") == 0)) {
        			bOnlyOwnTask = true;
        		}
        		
        		// Each row is one assignment of a task to a user, with columns keyed by their SQL
        		// aliases; a task assigned to three users yields three rows.
        		List<Map<String, String>> alResults = getProcessAndTaskInformations(sProcessDefId, sTaskDefName);
        		
        		// The result maps user id to that user's task rows; an empty map means the loop
        		// below sends nothing.
        		HashMap<String, Vector<Map<String,String>>> alRecipentsNotification = getAllRecipentsForEmailSending(sRecipentType, sRecipentValue, bSuperior, bOnlyOwnTask, alResults);
        		
        		if(alRecipentsNotification.size()>0){
                    for(Iterator<String> iterator = alRecipentsNotification.keySet().iterator(); iterator.hasNext();){
        				String sRecipent = iterator.next();
        				Vector<Map<String, String>> vRecipentNotification = alRecipentsNotification.get(sRecipent);
        				// The email address is looked up per recipient id in Shark's user
        				// administration; users without an address are only logged, and the loop
        				// moves on to the next one.
        				String sUserEmail = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserEMailAddress(sRecipent);
        				if(!Tools.isNullOrEmpty(sUserEmail)){
        					// In group mode a recipient gets one mail listing all of that
        					// recipient's tasks; otherwise the recipient gets one mail per task.
        					for(Vector<Map<String, String>> vEmailTasks : SplitForSending(vRecipentNotification, sGroupSending)){
        						String sEmailToSend = PrapareEmailToSend(vEmailTasks, sGroupSending, sEmailTemplate);
        						// A null body means the template could not be read or filled, so
        						// that message is skipped and the remaining messages are still
        						// tried.
        						if(sEmailToSend != null){
        							log.info("Wysylam email do uzytkownika < " + sRecipent + "> na adres:" + sUserEmail);
        							SendEmail(sUserEmail, sSubject, sEmailToSend);
        						}
        					}
        				}else{
        					log.warn("Nie mozna wysla\u0107 maila do uzytkownika < " + sRecipent + "> gdy\u017c nie ma on ustawionego adresu email");
        				}
        			}
        		}
    		}else{
    			log.info("Dzis jest swieto, zgodnie z ustawionym parametrem powiadomienia o nowym zadaniu nie beda wysylane");
    		}
    		
        } catch (Exception e) {
        	// Any exception that reaches this point ends the loop, so recipients not yet processed
        	// get no mail, while mails already handed to SendEmail timers are still delivered.
        	taskLog.debug(e.getMessage());
            log.error(e.getMessage(), e);
        }
    	
    	// This line runs after both success and a caught failure, because the catch above does not
    	// rethrow.
    	long stopTime = new Date().getTime();
    	log.debug("Czas wykonywania zadania zaplanowanego sendNewTaskEmail: " + CUFTools.plannedTaskDuration(stopTime - startTime));
    }
    
    /**
     * <p>
     * To samo co sendNewTaskEmail z ta roznica, ze przetwarza zadania
     * posiadajace deadline.
     * </p>
     * 
     * @param sProcessDefId
     * @param sTaskDefName
     * @param sRecipentType
     * @param sIsSuperior
     * @param sRecipentValue
     * @param sOnlyOwnTask
     * @param sGroupSending
     * @param sSubject
     * @param sEmailTemplate
     */
    @AdvancedTask(
        name = "sendDeadlineTaskEmail",
        description = "sendDeadlineTaskEmail",
		cancelable = false,
		translator = AdvancedTask.Translator.I18N)
    public void sendDeadlineTaskEmail(
        @TaskParam(name = "ProcessDefId", description = "Id procesu dla ktorego wysylane beda powiadomienia, jesli * tzn ze wszystkie procesy")
        String sProcessDefId, 
        @TaskParam(name = "TaskDefName", description = "Nazwa zadania dla ktorego wysylane beda powiadomienia, jesli * tzn ze wszystkie zadania")
        String sTaskDefName, 
        @TaskParam(name = "RecipentType", description = "Typ odbiorcy (mozliwe typy to: GROUP, ROLE, POSITION, USER, PERFORMER, PROCESSVARIABLE)")
        String sRecipentType, 
        @TaskParam(name = "IsSuperior", description = "Okresla czy powiadomienie wysylane jest do uzytkownika czy jego przelozonego, jesli do uzytkownika to wartosc rozna do TRUE")
        String sIsSuperior,
        @TaskParam(name = "Recipent", description = "Odbiorca powiadomienia zgodnie z wartoscia w zmiennej sRecipentType, jest PERFORMER to pusty")
        String sRecipentValue,
        @TaskParam(name = "OnlyOwnTask", description = "TRUE/FALSE okresla czy wysylac maile tylko dla wykonawcy zadania, nie mozna korzystac z typem odbiorcy PERFORMER bo zawsze wtedy idzie do wykonawcy")
        String sOnlyOwnTask,
        @TaskParam(name = "GroupSending", description = "Okresla czy wysylac pojedyncze maile czy zbiorcze")
        String sGroupSending,
        @TaskParam(name = "Subject", description = "Temat maila")
        String sSubject,
        @TaskParam(name = "EmailTemplate", description = "Sciezka na serwerze do szablonu powiadomienia")
        String sEmailTemplate) {
    	
    	log.info("sendDeadlineTaskEmail(sProcessDefId=" + sProcessDefId + ", sTaskDefName=" + sTaskDefName + ", sRecipentType=" + sRecipentType +  ", sIsSuperior=" + sIsSuperior + ", sRecipentValue=" + sRecipentValue + ", sOnlyOwnTask=" + sOnlyOwnTask + ", sGroupSending=" + sGroupSending
        		+ ", sSubject=" + sSubject + ", sEmailTemplate=" + sEmailTemplate + ")");
    	// Same as the other scheduler entry point: the holiday check is disabled by passing
    	// "FALSE".
    	sendDeadlineTaskEmail(sProcessDefId, sTaskDefName, sRecipentType, sIsSuperior, sRecipentValue,
				sOnlyOwnTask, sGroupSending,
				sSubject, sEmailTemplate, "FALSE");
    }
    

	/**
     * Ta sama metoda co sendDeadlineTaskEmail dodano jedyne dodatkowy parametr
     * sSkipHolidays - TRUE/FALSE - okresla czy ma byc sprawdzane czy dzis jest swieto i
     * zgodnie z tym czy ma nie bedzie realizowana wysylka.
     * 
     * @param sProcessDefId
     * @param sTaskDefName
     * @param sRecipentType
     * @param sIsSuperior
     * @param sRecipentValue
     * @param sOnlyOwnTask
     * @param sGroupSending
     * @param sSubject
     * @param sEmailTemplate
     * @param sSkipHolidays
     */
    public void sendDeadlineTaskEmail(String sProcessDefId, String sTaskDefName, String sRecipentType,
    		String sIsSuperior, String sRecipentValue,
    		String sOnlyOwnTask, String sGroupSending,
    		String sSubject, String sEmailTemplate, String sSkipHolidays){
    	log.info("sendDeadlineTaskEmail(sProcessDefId=" + sProcessDefId + ", sTaskDefName=" + sTaskDefName + ", sRecipentType=" + sRecipentType +  ", sIsSuperior=" + sIsSuperior + ", sRecipentValue=" + sRecipentValue + ", sOnlyOwnTask=" + sOnlyOwnTask + ", sGroupSending=" + sGroupSending
        		+ ", sSubject=" + sSubject + ", sEmailTemplate=" + sEmailTemplate + ", sSkipHolidays=" + sSkipHolidays + ")");
    	
    	long startTime = new Date().getTime();
    	int iHolidaysCheck=-1;
    	
    	try {
    		//pobierz defaultowe parametry serwera pocztowego
    		readInitialEmailClientSettings();
    		
    		if(sSkipHolidays!=null && sSkipHolidays.equalsIgnoreCase("TRUE")){
    			Calendar cal = Calendar.getInstance();
    			iHolidaysCheck = HolidaysFunctions.checkHoliday(cal, null);
    		}
    		
    		if(iHolidaysCheck==-1){
    			//pobierz mapowanie wartosci
        		boolean bSuperior = false;
        		boolean bOnlyOwnTask = false;
        		if (sIsSuperior.compareTo("TRUE") == 0) {
        			bSuperior = true;
        		}
        		if (sOnlyOwnTask.compareTo("TRUE") == 0 || (!Tools.isNullOrEmpty(sRecipentType) && sRecipentType.compareToIgnoreCase("PERFORMER") == 0)) {
        			bOnlyOwnTask = true;
        		}
        		
        		// The only step that differs from sendNewTaskEmail: rows come from the deadline
        		// query, so each row also carries a deadlinetime value for the @deadlinetime@ tag.
        		List<Map<String, String>> alResults = getDeadlineTasksInformations(sProcessDefId, sTaskDefName);
        		
        		HashMap<String, Vector<Map<String,String>>> alRecipentsNotification = getAllRecipentsForEmailSending(sRecipentType, sRecipentValue, bSuperior, bOnlyOwnTask, alResults);
        		
        		if(alRecipentsNotification.size()>0){
                    for(Iterator<String> iterator = alRecipentsNotification.keySet().iterator(); iterator.hasNext();){
        				String sRecipent = iterator.next();
        				Vector<Map<String, String>> vRecipentNotification = alRecipentsNotification.get(sRecipent);
        				String sUserEmail = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserEMailAddress(sRecipent);
        				if(!Tools.isNullOrEmpty(sUserEmail)){
        					for(Vector<Map<String, String>> vEmailTasks : SplitForSending(vRecipentNotification, sGroupSending)){
        						String sEmailToSend = PrapareEmailToSend(vEmailTasks, sGroupSending, sEmailTemplate);
        						if(sEmailToSend != null){
        							log.info("Wysylam email do uzytkownika < " + sRecipent + "> na adres:" + sUserEmail);
        							SendEmail(sUserEmail, sSubject, sEmailToSend);
        						}
        					}
        				}else{
        					log.warn("Nie mozna wysla\u0107 maila do uzytkownika < " + sRecipent + "> gdy\u017c nie ma on ustawionego adresu email");
        				}
        			}
        		}
    		}else{
    			// Reached when the holiday check returned anything other than -1; no deadline
    			// mails are prepared in that case.
    			log.info("Dzis jest swieto, zgodnie z ustawionym parametrem powiadomienia o przekroczeniu deadline'u nie beda wysylane");
    		}
    		
        } catch (Exception e) {
        	taskLog.debug(e.getMessage());
            log.error(e.getMessage(), e);
        }
    	
    	long stopTime = new Date().getTime();
    	log.debug("Czas wykonywania zadania zaplanowanego sendDeadlineTaskEmail: " + CUFTools.plannedTaskDuration(stopTime - startTime));
    }
    
    
    //////////////////////////////////////////////////////
    // Metody wspomagajace obliczenia
    //////////////////////////////////////////////////////
    /**
	 * Pobiera z pliku konfiguracyjnego serwera Sharka parametry dla serwera
	 * pocztowego oraz adres systemu i zapisuje je do statycznych zmiennych.
	 */
    private static void readInitialEmailClientSettings() {
    	log.trace("************ readInitialEmailClientSettings() ************");
    	// Every property is re-read on each run, so edits to the Shark configuration take effect
    	// on the next scheduled execution; a missing key leaves the matching field null.
    	sHttpSystemLink = Shark.getInstance().getProperties().getProperty("HTTPLink");
        sMailServer = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.MailServer");
        sSMTPMailServer = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.SMTPMailServer");
        sSMTPPortNo = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.SMTPPortNo");
        sSMTPUser = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.SMTPUser");
        sUser = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.User");
        sUserPassword = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.UserPassword");
        sSMTPAuth = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.SMTPAuth");
        sEmail = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.Email");
        sUseSSL = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.UseSSL");
        sUseSTARTTLS = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.UseSTARTTLS");

	}

	/**
     * <p>
     * Zwraca odbiorcow notyfikacji wraz z lista zadan dla kazdego z nich.
     * Odbiorca jest wykonawca zadania (gdy bOnlyOwnTask i nie bSuperior) lub
     * przelozony wykonawcy (gdy bSuperior i nie bOnlyOwnTask).
     * </p>
     * 
     * @param sRecipentType
     * @param sRecipentValue
     * @param bSuperior
     * @param bOnlyOwnTask
     * @param alTaskResults
     * @return
     */
    private static HashMap<String, Vector<Map<String, String>>> getAllRecipentsForEmailSending(String sRecipentType, String sRecipentValue, boolean bSuperior, boolean bOnlyOwnTask,
    		List<Map<String, String>> alTaskResults) {
    	log.trace("************ getAllRecipentsForEmailSending(sRecipentType=" + sRecipentType + ", sRecipentValue=" +sRecipentValue+ ", bSuperior=" +
    			String.valueOf(bSuperior)+ ", bOnlyOwnTask=" +String.valueOf(bOnlyOwnTask)+ ", List<Map<String, String>>) ************");
    	// Keyed by user id; each value collects that user's task rows in query order, so a user
    	// with tasks in several processes still gets a single entry.
    	HashMap<String, Vector<Map<String, String>>> alRecipentsNotification = new HashMap<String, Vector<Map<String, String>>>();
    	Vector<Map<String, String>> vRecipentNotification;
    	
    	for (Map<String, String> mapResult : alTaskResults) {
    		// Exactly one of the two flags must be set for anything to be collected: when both are
    		// true the inner !bSuperior test fails, and when both are false the else branch does
    		// nothing, so the map comes back empty.
    		if(bOnlyOwnTask){
    			String sPerformer = mapResult.get("resourceid");
    			if(!bSuperior){
    				if(checkPerformerAsRecipent(sPerformer, sRecipentType, sRecipentValue)){
	    				vRecipentNotification = alRecipentsNotification.get(sPerformer);
						if(vRecipentNotification==null){
							vRecipentNotification = new Vector<Map<String, String>>();
						}
						// A row is added once per matching assignment, so two assignment rows for
						// the same task and user give that user two entries.
						vRecipentNotification.add(mapResult);
						// The put is needed for a newly created vector; for an existing one it
						// just stores the same reference again.
						alRecipentsNotification.put(sPerformer, vRecipentNotification);
	    			}
    			}
    		} else {
    			//sprawdzenie przelozonych dla wszystkich wykonawcow
                if(bSuperior){
                	String sPerformer = mapResult.get("resourceid");
                	// Every superior of the assignee receives the same row map object, so one task
                	// can appear in several superiors' vectors; for example, an assignee with
                	// superiors A and B adds the row under both A and B.
                	ArrayList<String> alSuperiors = UsersManagement.getUserSuperior(sPerformer);
                	for (String sSuperior : alSuperiors) {
                		if(checkPerformerAsRecipent(sSuperior, sRecipentType, sRecipentValue)){
                			vRecipentNotification = alRecipentsNotification.get(sSuperior);
                			if(vRecipentNotification==null){
                				vRecipentNotification = new Vector<Map<String, String>>();
                			}
                			vRecipentNotification.add(mapResult);
                			alRecipentsNotification.put(sSuperior, vRecipentNotification);
                		}
                    }
                }
    		}
    	}
    	
    	return alRecipentsNotification;
    }
    
    /**
     * <p>
     * Sprawdza czy uzytkownik sUserId pasuje jako odbiorca powiadomienia.
     * Obecnie kazdy uzytkownik pasuje.
     * </p>
     * 
     * @param sUserId
     * @param sRecipentType
     * @param sRecipentValue
     */
    private static boolean checkPerformerAsRecipent(String sUserId, String sRecipentType, String sRecipentValue){
    	log.trace("************ checkPerformerAsRecipent(sUserId="+sUserId+", sRecipentType="+sRecipentType+", sRecipentValue="+sRecipentValue+") ************");
    	// The filter accepts every user, so the recipient type and value only show up in the trace
    	// log.
    	boolean bRet = true;
    	
        return bRet;
    }
    
    
    /**
	 * Sluzy do pobierania sposobem hibernateowym informacji potrzebnych do
	 * realizacji zadania wysylki emaili dla nowych zadan.
	 * 
	 * @param sProcessDefId
	 * @param sTaskDefName
	 * @return
	 * @throws Exception
	 */
    public static List<Map<String, String>> getProcessAndTaskInformations(String sProcessDefId, String sTaskDefName) throws Exception {
    	log.trace("************ getProcessAndTaskInformations(sProcessDefId=" + sProcessDefId + ", sTaskDefName="+sTaskDefName+") ************");
    	List<Map<String, String>> alResults = new ArrayList<Map<String,String>>();
    	
    	// Base SELECT without a WHERE clause; the trailing space lets the optional filters below
    	// be appended directly, and each alias must match a key registered in hmQueryIds.
    	String sQuery = "SELECT"
                + " processes.name processname,"
                + " processes.started processstarttime,"
                + " assignmentstable.activityid activityid,"
                + "assignmentstable.activityprocessid processid,"
                + " activities.activated activitystarttime,"
                + " assignmentstable.resourceid resourceid,"
                + "activities.name activityname,"
                + " processdefinitions.processdefinitionid processdefid "
                + " FROM"
                + " assignmentstable"
                + " JOIN  activities"
                + " ON assignmentstable.activityid = activities.id"
                + " JOIN  processes"
                + " ON assignmentstable.activityprocessid = processes.id"
                + " JOIN  processdefinitions"
                + " ON assignmentstable.activityprocessdefname ="
                + " processdefinitions.name"
                + " ";
            
        I18N oI18N = new I18N();
        // Insertion order matters: createHibrenateQuery registers scalars in this order, and the
        // row loop below reads row[i] by walking the same keys, so reordering the puts shifts the
        // values into the wrong keys.
        LinkedHashMap<String, Type> hmQueryIds = new LinkedHashMap<String, Type>();
        HashMap<String, String> hmWhereCondition = new HashMap<String, String>();
        
        hmQueryIds.put("processname", StandardBasicTypes.STRING);
        hmQueryIds.put("processstarttime", StandardBasicTypes.LONG);
        hmQueryIds.put("activityid", StandardBasicTypes.STRING);
        hmQueryIds.put("activitystarttime", StandardBasicTypes.LONG);
        hmQueryIds.put("processid", StandardBasicTypes.STRING);
        hmQueryIds.put("resourceid", StandardBasicTypes.STRING);
        hmQueryIds.put("activityname", StandardBasicTypes.STRING);
        hmQueryIds.put("processdefid", StandardBasicTypes.STRING);
        
        StringBuilder sbQuery = new StringBuilder(sQuery);
        boolean isWhereAdd = false;
        //zmienne z bazy - where
        if(!Tools.isNullOrEmpty(sProcessDefId) && sProcessDefId.compareTo("*")!=0){
        	isWhereAdd=true;
        	sbQuery.append("WHERE ");
        	sbQuery.append("processdefinitions.processdefinitionid=(:processDefId) ");
        	hmWhereCondition.put("processDefId", sProcessDefId);
        }
        
        
        if(!Tools.isNullOrEmpty(sTaskDefName)){
        	
        	if(!isWhereAdd){
        		sbQuery.append("WHERE ");
        	}else{
        		sbQuery.append("AND ");
        	}
        	// A task name that contains * becomes a LIKE pattern, with every * turned into %; for
        	// example "Akcept*" is bound as "Akcept%", and a plain "*" becomes "%", which matches
        	// every non-null name.
        	if(sTaskDefName.indexOf("*")!=-1){
        		sbQuery.append("activities.name LIKE(:activityname)");
        		sTaskDefName = sTaskDefName.replace("*", "%");
        	}else{
        		sbQuery.append("activities.name=(:activityname)");
        	}
        	hmWhereCondition.put("activityname", sTaskDefName);
        }
        
        
        sQuery = sbQuery.toString();
        
        log.debug("Query:"+sQuery);
        
        // The WHERE values are bound as named parameters rather than concatenated into the SQL
        // text.
        List<Object[]> result = createHibrenateQuery(sQuery, hmQueryIds, hmWhereCondition);
        
        Set<String> setQueryIds = hmQueryIds.keySet();
        for (Object[] row : result) {
        	int i=0;
        	HashMap <String,String> hmRow = new HashMap<String,String>();
        	for(String sQueryIdsKeyIterator : setQueryIds){
        		Object column = row[i];
        		i++;
        		// LONG scalars (the two start times, in epoch milliseconds) are stored as decimal
        		// strings, which PrepareEmailContent later parses back with Long.valueOf.
        		if(column instanceof Long){
        			hmRow.put(sQueryIdsKeyIterator, ((Long)column).toString());
        		}else{
        			// The other columns are STRING scalars; a NULL column stores null under its
        			// key.
        			hmRow.put(sQueryIdsKeyIterator, (String)column);
        		}
        	}
        	
        	alResults.add(hmRow);
        }
        
        return alResults;
    }
    
    
    /**
	 * Pobiera informacje o zadaniach posiadajacych deadline, potrzebne do
	 * wysylki emaili.
	 * 
	 * @param sProcessDefId
	 * @param sTaskDefName
	 * @return
	 * @throws Exception
	 */
    public static List<Map<String, String>> getDeadlineTasksInformations(String sProcessDefId, String sTaskDefName) throws Exception {
    	log.trace("************ getDeadlineTasksInformations(sProcessDefId=, sTaskDefName=" + sTaskDefName+") ************");
    	List<Map<String, String>> alResults = new ArrayList<Map<String,String>>();
    	
        // The vendor enum name selects the SQL dialect for the deadlinetime expression; any vendor
        // not listed below makes the method throw before a query is built.
        String dbName = HibernateUtil.getDatabaseVendor().name();
        
        String sQuery="";
    	if(dbName.equalsIgnoreCase("MicrosoftSQLServer")){
        	// deadlinetime is the number of days the current time is past TIMELIMIT (milliseconds
        	// since epoch), rounded to two places: the date difference in days times 86400 gives
        	// seconds since epoch, TIMELIMIT/1000 is subtracted, and dividing by 3600 and 24
        	// converts back to days. For example, 36 hours past the limit gives 1.5.
        	sQuery+="SELECT Round(((((getdate() - TO_DATE('01-01-1970 00:00:00', 'DD-MM-YYYY HH24:MI:SS')) * 24 * 60 * 60) - (TIMELIMIT/1000))/3600/24),2) deadlinetime, ";
        }else if(dbName.equalsIgnoreCase("PostgreSQL")){
        	sQuery+="SELECT Round(((((current_date - TO_DATE('01-01-1970 00:00:00', 'DD-MM-YYYY HH24:MI:SS')) * 24 * 60 * 60) - (TIMELIMIT/1000))/3600/24),2) deadlinetime, ";
        }else if(dbName.startsWith("Oracle")){
        	sQuery+="SELECT Round(((((SYSDATE - TO_DATE('01-01-1970 00:00:00', 'DD-MM-YYYY HH24:MI:SS')) * 24 * 60 * 60) - (TIMELIMIT/1000))/3600/24),2) deadlinetime, ";
        }else{
        	throw new Exception("Database: "+dbName+" is not handled ");
        }
            
        // The extra join on deadlines keeps only assignments whose activity has a deadline row; an
        // activity with several deadline rows appears once per deadline.
        sQuery+="processes.name processname, processes.started processstarttime, assignmentstable.activityid activityid,assignmentstable.activityprocessid processid, activities.activated"
                + " activitystarttime, assignmentstable.resourceid resourceid,"
                + "activities.name activityname,"
                + " processdefinitions.processdefinitionid processdefid "
                + " FROM"
                + " assignmentstable"
                + " JOIN  activities"
                + " ON assignmentstable.activityid = activities.id"
                + " JOIN processes"
                + " ON assignmentstable.activityprocessid = processes.id"
                + " JOIN processdefinitions"
                + " ON assignmentstable.activityprocessdefname ="
                + " processdefinitions.name"
                + " JOIN deadlines"
                + " ON assignmentstable.activity = deadlines.activity"
                + " ";
            
        I18N oI18N = new I18N();
        LinkedHashMap<String, Type> hmQueryIds = new LinkedHashMap<String, Type>();
        HashMap<String, String> hmWhereCondition = new HashMap<String, String>();
        
        hmQueryIds.put("processname", StandardBasicTypes.STRING);
        hmQueryIds.put("processstarttime", StandardBasicTypes.LONG);
        hmQueryIds.put("activityid", StandardBasicTypes.STRING);
        hmQueryIds.put("activitystarttime", StandardBasicTypes.LONG);
        hmQueryIds.put("processid", StandardBasicTypes.STRING);
        hmQueryIds.put("resourceid", StandardBasicTypes.STRING);
        hmQueryIds.put("activityname", StandardBasicTypes.STRING);
        hmQueryIds.put("processdefid", StandardBasicTypes.STRING);
        // deadlinetime comes first in the SELECT but is registered last, and row[i] follows scalar
        // registration order, so it ends up as the last array element, matching this key order.
        hmQueryIds.put("deadlinetime", StandardBasicTypes.DOUBLE);
        
        StringBuilder sbQuery = new StringBuilder(sQuery);
        boolean isWhereAdd = false;
        //zmienne z bazy - where
        if(!Tools.isNullOrEmpty(sProcessDefId) && sProcessDefId.compareTo("*")!=0){
        	isWhereAdd=true;
        	sbQuery.append("WHERE ");
        	sbQuery.append("processdefinitions.processdefinitionid=(:processDefId) ");
        	hmWhereCondition.put("processDefId", sProcessDefId);
        }
        
        
        if(!Tools.isNullOrEmpty(sTaskDefName)){
        	
        	if(!isWhereAdd){
        		sbQuery.append("WHERE ");
        	}else{
        		sbQuery.append("AND ");
        	}
        	if(sTaskDefName.indexOf("*")!=-1){
        		sbQuery.append("activities.name LIKE(:activityname)");
        		sTaskDefName = sTaskDefName.replace("*", "%");
        	}else{
        		sbQuery.append("activities.name=(:activityname)");
        	}
        	hmWhereCondition.put("activityname", sTaskDefName);
        }
        
        
        sQuery = sbQuery.toString();
        
        log.debug("Query:"+sQuery);
        
        List<Object[]> result = createHibrenateQuery(sQuery, hmQueryIds, hmWhereCondition);
        
        Set<String> setQueryIds = hmQueryIds.keySet();
        for (Object[] row : result) {
        	int i=0;
        	HashMap <String,String> hmRow = new HashMap<String,String>();
        	for(String sQueryIdsKeyIterator : setQueryIds){
        		Object column = row[i];
        		i++;
        		if(column instanceof Long){
        			hmRow.put(sQueryIdsKeyIterator, ((Long)column).toString());
        		}else if(column instanceof Double){
        			hmRow.put(sQueryIdsKeyIterator, ((Double)column).toString());
        		}else{
        			hmRow.put(sQueryIdsKeyIterator, (String)column);
        		}
        	}
        	
        	alResults.add(hmRow);
        }
        
        return alResults;
    }
    
    
    
    /**
     * Dzieli zadania odbiorcy na maile: przy wysylce grupowej wszystkie w jednym, inaczej kazde w osobnym.
     */
    private static List<Vector<Map<String, String>>> SplitForSending(Vector<Map<String, String>> vRecipentNotification, String sGroupSending){
        List<Vector<Map<String, String>>> lEmails = new ArrayList<Vector<Map<String, String>>>();
        // Group mode keeps the recipient's own vector as the only element, so one mail carries all
        // of the recipient's tasks.
        if(!Tools.isNullOrEmpty(sGroupSending) && sGroupSending.compareToIgnoreCase("TRUE")==0){
        	lEmails.add(vRecipentNotification);
        }else{
        	for (Map<String, String> mapTaskParams : vRecipentNotification) {
        		// Non-group mode wraps each task in a one-element vector, so PrapareEmailToSend
        		// always receives exactly one task per mail; for three tasks the result is three
        		// vectors.
        		lEmails.add(new Vector<Map<String, String>>(Collections.singletonList(mapTaskParams)));
        	}
        }
        return lEmails;
    }

    /**
     * Buduje tresc maila z szablonu dla zadan odbiorcy.
     * 
     * @param vRecipentNotification
     * @param sGroupSending
     * @param sEmailTemplate
     * @return
     */
    private String PrapareEmailToSend(Vector<Map<String, String>> vRecipentNotification, String sGroupSending, String sEmailTemplate){
    	log.trace("************ PrapareEmailToSend(Vector<Map<String, String>>, sGroupSending="+sGroupSending+", sEmailTemplate="+sEmailTemplate+") ************");
    	
    	String sNewEmailContent = null;
    	

        
        boolean bGroupSending=false;
        // The same "TRUE" test as SplitForSending is repeated here, so both methods agree on the
        // mode for a given sGroupSending value.
        if(!Tools.isNullOrEmpty(sGroupSending) && sGroupSending.compareToIgnoreCase("TRUE")==0){
        	bGroupSending = true;
        }
        
        try {
        	// The template file is read from disk again for every message built, so changes to it
        	// take effect immediately; the path is used as given.
        	String sEmailContent = getEmailContentFromFile(sEmailTemplate);
            
            if(bGroupSending){
            	// Group templates must contain both markers in this order; if one is missing,
            	// indexOf returns -1 and substring throws a runtime exception that none of the
            	// catches below handle, so it propagates to the caller's catch.
            	int iStartPos = sEmailContent.indexOf("@@rows@@");
	        	int iEndPos = sEmailContent.indexOf("@@end_rows@@");
            	// The offset 8 is the length of "@@rows@@" and the 12 below is the length of
            	// "@@end_rows@@", so both markers are dropped from the output and only the text
            	// between them is repeated once per task.
            	String sRow = sEmailContent.substring(iStartPos + 8, iEndPos);
            	StringBuilder sbNewRow = new StringBuilder();
            	
            	for (Map<String, String> mapTaskParams : vRecipentNotification) {
            		sbNewRow.append(PrepareEmailContent(sRow, mapTaskParams));
            	}
            	String sStartPart = sEmailContent.substring(0, iStartPos);
            	String sEndPart = sEmailContent.substring(iEndPos + 12);
            	// Passing null returns the text unchanged, so tags in the header and footer around
            	// the row block are not replaced in group mode.
            	sStartPart = PrepareEmailContent(sStartPart, null);
                sEndPart = PrepareEmailContent(sEndPart, null);
            	sNewEmailContent = sStartPart + sbNewRow.toString() + sEndPart;
            	return sNewEmailContent;
            }else{
            	// In non-group mode the vector holds one task, so the loop assigns once; with more
            	// elements only the last task's body would be kept.
            	for (Map<String, String> mapTaskParams : vRecipentNotification) {
            		sNewEmailContent = PrepareEmailContent(sEmailContent, mapTaskParams);
            	}
            	return sNewEmailContent;
            }
            
            
                
        } catch (FileNotFoundException e) {
        	taskLog.debug(e.getMessage());
            log.error(e.getMessage(), e);
        } catch (IOException e) {
        	taskLog.debug(e.getMessage());
            log.error(e.getMessage(), e);
        } catch (BaseException e) {
        	taskLog.debug(e.getMessage());
            log.error(e.getMessage(), e);
        }
    	
    	return null;
    }
    
    /**
     * Metoda sluzy do podstawianai wartosci znacznikom do maila pobranym z
     * szablonu.
     * 
     * @param sRow
     * @param mapTaskParams
     * @return
     * @throws BaseException
     */
    private static String PrepareEmailContent(String sRow, Map<String, String> mapTaskParams) throws BaseException{
    	log.trace("************ PrepareEmailContent(sRow="+sRow+", Map<String, String>) ************");
    	
    	// A null map is how PrapareEmailToSend asks for the header and footer to pass through
    	// untouched.
    	if(mapTaskParams==null){
            return sRow;
        }
    	
    	// New formatter instances are created on every call, since SimpleDateFormat holds mutable
    	// state.
    	SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_ONLYDATEFORMAT);
        SimpleDateFormat sdftime = new SimpleDateFormat(DBManagement.CONST_SHORTTIMEFORMAT);
    	
        // Start times are epoch-millisecond strings from the query; a null or non-numeric value
        // throws NumberFormatException here.
        Date dateActivity = new Date(Long.valueOf(mapTaskParams.get("activitystarttime")));
        String sActivityDate = sdf.format(dateActivity);
        String sActivityTime = sdftime.format(dateActivity);
        
        Date dateProcess = new Date(Long.valueOf(mapTaskParams.get("processstarttime")));
        String sProcessDate = sdf.format(dateProcess);
        String sProcessTime = sdftime.format(dateProcess);

        sRow = sRow.replace("@processtype@", mapTaskParams.get("processdefid"));
        sRow = sRow.replace("@processname@", mapTaskParams.get("processname"));
        sRow = sRow.replace("@activitystarttime@", sActivityTime);
        sRow = sRow.replace("@activitystartday@", sActivityDate);
        sRow = sRow.replace("@processstartday@", sProcessDate);
        sRow = sRow.replace("@processstarttime@", sProcessTime);
        sRow = sRow.replace("@activityname@", mapTaskParams.get("activityname"));
        
        // Rows from the new-task query have no deadlinetime key, so the tag is cleared instead of
        // being replaced with null.
        sRow = sRow.replace("@deadlinetime@", Tools.isNullOrEmpty(mapTaskParams.get("deadlinetime")) ? "" : mapTaskParams.get("deadlinetime"));
        
		// The link is built from the configured HTTPLink plus the process and activity ids of this
		// row; if HTTPLink is missing from the properties, the prefix becomes the text "null".
		String sLink = sHttpSystemLink + "/ProcesActivity.do?processKey=" + mapTaskParams.get("processid") + "&activityId=" + mapTaskParams.get("activityid");
        sLink="<A Href="+sLink+">"+MessageHelper.getMessage("Przejdz_do_zadania")+"</A>";
        sRow = sRow.replace("@link@", sLink);
        
        //obsluga zmiennych kontekstowych
        WfProcess wfProcess = SharkFunctions.getWfProcess(mapTaskParams.get("processid"));
        // Process variables are applied after the fixed tags, so a variable whose name matches a
        // fixed tag finds that tag already replaced and has no effect on it.
        Map<String, Object> processContext = SharkFunctions.GetProcessContext(wfProcess);
        for (Iterator<String> iterIndeces = processContext.keySet().iterator(); iterIndeces.hasNext();) {
        	String sVariableName = iterIndeces.next();
        	Object objValue = processContext.get(sVariableName);
			// A non-null value replaces @name@ with its toString text, and if that text is also an
			// existing user id, @realusername_name@ is replaced with that user's real name.
			if(objValue!=null){
				String sValue = objValue.toString();
				
				sRow = sRow.replace("@"+sVariableName+"@", sValue);
				
				if (Shark.getInstance().getAdminInterface().getUserGroupAdministration().doesUserExist(sValue)) {
		        	String sRealName = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserRealName(sValue);
		        	sRow = sRow.replace("@realusername_"+sVariableName+"@", sRealName);
		        }
			}else{
				// A null variable clears @name@, but @realusername_name@ stays in the text, as it
				// also does when the value is not a user id.
				sRow = sRow.replace("@"+sVariableName+"@", "");
			}
		}

        
        return sRow;
    }
    
    /**
     * <p>
     * Metoda zwracajaca zawartosc szablonu email'a z dysku.
     * </p>
     * 
     * @param sEmailTemplate
     * @return
     * @throws FileNotFoundException
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    private static String getEmailContentFromFile(String sEmailTemplate) throws FileNotFoundException, UnsupportedEncodingException, IOException {
    	log.trace("************ getEmailContentFromFile(sEmailTemplate="+sEmailTemplate+") ************");
    	String sLine = null;
        StringBuilder sbEmailContent = new StringBuilder();
        
        //pobierz tresc szablonu emaila z pliku
        FileInputStream fis = new FileInputStream(sEmailTemplate);
        BufferedInputStream bis = new BufferedInputStream(fis);
        // The template is decoded as UTF-8 regardless of the platform default charset.
        BufferedReader d = new BufferedReader(new InputStreamReader(bis, "UTF8"));

        while ((sLine = d.readLine()) != null){
        	// readLine drops the line terminators, so every line, the last included, gets a single
        	// "\n"; CRLF files therefore come out with LF endings.
        	sbEmailContent.append(sLine).append("\n");
        }
        fis.close();
        
        return sbEmailContent.toString();
    }
    
    /**
     * Wysyla maila w osobnym watku po 5 sekundach.
     * 
     * @param recepient
     * @param sEmailSubcject
     * @param sEmailContent
     */
    private void SendEmail(String recepient, String sEmailSubcject, String sEmailContent){
    	log.trace("************ SendEmail(recepient="+recepient+", sEmailSubcject="+sEmailSubcject+", sEmailContent) ************");
    	
    	// Each message gets its own Timer and therefore its own background thread, so a failure in
    	// one send cannot stop the others.
    	final Timer timer = new Timer();
    	final String finalRecepient = recepient;
    	final String emailSubcject = sEmailSubcject;
    	final String emailContent = sEmailContent;
    	
    	// The task fires 5000 ms after scheduling, and then waits a further random 0 to 10000 ms,
    	// so each mail leaves 5 to 15 seconds after this call.
    	timer.schedule(new TimerTask() {
            public void run() {
            	try {
            		log.debug("******************************SendEmail********************");
            		try {
            			
            			//losowe opoznienie do 10 sekund
                		double dRand = Math.random() *10000;
                		
            			// The client is built from the static settings at the moment the timer
            			// fires, not when it was scheduled, so it uses whatever the latest
            			// readInitialEmailClientSettings call stored.
            			MailClient oMailClient = new MailClient(sUser, sSMTPUser, sUserPassword, sMailServer, sSMTPMailServer, sSMTPPortNo, sSMTPAuth, false, sEmail, sUseSSL, sUseSTARTTLS);
                        log.info("Wysylanie maila z adresu "+sUser+" do uzytkownika:"+finalRecepient);
            			Thread.sleep((long) dRand);
                        // The address was already checked as non-empty by the caller; this check
                        // repeats it inside the thread before sending.
                        if(finalRecepient!=null && (finalRecepient.compareToIgnoreCase("")!=0)){
                        	// The final true argument is passed to sendMessage together with the
                        	// template body, which is HTML.
                        	oMailClient.sendMessage(finalRecepient,emailSubcject,emailContent,true);
                            log.info("Wyslanie maila z adresu "+sUser+" do uzytkownika:"+finalRecepient+" powiodlo sie.");
                        }else{
                        	log.warn("Empty finalRecepient.");
                        }
                    }catch (MessagingException e){
                    	taskLog.debug(e.getMessage());
                        log.error("Exception in SendEmail :" + e.getMessage(), e);
                    }catch (Exception e){
                    	taskLog.debug(e.getMessage());
                        log.error("Exception in SendEmail :" + e.getMessage(), e);
                    }
            	} catch (Exception e) {
            		taskLog.debug(e.getMessage());
					log.error("Exception in SendEmail :" + e.getMessage(), e);
				} finally {
					// Cancelling in finally ends the Timer thread after its single run, whether
					// the send succeeded or failed, so finished timers do not leave background
					// threads behind.
					timer.cancel();
				}
            }
          }, 5000);
    }
    
    /**
	 * Uruchamia zapytanie SQL przez Hibernate w transakcji.
	 * 
	 * @param sQuery Zapytanie sql
	 * @param hmQueryIds Identyfikatory bedace polami, z wartosciami wystepujacymi po sintaksie select i odpowiednim mapowaniem Hibernate
	 * @param hmWhereCondition
	 * @return
	 * @throws Exception
	 */
    private static List<Object[]> createHibrenateQuery(String sQuery, LinkedHashMap<String, Type> hmQueryIds, HashMap<String, String> hmWhereCondition) throws Exception  {
    	Session session = null;
    	session = HibernateUtil.getSession();
    	// The transaction starts before the try, so a failure in beginTransaction propagates
    	// without a rollback attempt.
    	Transaction transaction = session.beginTransaction();
    	List<Object[]> result;
    	try {
    		SQLQuery sqlQuery = session.createSQLQuery(sQuery);
    		
    		Set<String> setWhereCondition = hmWhereCondition.keySet();
    		for(String sConditionKey : setWhereCondition){
    			String sValue = hmWhereCondition.get(sConditionKey);
    			log.debug("Condition:" + sConditionKey + " value: " + sValue);
    			// Every condition is bound as a string under its named placeholder, such as
    			// processDefId or activityname.
    			sqlQuery.setString(sConditionKey, sValue);
    		}
    		
    		Set<String> setQueryIds = hmQueryIds.keySet();
    		for(String sQueryIdsKey : setQueryIds){
        		// Registering scalars fixes both the Hibernate type of each alias and the position
        		// of that value in the returned Object[] rows.
        		sqlQuery.addScalar(sQueryIdsKey, hmQueryIds.get(sQueryIdsKey));
        	}
    		
    		result = sqlQuery.list();
    		transaction.commit();
    	}
    	catch( Exception e ) {
    		try {
    			// The original exception is rethrown after the rollback; a failing rollback is
    			// only logged, so it does not hide that original exception.
    			transaction.rollback();
    		}
    		catch( HibernateException he1 ) {
    			log.error( "", he1 );
    		}
    		throw e;
    	}
    	return result;
    }

}
