/*
 * Swing applet that takes what is on the system clipboard (text, an image, or a list of files and
 * folders) and uploads it as bytes to a document servlet, reporting back to the page's JavaScript
 * through JSObject calls. Page scripts do not run the work directly: process, addFile and
 * showPreview only set shared fields such as action, currIdx or currentFile and raise the volatile
 * bScriptCall flag. A polling thread started in init then clicks the button, so the work runs
 * through actionPerformed. Action 0 reads the clipboard; with bControl off it uploads at once,
 * with it on it only records the content (txtBytes, imgBytes or readingFiles, tagged by objType)
 * and asks the page to show a confirmation window, after which the page calls addFile per item
 * (action 1) or showPreview (action 2). Results return through CUF_attachClipboardResults,
 * CUF_addFileResult and CUF_showMsg.
 */
package com.talrarex.applets;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PagePanel;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Keeps all paste state in instance fields shared between the page-called methods and the polling
 * thread; only bScriptCall and bDestroyed are volatile, and the other fields are written before
 * the flag is raised and read after the poll picks it up.
 */
public class CUFAttachClipboard extends JApplet implements ActionListener
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * buton wyzwalajacy podlaczenie zawartosci schowka
	 */
	JButton button;
	
	/**
	 * flaga informujaca czy wykonano podlaczanie zawartosci schowka
	 */
	boolean bExecuted = false;
	
	/**
	 * adres do serwera
	 */
	private String sURL;
	/**
	 * id klasy dokumentow
	 */
	private String sDocClassName;
	/**
	 * id procesu
	 */
	private String sProcessId;
	/**
	 * id aktywnosci
	 */
	private String sActivityId;
	/**
	 * nazwa pliku
	 */
	private String sFileName;
	/**
	 * pozwalaj na podlaczanie tekstu
	 */
	private boolean bEnableText;
	/**
	 * pozwalaj na podlaczanie obrazow
	 */
	private boolean bEnableImage;
	/**
	 * pozwalaj na podlaczanie plikow
	 */
	private boolean bEnableFile;
	/**
	 * pozwalaj na podlaczanie katalogow
	 */
	private boolean bEnableDir;
	/**
	 * typy dopuszczalnych rozszerzen
	 */
	private String sAcceptedFileExts;	
	/**
	 * pozwalaj na podlaczanie wielku plikow
	 */
	private boolean bEnableMultipleAdd;
	/**
	 * opis
	 */
	private String sDescription;
	/**
	 * nazwa pola map
	 */
	private String sHmMapping;
	/**
	 * zapisuj jako nowa wersja
	 */
	private boolean bNewVersion;
	/**
	 * dodajacy
	 */
	private String sUploader;
	
	/**
	 * ktory plik aktualnie przestwarzamy
	 */
	private int iWhichFile = -1;
	
	/**
	 * czy czyscic schowek po dodaniu elementu
	 */
	private boolean bClear;
	
	/**
	 * wywolywana funkcja Js po podlaczeniu
	 */
	private String sJsFunction;
	
	/**
	 * flaga informujaca czy wyslac wywolac funkcje polaczenia schowka z poziomu appletu, czy java scriptu
	 */
	private volatile boolean bScriptCall;
	/**
	 * Set by destroy; the polling loop in init checks it on each pass and ends once it is true.
	 */
	private volatile boolean bDestroyed;
	
	/**
	 * schowek
	 */
	private Clipboard clipboard=null;
	
	
	/**
	 * lista plikow schowka
	 */
	private List<File> readingFiles=null; 
	

	
	
	/**
	 * pokazywany plik
	 */
	private File currentFile=null; 
	
	private	String currFilePath="";
	
	/**
	 * zawartosc txt/img
	 */
	private byte[] txtBytes=null;
	/**
	 * PNG bytes of the last pasted image, kept for a later upload or preview when bControl defers
	 * the upload; txtBytes likewise holds the pasted text as UTF-8.
	 */
	private byte[] imgBytes=null;
	
	/**
	 * Kind of content found by the last paste: 0 text (txtBytes), 1 image (imgBytes), 2 file list
	 * (readingFiles); -1 until a paste sets it. Upload and preview both branch on this value.
	 */
	private int objType=-1;
	/**
	 * Job for the next button click: 0 reads the clipboard, 1 stores currentFile, 2 shows the
	 * preview of currIdx; actionPerformed sets it back to 0 after jobs 1 and 2.
	 */
	private int action=0;
	
	/**
	 * Outcome flags of one paste, reset at its start and turned into the status message by the
	 * summary code: whether any usable content was handled, and whether every upload answered with
	 * something other than "-1".
	 */
	boolean bAcceptedObjectFound=false;
	boolean bClipboardAddedCorrectly=true;
	
	/**
	 * Result sent to the page: status is ok, warning or error, answerMsg is the text to show,
	 * fileIds holds the server replies, comma-joined when several files are uploaded at once.
	 */
	String status="ok",answerMsg="", fileIds="";
	/**
	 * Name the uploaded document gets on the server; set for each item during a paste and by
	 * addFileToProcess, and reused by addFile to build currentFile for text or image content.
	 */
	String orgFileName="";	
	
	/**
	 * sciezki plikow schowka rozdzielone srednikiem
	 */
	String sFiles="";
	
	
//	 konstruktor
	public CUFAttachClipboard() throws HeadlessException{
	}
	
	/**
	 * logowanie do konsoli
	 * @param s tekst do zalogowania
	 */
	private void log(String s) {
		// Forwards each message to the page function CUF_appletLog, so every log call is a round
		// trip into JavaScript and needs the page to define that function.
		JSObject win = JSObject.getWindow(this);
		win.call("CUF_appletLog", new Object[] {s});
	}
	//initializace appletu
	public void init() {
		
	 	// Switches to the Nimbus look and feel when it is installed; any failure is only logged
	 	// and the applet goes on with the default look.
	 	try {
	 		
	        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
	            String infoName=info.getName();
	        	final String nimbusName="Nimbus";
	            if (infoName!=null&&nimbusName.equals(infoName)) {
	            	UIManager.setLookAndFeel(info.getClassName());
	                break;
	            }
	        }
	    } catch(Throwable t) {
	    	log("bład podczas inicjacji appletu: "+t.getMessage());
	    }
		// No script request is pending at start; the flag is raised later by process, addFile or
		// showPreview.
		bScriptCall = false;
		button = new JButton("Podłącz");
		button.setToolTipText("Podłącz zawartość schowka systemowego");
		button.addActionListener(this);
		
		this.setFocusable(true);
		add(button);
		// Polls once a second for a request from the page and turns it into a button click, so
		// page-called methods only set fields and the work itself starts from this thread through
		// actionPerformed rather than on the calling script thread.
		Thread javascriptListener = new Thread()
		{
			public void run()
			{
				while (!bDestroyed)
				{
					if (bScriptCall)
					{
						// Cleared before the work starts, so a request raised while it runs is
						// picked up on a later pass instead of being lost.
						bScriptCall = false;
						processInternal();
					}
					try
					{
						// One-second pause: a page request waits up to about a second before it
						// starts. Interruptions are ignored; only bDestroyed ends the loop.
						sleep(1000);
					}
					catch (Throwable t)
					{
				
					}
				}
			}
		};
		javascriptListener.start();

		
		
	}

	//wywolywana przy uruchomieniu appletu
	public void start(){
		
			
	}
	
	//wywolywana przed destruktorem
	public void stop() {
		
	}
	//wywolywana przy zamknieciu przegladdy
	public void destroy()
	{
		// Stops the polling thread after its current pass; nothing else is released here.
		bDestroyed = true;
	}


	/**
	 * When true (read from the page config), a paste only records the content and opens the page's
	 * confirmation window; uploads then happen one item at a time through addFile, and per-item
	 * results go out through CUF_addFileResult.
	 */
	private boolean bControl=false;
		
	/**
	 * wysyla plik indeksie arrayFiles
	 * @param idx
	 * @return
	 */
	public Object[] addFile(int idx){
		// Schedules the upload of item idx and returns {next index, whether that next file passes
		// the extension filter}. The upload itself runs later on the polling thread, so this
		// return value says nothing about the upload's outcome.
		isFileAccepted=false;
		log("dodaje plik o indeksie: "+idx);
		if (objType==2)
		{
			int filesCount = readingFiles.size();
			log("liczba plikow: "+filesCount);
			// An index past the end of the list ends the series: -1 tells the page there is no
			// further file.
			if (idx>=filesCount){
				iWhichFile=-1;
				log("plik o podanym indeksie nie istnieje");
			}
			else{
			File file=readingFiles.get(idx);
			log("nazwa pliku: "+file.getName());
			try{
				log("zapisuje plik");
				// Hands the file over to the polling thread: action 1 makes the next click store
				// currentFile.
				currentFile=file;
				action=1;
				bScriptCall=true;
					
				log("zapis zakonczony "+iWhichFile);
				// iWhichFile counts calls and does not depend on idx. With two files it is 0 after
				// the paste: addFile(0) moves it to 1 and reports whether file 1 is accepted;
				// addFile(1) moves it to 2, the check is skipped so false stays, and the equality
				// test below turns 2 into -1.
				iWhichFile++;
				if (iWhichFile<filesCount) 
					isFileAccepted=isFileAccepted(readingFiles.get(iWhichFile));
			
			}
			catch (Exception ex){
				
				log("blad podczas zapisywania pliku: "+ex.getMessage());
				iWhichFile=-2;
			}
			log("fc: "+filesCount+" whichfile: "+iWhichFile);
				// Reaching the count means the last file has been scheduled, reported to the page
				// as -1.
				if (filesCount==iWhichFile){
					log("ostatni plik");
					iWhichFile=-1;
				}
				
			}
			
		}
		else{
			// For text or an image only the name matters: storeFile skips validation when objType
			// is not 2 and addFileToProcess sends txtBytes or imgBytes, so this File need not
			// exist on disk.
			currentFile=new File(orgFileName);
			action=1;
			bScriptCall=true;
		}
		// For text and images isFileAccepted stays false here, since it is reset at the top and
		// only set in the file-list branch.
		return new Object[] {iWhichFile, isFileAccepted};
		
	}

	/**
	 * return filename extension
	 * @param f file
	 * @return extension
	 */
	private String getExt(File f){
		String fn=f.getName();

		log(fn);

		log("st:"+(fn.lastIndexOf(".")+1));
		log("fl: "+(fn.length()-1));
		// Takes everything after the last dot; with no dot lastIndexOf gives -1, so the start is 0
		// and the whole name comes back, e.g. "notes" yields "notes" and "a.tar.gz" yields "gz".
		String ext=fn.substring(fn.lastIndexOf(".")+1, fn.length());
		log("rozszerzenie pliku: "+ext);

		return ext;
	}
	
	
	/**
	 * check if file is of a given extension
	 * @param f file
	 * @param ext extension
	 * @return is (true/false)
	 */
	private boolean isExt(File f,String ext){
		log("spawdzam czy rozszerzenie");
		log("isfile: "+f.isFile());
		log("ext: "+getExt(f));
		// Only regular files can match, and the extension is compared ignoring case, so "Scan.PDF"
		// matches "pdf" while a folder named "x.pdf" does not.
		if (f.isFile()&&getExt(f).compareToIgnoreCase(ext)==0){
			return true;
		}
		else 
			return false;
	}
	
	/**
	 * validate file
	 * @param file file
	 * @throws Exception
	 */
	private void validateFile(File file) throws Exception{
		log("validacja pliku");
		// Checks only that the path exists; a folder passes too, since addFileToProcess zips it.
		if (file==null || !file.exists()){
			log("nie mozna odnalezc pliku");
			throw new Exception("Nie można odnaleźć pliku");
		}
		
		log("plik jest poprawny");
	}
	
	/**
	 * sets action to preview and calls internal process, in order ot execute nmethod as JS call backed
	 * @param idx
	 */
	public void showPreview(int idx){
		// Schedules a preview of item idx; the polling thread then runs showPreview() through the
		// action-2 branch.
		currIdx=idx;
		action=2;
		bScriptCall=true;
	}
	
	/**
	 * read image from file
	 * @param file file to read from
	 * @return image
	 * @throws PrivilegedActionException
	 */
	private BufferedImage readImgFile(final File file) throws PrivilegedActionException {


		// Reads the whole file inside a privileged block so the applet's own permissions apply
		// even when the call started in page script; any failure is logged and gives null instead
		// of an exception.
		BufferedImage result = AccessController.doPrivileged(new PrivilegedExceptionAction<BufferedImage>() {
		    public BufferedImage run() throws Exception {
				
					try {	
								
										file.setReadable(true);
										FileInputStream fis = new FileInputStream(file);
										
										// The buffer size comes from available() and is filled by
										// a single read call.
										int iNoOfBytes = fis.available();
					
										byte[] fileBytes = new byte[iNoOfBytes];
										fis.read(fileBytes, 0, iNoOfBytes);
										fis.close();
										InputStream in = new ByteArrayInputStream(fileBytes);
										BufferedImage img = ImageIO.read(in);
										return img;
							  } 
							  catch (Throwable e) {
								  log(e.getMessage());				  
								return null;
							}	
										
		    }
		});

				   
		
		return result;
				
	}
	
	/**
	 * read text from file
	 * @param file file to read from
	 * @return read text
	 * @throws PrivilegedActionException
	 */
	private String readTxtFile(final File file) throws PrivilegedActionException {


		// Reads the file as UTF-8, line by line, inside a privileged block; failures are logged
		// and give null.
		String result = AccessController.doPrivileged(new PrivilegedExceptionAction<String>() {
		    public String run() throws Exception {
				
					try {	
								
										file.setReadable(true);
										FileInputStream fis = new FileInputStream(file);
										
								      	BufferedReader in = new BufferedReader(new InputStreamReader(fis,"UTF-8"));
			 

								      	String content = "";			
								      	String line = "";							 
								      	while ((line = in.readLine()) != null) {
								      	   
								      		// Each line, the last one included, gets a "\n"
								      		// terminator whatever endings the file used: "a\r\nb"
								      		// becomes "a\nb\n".
								      		content += line + "\n";
								        }
								      	in.close();
							
										return content;
							  } 
							  catch (Throwable e) {
								  log(e.getMessage());
								return null;
							}	
										
		    }
		});

				   
		
		return result;
				
	}
	
	/**
	 * display message
	 * @param msg message
	 */
	private void showMsg(String msg){
		// Shows a message through the page's CUF_showMsg function, used when no preview can be
		// offered.
		JSObject win = JSObject.getWindow(this);
		win.call("CUF_showMsg", new Object[] {msg});
	}
	
	/**
	 * Builds the preview chosen by objType for the index stored in currIdx; any exception ends in
	 * a log entry and the 'preview not available' message.
	 */
	private void showPreview(){
		int idx=currIdx;
			try{
				log("wyswietlam podglad pliku o indeksie: "+idx);
				if (objType==2){
					log("rf size: "+readingFiles.size());
					// An index beyond readingFiles gives the 'not available' message rather than
					// an exception.
					if (idx<readingFiles.size()){
						File file=readingFiles.get(idx);
						
						// Folders fail isFile, so they get neither a preview nor a message.
						if (objType==2&&file.isFile()){
							
								// Chooses the viewer by extension: pdf gets the paged view, txt a
								// text area, jpg/png/bmp an image; doc and any other extension
								// give the 'not available' message.
								if (isExt(file,"pdf")){
														
									log("plik pdf");
									showPdfPreview(file);
								}
								else 
									if (isExt(file,"doc")){
									log("plik doc");
									showMsg("Podgląd pliku nie jest dostępny");
								}
								else 
									if (isExt(file,"txt")){
									log("plik txt");
									String txt=readTxtFile(file);
									showPreviewTxt(txt);
								}
								else 
										if (isExt(file,"jpg")||isExt(file,"png")||isExt(file,"bmp")){
										log("plik pdf");
										BufferedImage img=readImgFile(file);
										showPreviewImg(img);
									}
								else {
								log("nieobslugiwnay format");
								showMsg("Podgląd pliku nie jest dostępny");
								}
						}
					
				}
					else{
						log("bład: plik o podanym indeksie nie istnieje");
						showMsg("Podgląd pliku nie jest dostępny");
					}
					
				}
				else
					if (objType==0){
						log("objType: txt");
						// Pasted text is decoded back from the UTF-8 bytes stored at paste time.
						String txt=new String(txtBytes, "UTF-8");
						showPreviewTxt(txt);
					}
					else
						if(objType==1){
							log("objType: img");
														// A pasted image is decoded from the PNG bytes
														// stored at paste time.
														InputStream in = new ByteArrayInputStream(imgBytes);
															BufferedImage img = ImageIO.read(in);
															showPreviewImg (img);
							}
				
				}
			catch (Exception ex){
				log("Bład podczas podglodu: "+ex.getMessage());
				showMsg("Podgląd pliku nie jest dostępny");
			}
			
		
		
	}
		
	/**
	 * show image
	 * @param img image to show
	 */
	private void showPreviewImg(BufferedImage img){
		// Replaces any open preview frame with a new one holding the image in a scroll pane, so
		// large images can be scrolled.
		createJFrame();
		
		frame.setVisible(true);
		JLabel lbl=new JLabel(new ImageIcon(img));
		JScrollPane scrollBar = new JScrollPane(lbl, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		
		frame.add(scrollBar);
		
		                       
		
		
		frame.setVisible( true );
		lbl.revalidate();
		lbl.repaint();
	}
	
	/**
	 * show text
	 * @param txt text to show
	 */
	private void showPreviewTxt(String txt){
		
		
		// Same frame replacement as for images, with the text in a read-only area.
		createJFrame();
		
		frame.setVisible(true);
		JTextArea ta = new JTextArea(1,1);
		JScrollPane scrollBar = new JScrollPane( ta, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		ta.setEditable(false); 
		
		ta.setText(txt);
		
		frame.add(scrollBar);
		frame.setVisible( true );
				
		scrollBar.revalidate();
		ta.revalidate();
		scrollBar.repaint();
		
		ta.repaint();
		
	}
	
	/**
	 * The single preview frame; createJFrame disposes the previous one before making a new one.
	 */
	JFrame frame=null;
		

	/**
	 * Open PDF and its page panel for the paging listeners; the window listener sets these to null
	 * when the frame closes or loses focus.
	 */
	PDFFile pdfTmp=null;

	/**
	 * currIdx is the item chosen by showPreview(int); pageCount and currPage track PDF paging,
	 * with pages numbered from 1 as the clamps below require.
	 */
	int currIdx=-1,pageCount=0;

	PagePanel pp=null;

	int currPage=0;
	
	
	/**
	 * create preview frame
	 * @return frame
	 */
	private JFrame createJFrame(){
		
		// Only one preview window exists at a time: the old one is disposed first.
		if (frame!=null)
			frame.dispose();
		
		frame=new JFrame();

		
		frame.setTitle("Podgląd");
		// Closing only hides the frame; the next preview disposes it anyway.
		frame.setDefaultCloseOperation (JFrame.HIDE_ON_CLOSE);
		frame.setSize(300, 500);
		frame.setLocationRelativeTo(null);
		
			frame.addWindowListener(new WindowListener(){
	
				public void windowOpened(WindowEvent e) {}
	
				// Closing, closed and deactivation all drop the PDF state, so once the window
				// loses focus the paging handlers find pdfTmp or pp null and return without
				// turning pages.
				public void windowClosing(WindowEvent e) {
						pp=null;
						pdfTmp=null;
						pageCount=0;
						currPage=0;
					}
				
				public void windowClosed(WindowEvent e) {
					pp=null;
					pdfTmp=null;
					pageCount=0;
					currPage=0;
				}
				
				public void windowIconified(WindowEvent e) {}
				
				public void windowDeiconified(WindowEvent e) {}
				
				public void windowActivated(WindowEvent e) {	}
				
				public void windowDeactivated(WindowEvent e) {
					pp=null;
					pdfTmp=null;
					pageCount=0;
					currPage=0;
					
				}
			});
		
		return frame;
	}

		
	
	/**
	 * show pdf preview of a given file
	 * @param file pdf file
	 */
	
	private void showPdfPreview(File file){
		
		try{
			
			createJFrame();

			

			// Each new frame gets its own key listener, so keys page only within the current
			// preview.
			frame.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					
					log("pageCount: "+pageCount);
					log("currPage "+currPage);
					log("keyCode: "+e.getKeyCode());
					log("up: "+KeyEvent.VK_UP);
					// Up or Left goes back a page, Down or Right goes forward; any other key
					// leaves the number as it is but still redraws the current page.
					if (e.getKeyCode()==KeyEvent.VK_UP||e.getKeyCode()==KeyEvent.VK_LEFT){
						log("odejmuje");
						currPage--;
					}
					else if (e.getKeyCode()==KeyEvent.VK_DOWN||e.getKeyCode()==KeyEvent.VK_RIGHT){
						log("dodaje");
						currPage++;
					}
						
					// Clamps to 1..pageCount: with 3 pages, Down on page 3 gives 4 and is cut back
					// to 3, Up on page 1 gives 0 and is raised to 1.
					if (currPage<1){
						log("zeruje");
						currPage=1;
					}
					else
						if (currPage>pageCount){
							log("ostatnia");
							currPage=pageCount;
						}
					
					log("page: "+currPage);
						// Skips drawing once the window listener has dropped the PDF state.
						if (pdfTmp==null||pp==null)
							return;
						PDFPage page = pdfTmp.getPage(currPage);

						log("page: "+page);
						pp.showPage(page);
						
						pp.validate();
						pp.revalidate();
						pp.repaint();
						log("pok");
					
					log("currPage: "+currPage);
					log("pageCount: "+pageCount);
					
					
					
				}
			});

			
			// The page panel is kept across previews while it is not null; the listener-count
			// check below stops a reused panel from gathering one more wheel listener on each
			// preview.
			if (pp==null)
				pp= new PagePanel();

			log("pp keyListners: "+pp.getKeyListeners().length);
			if (pp.getKeyListeners().length==0){
				log("dodaje keylistener");
			}

			log("mouselisteners: "+pp.getMouseWheelListeners().length);
			// A wheel listener is added only to a panel that has none, so a reused panel turns one
			// page per wheel notch, not several.
			if (pp.getMouseWheelListeners().length==0){
				pp.addMouseWheelListener(new MouseWheelListener() {
					
					@Override
					public void mouseWheelMoved(MouseWheelEvent e) {
						// Negative rotation (wheel up) goes back a page, positive goes forward,
						// with the same 1..pageCount clamp as the keys.
						int rot = e.getWheelRotation();
						log("currPage: "+currPage);
						log("pageCount: "+pageCount);
						log("rotacja: "+rot);
						
						if (rot<0){
							log("poprzednia");
							currPage--;
						}
						else if (rot>0){
							log("nastepna");
							currPage++;
						}
						
						if (currPage<1){
							log("zeruje");
							currPage=1;
						}
						else
							if (currPage>pageCount){
								log("ostatnia");
								currPage=pageCount;
							}
						
						
						log("wyswietlam stone: "+currPage);
						if (pdfTmp==null||pp==null)
							return;
						
						log("pdfTmp: "+pdfTmp);
						log("pdfTmpCount; "+pdfTmp.getNumPages());
						PDFPage page = pdfTmp.getPage(currPage);

						log("page: "+page);
						pp.showPage(page);
						
						pp.validate();
						pp.revalidate();
						pp.repaint();
						log("podgload zakonczony");
						log("currPage: "+currPage);
						log("pageCount: "+pageCount);
						
					}
				});
			}
			
		frame.add(pp);
		frame.setVisible( true );			
							

		// Maps the whole file read-only and then closes it; an NIO mapping stays valid after its
		// channel is closed, so PDFFile can keep reading the buffer.
		RandomAccessFile raf = new RandomAccessFile(file.getAbsoluteFile(), "r");
		FileChannel fc = raf.getChannel();
		
		this.pdfTmp = new PDFFile(fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size()));
		raf.close();
		
		log("pdfTmp: "+pdfTmp);
		
		// Each newly opened PDF starts on page 1.
		this.currPage=1;
		
		log("currPage: "+this.currPage);
		
		pageCount=pdfTmp.getNumPages();
		log("pageCount: "+pageCount);
				
		PDFPage page = pdfTmp.getPage(this.currPage);
		log("page "+page);
		
		pp.showPage(page);
		
		
		pp.doLayout();
		pp.revalidate();
		
		log("getPage "+pp.getPage());
		
		
		
		log("podglad ok");
		log("currPage: "+this.currPage);
		log("pageCount: "+pageCount);
		
		}
			catch (Exception ex){
				log("blad podczas generowania podgladu"+ex.getMessage());
			}
		
	}
	
	
	/**
	 * add byte array of a given file into repository
	 * @param file file to add
	 * @return fileId returned by addFileToProcess
	 * @throws Exception
	 */
	private String storeFile(File file) throws Exception{
		// Uploads one item chosen through addFile and writes the result into the page config as
		// fileIds and loading=false. Only files from a list are checked for existence; text and
		// images are sent from memory.
		if (objType == 2)
			validateFile(file);
		
		log("wywoluje addFileToProcess");
		String fileId = addFileToProcess(file);
		log("plik został dodany, fileId="+fileId);
		
		// The config object is fetched again instead of reused, so the values are written into
		// whatever object the page currently returns.
		JSObject win = JSObject.getWindow(this);
		JSObject config = (JSObject) win.call("CUF_getAttachClipboardConfig", new Object[] {});
		log("Pobralem okno");
		config.setMember("fileIds", fileIds+fileId);
		config.setMember("loading", false);
		log("ustawiam loading na false");

		return fileId;
	}
	
	
/**
 * adds file to process documents 
 * @param file	file to be added
 * @return fileId
 * @throws Exception 
 */
private String addFileToProcess(File file) throws Exception{
	
	// Re-reads the page config first, so settings changed on the page after the paste, such as
	// description, mapping or filters, apply to this upload.
	JSObject win = JSObject.getWindow(this);
	this.readCfg(win);
	log("rozpoczynam zapis pliku");
	String fileId= "";	
	byte[] bytes=null;
	// Picks the payload by objType: stored text or image bytes, the file's bytes, or a zip of a
	// folder; any other case throws, which actionPerformed reports to the page as an error.
	if (objType==0)
		bytes=txtBytes;
	else
		if (objType==1)
			bytes=imgBytes;
		else
			if (objType==2){
				log("typ: 2");
				log("enbFile: "+bEnableFile);
				log("enbDir: "+bEnableDir);
				log("file: "+file);
				log("isfile: "+file.isFile());
				// Files and folders are still gated by the current bEnableFile and bEnableDir
				// settings.
				if (bEnableFile&&file.isFile()){
					log("plik o nazwie: "+file.getName());
					orgFileName = file.getName();
					log("pobieram plik");
					bytes = getFileBytes(file);
				}
				else if (bEnableDir&&file.isDirectory())
				{
					log("dir");
					File zipFile = null;
					ZipOutputStream zos = null;
					String tempFileLocation = null;
					try{
						orgFileName = file.getName()+".zip";
						// The zip is written inside the folder itself, e.g. folder /tmp/docs gives
						// /tmp/docs/docs.zip; zipDirectoryContent skips that name so the archive
						// does not include itself, and finally deletes it once read.
						tempFileLocation = file.getPath()+File.separator+orgFileName;
						zipFile = new File(tempFileLocation);
						zos = new ZipOutputStream(new FileOutputStream(zipFile));
						zipDirectoryContent(file, file, zos, orgFileName);
						// finish completes the archive before its bytes are read; close follows in
						// finally.
						zos.finish();
						bytes = getFileBytes(zipFile);					
					}
					catch (Exception ex){
						log("bload podczas pakowania folderu");
						throw ex;
					}
					finally{
						try{
							if (zos!=null){
								zos.close();
							}
						}
						catch (Exception e){
						}
						try{
							if (zipFile!=null&&zipFile.exists()){
								zipFile.delete();
							}
						}
						catch (Exception e){
						}
						
					}									
				}
				else{									
					log("blad niedozowlony typ objektu");
					throw new Exception("error");
				}
			}
			else {
				log("nieprawidlowy typ objektu");
				throw new Exception("error");
			}
		
		 //dla polskich znakow
		String sOrgFileName = URLEncoder.encode(orgFileName, "UTF-8");
		log("zakodowana nazwa pliku: "+sOrgFileName);
		
		// The file name is URL-encoded just above; docClassName, description and hmMapping were
		// encoded in readCfg, while sURL, processId, activityId and uploader go in as read.
		String servletUrl=sURL+"/CUF.StoreDocumentBytes.customServlet?processId="+sProcessId+"&activityId="+sActivityId+"&docClassName="+sDocClassName+"&fileName="+sOrgFileName+"&description="+sDescription+"&newVersion="+String.valueOf(bNewVersion)+"&uploader="+sUploader+"&hmMapping="+sHmMapping;
		// URLEncoder already turns spaces into '+', so this only changes spaces in the values that
		// were not encoded, such as the uploader.
		servletUrl=servletUrl.replaceAll(" ", "%20");
		log("url: "+servletUrl);
		String response = uploadOnServer(servletUrl, bytes);
		// The servlet answers with an id line or "-1"; "-1" marks the paste as failed, any other
		// reply replaces fileIds.
		if (response.equalsIgnoreCase("-1")){		
			bClipboardAddedCorrectly=false;				
		}else
			fileIds=response;
		log("zapis pliku zakonczony powodzeniem");
		log("fileId: "+fileId);
	 return fileId;
}

	/**
	 * Result of the last acceptance check made in addFile, passed to the page in
	 * CUF_addFileResult.
	 */
	boolean isFileAccepted=false;	
	
	/**
	 * check if file of a given index is of acceptable type
	 * @param idx file index
	 * @return is (true/false)
	 */
	public boolean isFileAccepted(int idx){
		// Only file lists are filtered; text and images always count as accepted.
		if (objType==2){
			log("obiekty jest plikiem");
			if (readingFiles.size()>idx)
				return isFileAccepted(readingFiles.get(idx));
			else{
				log("brak pliku o podanym indeksie");
				return false;
			}
		}
		else
			return true;
		
	}
	
	
	/**
	 * check if a given file is of acceptable type
	 * @param f file
	 * @return is (true/false)
	 */
	private boolean isFileAccepted(File f){
				
		// An empty or null sAcceptedFileExts leaves the list empty, which means no filter: every
		// file is accepted.
		List<String> acceptedFileExtsList = new ArrayList<String>();
		log("tworze list dopuszczalnych rozszerzen");
		// Entries are split on ';' and used as given while the file's extension is lowercased, so
		// only lowercase entries can match: with "pdf;docx", "Report.PDF" is accepted.
		if (sAcceptedFileExts!=null && sAcceptedFileExts.compareTo("")!=0){
			log("list: "+sAcceptedFileExts);
			acceptedFileExtsList = Arrays.asList(sAcceptedFileExts.split(";"));
		}
		log("dopuszczalne rozszerzenia: "+sAcceptedFileExts);
		
		
		String orgFileName = f.getName();
		log("nazwa pliku: "+orgFileName);
		
		// Also writes the shared bAcceptedFiles flag that the summary reads.
		bAcceptedFiles = true;
		if (!acceptedFileExtsList.isEmpty()){
			
		        // A name without a dot is rejected whenever a filter exists.
		        int lastDotPos = orgFileName.lastIndexOf(".");
		        if (lastDotPos==-1){
		        	log("brak rozszerzenia");
		        	bAcceptedFiles = false;
		        	return bAcceptedFiles;
		        }
		        String ext = orgFileName.substring(lastDotPos+1,orgFileName.length());
		        log("rozszerzenie: "+ext );
		        if (!acceptedFileExtsList.contains(ext.toLowerCase())){
		        	log("nie jest na liscie dopuszczalnych rozszerzen");
		        	bAcceptedFiles = false;
		        	return bAcceptedFiles;
		        }
		}
		else 
			log("lista rozszerzen jest pusta");
		return bAcceptedFiles;
	}
	
	
	
	/**
	 * read parameters fromhe JS object
	 * @param win	JS object containing parameters
	 */
	private void readCfg(JSObject win) throws UnsupportedEncodingException{
		// Copies every setting from the object returned by CUF_getAttachClipboardConfig; each call
		// of this method overwrites all of them.
		JSObject config = (JSObject) win.call("CUF_getAttachClipboardConfig", new Object[] {});
		sURL = ((String) config.getMember("sURL")); //adres
		sDocClassName = ((String) config.getMember("sDocClassName")); //nazwa klasy dokumentow
		sProcessId = ((String) config.getMember("sProcessId")); //id procesu
		sActivityId = ((String) config.getMember("sActivityId")); //id aktywnosci
		sFileName = ((String) config.getMember("sFileName")); //nazwa pliku
		// A missing Boolean member arrives as null, and unboxing it throws NullPointerException.
		bEnableText = ((Boolean) config.getMember("bEnableText")); //wklejaj tekst ze schowka
		bEnableImage = ((Boolean) config.getMember("bEnableImage")); //wklejaj obrazy ze schowka
		bEnableFile = ((Boolean) config.getMember("bEnableFile")); //wklejaj pliki ze schowka
		bEnableDir = ((Boolean) config.getMember("bEnableDir")); //wklejaj katalogi ze schowka
		sAcceptedFileExts = ((String) config.getMember("sAcceptedFileExts")); //dopuszczalne rozszerzenia
		bEnableMultipleAdd = ((Boolean) config.getMember("bEnableMultipleAdd")); //wklejaj wiele plikow
		sDescription = ((String) config.getMember("sDescription")); //opis
		sHmMapping = ((String) config.getMember("sHmMapping")); //nazwa pola w mapie
		bNewVersion = ((Boolean) config.getMember("bNewVersion")); //zapisz nowa wersje
		sUploader = ((String) config.getMember("sUploader")); //wysylajacy dokument
		bClear = ((Boolean) config.getMember("bClear")); //czy czyscic schowek po wklejeniu zawartosci
		sJsFunction = ((String) config.getMember("sJsFunction")); //js po skonczeniu
		bControl = ((Boolean) config.getMember("bControl"));
		
		// Four text values are URL-encoded once here, e.g. description "Invoice 1" becomes
		// "Invoice+1"; they are later placed into upload URLs without further encoding.
		sDocClassName = URLEncoder.encode(sDocClassName, "UTF-8");
		sFileName = URLEncoder.encode(sFileName, "UTF-8");
		sDescription = URLEncoder.encode(sDescription, "UTF-8");
		sHmMapping = URLEncoder.encode(sHmMapping, "UTF-8");
	}
	
		/**
		 * bAcceptedFiles turns false when a file is skipped for its extension; bSummarize false
		 * means a specific warning is already set and the summary must not overwrite it;
		 * howManyFiles picks the single or multiple file message and is -1 in control mode.
		 */
		boolean bAcceptedFiles = true, bSummarize=true;
		int howManyFiles = 0;


		/**
		 * Runs the job selected by action, whether the click came from the user or from the
		 * polling thread's doClick.
		 */
		public void actionPerformed(ActionEvent e) {
		log("version: 1.24");
		
		

		// Preview job; action goes back to 0 so the next plain click reads the clipboard again.
		if (action==2)
		{
			showPreview();
			action=0;
		}
		else 
			if (action==1){
			
		/**
		 * wywolanie funkcji po zapisie pliku ze schowka
		 */
			JSObject win = JSObject.getWindow(this);
			try{
				log("wysoluje storeFiele");
				// Uploads one deferred item; the page learns the result from CUF_addFileResult
				// along with the next index, next-file acceptance and the ';'-joined paths.
				String fileId = storeFile(currentFile);
				fileIds+=fileId+",";
				win.call("CUF_addFileResult", new Object[] {"ok", iWhichFile, isFileAccepted, sFiles});
			}
			catch (Exception ex){
				log("blad podczas zapisu: "+ex.getMessage());
				// On failure the page config gets error=true before the error result is sent.
				JSObject config = (JSObject) win.call("CUF_getAttachClipboardConfig", new Object[] {});
				config.setMember("error", true);
				log("ustawilem error na true");
				win.call("CUF_addFileResult", new Object[] {"error"});
				
			}
			action=0;
			// summarize applies the flags of the last paste and re-enables the button; in control
			// mode it makes no results call.
			summarize();
		}
		else if (action==0){
		log("rozpoczynam pobieranie ze schowka");
		
		DataFlavor [] dataFlavors=null;
		Transferable transferable = null;
		Object clipboardContent = null;
		byte[] bytes = null;
		File file = null;
		// Default names use the paste time in the pattern yyyy-MM-dd HH-mm-ss, with hyphens in
		// place of colons in the time part.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		Date dDate=new Date();
		// Each paste starts from clean result state, so messages, ids or flags from a previous
		// paste do not carry over.
		orgFileName="";
		String servletUrl="";
		List<File> files;
		howManyFiles = 0;
		bAcceptedFiles = true;
		String response="";
		List<String> acceptedFileExtsList = new ArrayList<String>();
		bAcceptedObjectFound=false;
		bClipboardAddedCorrectly=true;
		bSummarize=true;
		bExecuted = false;
		iWhichFile=-1;
		status="ok";answerMsg="";fileIds="";	
		JSObject win = null;
		
		try{
			
			win = JSObject.getWindow(this);
			
			log("pobralem okno");
			// A disabled button means a paste is already running; the whole job is skipped and
			// bExecuted stays false, so finally sends nothing.
			if (button.isEnabled()){
				bExecuted = true;
			button.setEnabled(false);
			
			log("rozpoczynam wczytywanie parametrow");
			
			readCfg(win);
			
			log("wczytalem parametry");
			
			log("control: "+bControl);
			// Builds the extension filter used by the immediate-upload loop below.
			if (sAcceptedFileExts!=null && sAcceptedFileExts.compareTo("")!=0)
				acceptedFileExtsList = Arrays.asList(sAcceptedFileExts.split(";"));
			

				// Clipboard access runs privileged inside getClipboard.
				clipboard=getClipboard();				
				
				
				
				log("pobralem clipboard");
				dataFlavors = clipboard.getAvailableDataFlavors();
				transferable = clipboard.getContents(null);

				// A missing transferable or an empty flavor list is reported as an empty
				// clipboard.
				if (transferable != null && dataFlavors!=null && dataFlavors.length != 0) 
				{
					// Flavors are tried in the order the clipboard lists them; the first one that
					// yields text, an image or a file list is handled and the loop breaks.
					for (DataFlavor dataFlavor : dataFlavors) 
					{	
						if (clipboard.isDataFlavorAvailable(dataFlavor)) 
						{
							
								// getData may return any object; the instanceof tests below choose
								// the handler, and flavors producing other types are passed over.
								clipboardContent = clipboard.getData(dataFlavor); 
								if (clipboardContent!=null)
								{

									{										
										
										if (bEnableText && clipboardContent instanceof String) 
										{
											
											log("w schowku jest tekst");
											try{
												log("probuje pobrac tekst ze schowka");
												// A failure here moves on to the next flavor instead
												// of aborting the paste.
												bytes = getTextFromClipboard(transferable, clipboardContent);	
											}
											catch (Exception ex){
												log("blad podzcas pibierania tekstu ze schowga"+ex.getMessage());
												continue;
											}
											
											if (bytes != null)
											{												
												// sFileName was URL-encoded in readCfg, so a
												// configured name goes into the URL already encoded;
												// the default name's spaces become %20 below.
												if (sFileName != null && sFileName.compareTo("")!=0)																										
													orgFileName = sFileName+".txt";
												else
													orgFileName = "Text - " + sdf.format(dDate) + ".txt"; 
												
												txtBytes=bytes;
												objType=0;
												// Control mode: the upload is deferred, the page
												// shows the confirmation window and later calls
												// addFile.
												if (bControl){
													try{
														win.call("CUF_showNewFileWindow", new Object[] {orgFileName, 0, true, objType});
														log("bangla");
													}
													catch(Exception exx){
														log("błąd podczas wywolywania showNewFileWindow: "+exx.getMessage());
													}
													bAcceptedObjectFound=true;
													break;
												}
												else{
													servletUrl=sURL+"/CUF.StoreDocumentBytes.customServlet?processId="+sProcessId+"&activityId="+sActivityId+"&docClassName="+sDocClassName+"&fileName="+orgFileName+"&description="+sDescription+"&newVersion="+String.valueOf(bNewVersion)+"&uploader="+sUploader+"&hmMapping="+sHmMapping;
													servletUrl=servletUrl.replaceAll(" ", "%20");
													// Immediate upload of the text bytes; a "-1" reply
													// marks the paste as failed.
													response = uploadOnServer(servletUrl, bytes);
													if (response.equalsIgnoreCase("-1")){		
														bClipboardAddedCorrectly=false;				
													}else
														fileIds=response;
												}
												
												bAcceptedObjectFound = true;										
												break;
											}
											else
											{
												// Empty or unreadable text sets a warning and keeps
												// the summary from overwriting it, but the loop goes
												// on with the next flavor.
												status="warning";
												answerMsg="Nie można pobrać tekstu ze schowka systemowego.";
												bSummarize = false;
											}
										} 
										
										else if (bEnableImage && clipboardContent instanceof BufferedImage) 
									 //obrazy
											{
											// A later image flavor clears a warning left by a text
											// flavor that gave no bytes.
											status="ok";answerMsg="";
										
											log("w schowku jest obraz");
											// The image is re-encoded to PNG, which is why its
											// names end in .png.
											bytes = getImageFromClipboard(transferable, clipboardContent);
											if (bytes != null)
											{
																			
												if (sFileName != null && sFileName.compareTo("")!=0)										
													orgFileName = sFileName + ".png";
												else
													orgFileName = "Screen - " + sdf.format(dDate) + ".png";
												
												imgBytes = bytes;
												objType=1;
												if (bControl){
													try{
														win.call("CUF_showNewFileWindow", new Object[] {orgFileName, 0, true, objType});
														log("bangla");
													}
													catch(Exception exx){
														log("błąd podczas wywolywania showNewFileWindow: "+exx.getMessage());
													}
													bAcceptedObjectFound=true;
													break;
												}
												else{
													servletUrl=sURL+"/CUF.StoreDocumentBytes.customServlet?processId="+sProcessId+"&activityId="+sActivityId+"&docClassName="+sDocClassName+"&fileName="+orgFileName+"&description="+sDescription+"&newVersion="+String.valueOf(bNewVersion)+"&uploader="+sUploader+"&hmMapping="+sHmMapping;
													servletUrl=servletUrl.replaceAll(" ", "%20");
													response = uploadOnServer(servletUrl, bytes);	
													if (response.equalsIgnoreCase("-1")){ 
														bClipboardAddedCorrectly = false;										
													} else {
														fileIds=response;
													}
												}
												bAcceptedObjectFound=true;										
												break;
											}
											else
											{
												status="warning";
												answerMsg="Nie można pobrać obrazu ze schowka systemowego.";
												bSummarize = false;
											}
										} 										
										else if ((bEnableFile || bEnableDir) && clipboardContent instanceof java.util.List<?>)
										{
											// Files and folders are read through
											// javaFileListFlavor, whichever flavor produced the
											// list.
											log("w schowku jest lista plikow");									
											if (!transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
											{
												
												status="warning";
												answerMsg="Nie można pobrać plików lub katalogów ze schowka systemowego.";
												bSummarize = false;
											}
											
											files = null;
											try {
												files = (List<File>)transferable.getTransferData(DataFlavor.javaFileListFlavor);
												log("wczytalem pliki");
												
											} catch (Exception ex) {
												log("blad podczas wczytywania plikow"+ex.getMessage());
												status="warning";
												answerMsg="W schowku systemowym znajduje się nieakceptowana zawartość.";
												bSummarize = false;
											}	
											// With no readable list the flavor loop stops with a
											// warning.
											if (files == null)
											{
												status="warning";
												answerMsg="Nie można pobrać plików lub katalogów ze schowka systemowego.";
												bSummarize = false;
												break;
											}
											
											/**
											 * ilosc plikow
											 */
											howManyFiles = files.size();
											
											// Without multiple-add only a single file or folder is
											// allowed; more gives a warning and nothing is
											// uploaded.
											if (!bEnableMultipleAdd && howManyFiles>1) 
											{
												status="warning";
												answerMsg="Możliwe jest podłączenie tylko jednego pliku lub katalogu ze schowka systmowego.";
												bSummarize = false;
												break;
											}
											
											
											
											// Control mode records the list for addFile and
											// showPreview and sends the page the ';'-joined paths
											// plus whether the first file passes the filter.
											if (bControl&&howManyFiles>0)
											{
												log("control true, filesCount: "+howManyFiles);
												
												readingFiles=files;
												// -1 keeps the summary from choosing the one-file or
												// many-files extension messages.
												howManyFiles=-1;
												objType=2;
												try{
													sFiles="";
													log("rfsize="+readingFiles.size());
													for (File f:readingFiles){
														sFiles+=f.getAbsolutePath()+";";
													}
													// Drops the trailing ';': "/tmp/a.txt;/tmp/b.pdf;"
													// becomes "/tmp/a.txt;/tmp/b.pdf"; the list holds at
													// least one file here.
													sFiles=sFiles.substring(0, sFiles.length()-1);
													log("wywoluje shownewfilewindow z parmeterm: "+sFiles);
													iWhichFile=0;
													boolean isFileAccepted=isFileAccepted(readingFiles.get(0));
													win.call("CUF_showNewFileWindow", new Object[] {sFiles, 0, isFileAccepted, objType});
													log("bangla");
												}
												catch(Exception exx){
													log("błąd podczas wywolywania showNewFileWindow: "+exx.getMessage());
												}
												bAcceptedObjectFound=true;
												break;
											}
											// Immediate mode: each entry is uploaded in turn and
											// each successful reply is appended to fileIds with a
											// trailing comma, which finally removes.
											for (int i=0; i<howManyFiles; i++)
											{
												file = files.get(i);
												// A missing entry stops the loop with a warning;
												// files sent before it stay uploaded.
												if (file == null || !file.exists())
												{
													status="warning";
													answerMsg="Nie można pobrać plików lub katalogów ze schowka systemowego.";
													bSummarize = false;
													break;
												}
												if (bEnableFile && file.isFile()) //jezeli wybrano plik
												{
													orgFileName = file.getName();
													
													// A rejected extension skips just that file and
													// records bAcceptedFiles=false for the summary; the
													// filter is not applied to folders.
													if (!acceptedFileExtsList.isEmpty())
													{
												        int lastDotPos = orgFileName.lastIndexOf(".");
												        if (lastDotPos==-1)
												        {
												        	bAcceptedFiles = false;
												        	continue;
												        }
												        String ext = orgFileName.substring(lastDotPos+1,orgFileName.length());
												        if (!acceptedFileExtsList.contains(ext.toLowerCase()))
												        {
												        	bAcceptedFiles = false;
												        	continue;
												        }
													}
	
													bytes = getFileBytes(file);
													
													// The file name is URL-encoded here because it
													// changes with each file.
													servletUrl=sURL+"/CUF.StoreDocumentBytes.customServlet?processId="+sProcessId+"&activityId="+sActivityId+"&docClassName="+sDocClassName+"&fileName="+URLEncoder.encode(orgFileName, "UTF-8")+"&description="+sDescription+"&newVersion="+String.valueOf(bNewVersion)+"&uploader="+sUploader+"&hmMapping="+sHmMapping;
													servletUrl=servletUrl.replaceAll(" ", "%20");
													response = uploadOnServer(servletUrl, bytes);
													if (response.equalsIgnoreCase("-1")){		
														bClipboardAddedCorrectly=false;				
													}else
														fileIds+=response+",";
												}
												else if (bEnableDir && file.isDirectory())
												{
													File zipFile = null;
													ZipOutputStream zos = null;
													String tempFileLocation = null;
													try{
														orgFileName = file.getName()+".zip";
														
														// Same temporary zip inside the folder as in
														// addFileToProcess, deleted in finally.
														tempFileLocation = file.getPath()+File.separator+orgFileName;
														zipFile = new File(tempFileLocation);
														
														zos = new ZipOutputStream(new FileOutputStream(zipFile));
														zipDirectoryContent(file, file, zos, orgFileName);
														
														zos.finish();
														bytes = getFileBytes(zipFile);																								
														servletUrl=sURL+"/CUF.StoreDocumentBytes.customServlet?processId="+sProcessId+"&activityId="+sActivityId+"&docClassName="+sDocClassName+"&fileName="+URLEncoder.encode(orgFileName, "UTF-8")+"&description="+sDescription+"&newVersion="+String.valueOf(bNewVersion)+"&uploader="+sUploader+"&hmMapping="+sHmMapping;
														servletUrl=servletUrl.replaceAll(" ", "%20");
														response = uploadOnServer(servletUrl, bytes);
														if (response.equalsIgnoreCase("-1")){		
															bClipboardAddedCorrectly=false;				
														}else
															fileIds+=response+",";
														
													}catch (Exception ex){
														throw ex;
													}
													finally{
														try{
															if (zos!=null){
																zos.close();
	
															}
														}
														catch (Exception ex){
															throw ex;
														}
														try{
															if (zipFile!=null&&zipFile.exists()){
																zipFile.delete();
															}
														}
														catch (Exception ex){
															throw ex;
														}
														
													}									
												} //else if (bEnableDir && file.isDirectory())
												
											} //for
											// Once a list has been processed the paste counts as
											// handled even if every file was skipped; the summary
											// then reports the skip.
											bAcceptedObjectFound = true;
											break;
										}//else if
									} //if
								}//for						
				
						} //if is available
						
					} //for 		
					
					// Summary order: nothing handled, then one or many rejected files, then a
					// failed upload; only a result with none of these clears the clipboard, and
					// only when bClear is set.
					if (bSummarize)
					{
						if (!bAcceptedObjectFound)
						{
							status="warning";
							answerMsg="W schowku systemowym znajduje się nieakceptowana zawartość.";			
						}
						else if (!bAcceptedFiles && howManyFiles == 1)
						{
							status="warning";
							answerMsg="Plik w schowku systemowym posiada nieakceptowane rozszerzenie.";		
						}
						else if (!bAcceptedFiles && howManyFiles > 1)
						{
							status="warning";
							answerMsg="Jeden lub więcej z plików w schowku systemowym posiada nieakceptowane rozszerzenie. Takie pliki zostały pominięte.";		
						}
						else if (!bClipboardAddedCorrectly)
						{
							status="error";
							answerMsg="Wystąpił błąd podczas dodawania zawartości schowka systemowego do dokumentów procesu.";					
						}
						else if (bClear)
						{
							log("czyszcze clipboard");
							// Clearing installs an empty transferable that offers no flavors.
							clipboard.setContents(new Transferable() 
							{
								public Object getTransferData(DataFlavor flavor)
										throws UnsupportedFlavorException {
									throw new UnsupportedFlavorException(flavor);
								}
								public DataFlavor[] getTransferDataFlavors() {
									return new DataFlavor[]{};
								}
								public boolean isDataFlavorSupported(DataFlavor flavor) {
									return false;
								}

							}, null);			
						}
					}
				} //if != null
				else  //Jezeli schowek jest pusty
				{
					// Empty-clipboard message; in control mode it is the only message finally
					// sends to the page.
					log("schowek jest pusty");
					status="warning";
					answerMsg="Schowek systemowy jest pusty.";
				}
				
				
				
				
		} //if button enabled === if executed 
		} //try

		
		catch (Throwable ex)
		{
			// Any throwable, JavaScript call failures included, ends the paste with a general
			// error message.
			status="error";
			answerMsg="Wystąpił błąd podczas podłączania zawartości schowka systemowego do procesu.";
			log(ex.getMessage());
		}
		finally
		{
			// Only a paste that actually started re-enables the button and reports.
			if (bExecuted)
			{
				button.setEnabled(true);
				try
				{
					// Strips the trailing comma, e.g. "12,13," becomes "12,13".
					if (fileIds.endsWith(",")){
						fileIds = fileIds.substring(0,fileIds.length()-1);
					}
					log("wyswietlam komunikat jezeli wystąpil blad");
					log("status: "+status);
					log("answerMsg: "+answerMsg);
					// In control mode results come per item through CUF_addFileResult, so only the
					// empty-clipboard message is sent here.
					if (!bControl)
					win.call("CUF_attachClipboardResults", new Object[] {status, answerMsg, fileIds, sJsFunction});
					else if (answerMsg.equals("Schowek systemowy jest pusty.")){
						win.call("CUF_attachClipboardResults", new Object[] {status, answerMsg, fileIds, sJsFunction});
					}
				}
				catch (JSException e1)
				{

				}
			}
		}
	}
	}
	
		/**
		 * podsumowanie wyniku i przekazanie go do funkcji JS
		 */
	private void summarize(){
	// Repeats the end-of-paste summary after a deferred upload, using the flags set by the last
	// paste and by addFileToProcess, which turns bClipboardAddedCorrectly false on a "-1" reply.
	if (bSummarize){	
			
			
		if (!bAcceptedObjectFound)
		{
			status="warning";
			answerMsg="W schowku systemowym znajduje się nieakceptowana zawartość.";			
		}
		else if (!bAcceptedFiles && howManyFiles == 1)
		{
			status="warning";
			answerMsg="Plik w schowku systemowym posiada nieakceptowane rozszerzenie.";		
		}
		else if (!bAcceptedFiles && howManyFiles > 1)
		{
			status="warning";
			answerMsg="Jeden lub więcej z plików w schowku systemowym posiada nieakceptowane rozszerzenie. Takie pliki zostały pominięte.";		
		}
		else if (!bClipboardAddedCorrectly)
		{
			status="error";
			answerMsg="Wystąpił błąd podczas dodawania zawartości schowka systemowego do dokumentów procesu.";					
		}
		
	
		else if (bClear)
		{
			log("czyszcze clipboard");
			clipboard.setContents(new Transferable() 
			{
				public Object getTransferData(DataFlavor flavor)
						throws UnsupportedFlavorException {
					throw new UnsupportedFlavorException(flavor);
				}
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[]{};
				}
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return false;
				}

			}, null);			
		}
	}
		// Re-enables the button only when the last paste had started; in control mode no results
		// call is made.
		JSObject win = JSObject.getWindow(this);
		if (bExecuted)
		{
			button.setEnabled(true);
			try
			{
				if (fileIds.endsWith(",")){
					fileIds = fileIds.substring(0,fileIds.length()-1);
				}
				if (!bControl)
				win.call("CUF_attachClipboardResults", new Object[] {status, answerMsg, fileIds, sJsFunction});

			}
			catch (JSException e1)
			{
			}
		}
	}
	
	/**
	 * wywolywanie bytecode uslug w appletcie
	 */
	 public void process()
	 {
		 
		 // Only raises the flag; the polling thread performs the paste within about a second.
		 bScriptCall = true;//nie wywolujemy bezposrednio tego, tylko przez bScriptCall w callbacku
	 }

	/**
	 * wywolywanie bytecode uslug w appletcie
	 */
	 private void processInternal()
	 {
			// doClick goes through the button model, which fires actionPerformed only while the
			// button is enabled.
			button.doClick();
		
	 }	 
	 
	 /**
	  * bierze aktualny schowek
	 * @return clipboard
	 * @throws Exception 
	 */
	private static Clipboard getClipboard() throws Exception
	{
    	// Privileged so the system clipboard is reached with the applet's permissions even when
    	// the call chain starts in page script.
    	Clipboard clipboard = AccessController.doPrivileged(new PrivilegedExceptionAction<Clipboard>() {
    		public Clipboard run() throws Exception {
    			return Toolkit.getDefaultToolkit().getSystemClipboard();    
    		 }
    		});
    	return clipboard;

	}
	
	/**
	 * 
	 * @param file dodawany plik
	 * @return zawartosc pliku w tablicy byte[]
	 * @throws Exception
	 */
	private static byte[] getFileBytes(final File file) throws Exception
	{
		// Reads a file into a byte array with the applet's permissions; read errors propagate, and
		// the stream is closed in finally.
		byte[] bytes = AccessController.doPrivileged(new PrivilegedExceptionAction<byte[]>() {
			public byte[] run() throws Exception {
			
				byte[] fileBytes = null;
				FileInputStream fis = null;
					try {					
						file.setReadable(true);
	                    fis = new FileInputStream(file);
	                    
	                    // The array size comes from available() and is filled by a single read
	                    // call.
	                    final int iNoOfBytes = fis.available();
	
	                    fileBytes = new byte[iNoOfBytes];
	                    fis.read(fileBytes, 0, iNoOfBytes);
					} 
					catch (Exception e) {
						throw e;
					}
					finally{
						if (fis!=null){
							fis.close();
						}
					}
					return fileBytes;
			}
	    });
		return bytes;
	}
	
	/**
	 * uruchamia request do serwlet uploadujacego bytecode
	 * @param servletUrl link do serwletu
	 * @param bytes wysylana zawartosc
	 * @return odpowiedz serwletu
	 * @throws Exception 
	 */
	private static String uploadOnServer(final String servletUrl, final byte[] bytes) throws Exception 
	{						
		
		
		/**
		 * response od serwera
		 */
    	String response = AccessController.doPrivileged(new PrivilegedExceptionAction<String>() {
    		public String run() throws Exception {
    			
    			// Starts as "-1", which callers treat as a failed upload; an empty response body
    			// also leaves "-1".
    			String ans = "-1";
    			OutputStream outputStream = null;
    			BufferedReader in = null;
    			try {
					URI uri = new URI(servletUrl);
					URL url = uri.toURL();
					URLConnection con = url.openConnection();
					con.setDoInput(true);
					// Output is enabled so the bytes go in the request body; for an HTTP URL this
					// makes the request a POST.
					con.setDoOutput(true);
					con.setUseCaches(false);
					con.setDefaultUseCaches(false);
					con.setRequestProperty("Content-Type", "application/octet-stream;charset=utf-8");
					con.setRequestProperty("Accept-Charset", "UTF-8");
					
					con.connect();
					
					outputStream = con.getOutputStream();
					// The whole payload is written in one call.
					outputStream.write(bytes);
					outputStream.flush();				
					
					in = new BufferedReader(new InputStreamReader(con.getInputStream()));					
	
					// Only the first response line is used, as the new document id or "-1".
					ans = in.readLine();
					
					if (ans==null)
						ans = "-1";
				} 
				catch (Exception e) {
					throw e;
				}
				finally{
					if (outputStream!=null){
						outputStream.close();
					}
					if (in!=null){
						in.close();
					}
				}
    					    		
				return ans;
    		 }
    		});
    	return response;

	}
	
	
	/**
	 * 
	 * @param transferable obiekt transferable pobranego schowka
	 * @param clipboardContent typ zawartosci schowka
	 * @return zawartosc w byte[]
	 * @throws Exception
	 */
	private static byte[] getTextFromClipboard(Transferable transferable, Object clipboardContent) throws Exception
	{
		byte[] bytes = null;
		String text = "";
		// Null stands for no usable text: no string flavor, null text, or zero bytes.
		if (!transferable.isDataFlavorSupported(DataFlavor.stringFlavor))
													{
		return null; //null - zaponiety typ
													}
		text = (String) transferable.getTransferData(DataFlavor.stringFlavor);
		if (text == null)
		{
			return null;
		}		
		// Text is uploaded as UTF-8 bytes.
		bytes = text.getBytes("UTF-8");
		if (bytes==null || bytes.length==0)
		{
			return null;
		}
		return bytes;
	}
	

	/**
	 * 
	 * @param transferable obiekt transferable pobranego schowka
	 * @param clipboardContent typ zawartosci schowka
	 * @return zawartosc w byte[]
	 * @throws Exception
	 */
	private static byte[] getImageFromClipboard(Transferable transferable, Object clipboardContent) throws Exception
	{
		byte[] bytes = null;
		BufferedImage image = null;
		// Null when no image flavor is offered, the image is null, or it encodes to nothing.
		if (!transferable.isDataFlavorSupported(DataFlavor.imageFlavor))
													{
		return null; 
													}
		
		image = (BufferedImage) transferable.getTransferData(DataFlavor.imageFlavor);		
		if (image == null)
		{
			return null;
		}		
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		/**
		 * zapis playktu png do baos
		 */
		ImageIO.write(image, "png", baos); 
		
		// The image has been written as PNG into memory; these bytes are the upload payload.
		bytes = baos.toByteArray();
		
		
		
		
		if (bytes==null || bytes.length==0)
		{
			return null;//null - zaponiety typ
		}
		return bytes;
	}
	
	/**
	 * 
	 * @param directory = takze drzewo wzgledem bazowego
	 * @param base main dir
	 * @param zos
	 * @param orgFileName nazwa pomijanego pliku archiwum
	 * @throws IOException
	 */
	private static void zipDirectoryContent(File directory, File base, ZipOutputStream zos, String orgFileName) throws IOException
	{
		// Walks the folder recursively; entries keep paths relative to base.
		File[] files = directory.listFiles();
		for (File file : files)
		{			
			if (file.isDirectory())
			{
				zipDirectoryContent(file, base, zos, orgFileName);
			}		
			else
			{
				FileInputStream fis = null;
				try
				{				
					final String fileName = file.getName();
					// Any file named like the archive is skipped, at any depth, not only the
					// temporary zip itself.
					if (fileName.compareTo(orgFileName) != 0) //nie dodawaj pliku z ktorego korzystamy
					{			
						fis = new FileInputStream(file);
						
						final int iNoOfBytes = fis.available();
						final byte[] buf = new byte[iNoOfBytes];
						fis.read(buf, 0, buf.length);
		
						final CRC32 crc = new CRC32();
						// Deflate level 6 applies to the entries written after this point.
						zos.setLevel(6);
						 
						// The entry name is the path relative to base: base /tmp/docs and file
						// /tmp/docs/sub/a.txt give "sub/a.txt".
						final ZipEntry entry = new ZipEntry(file.getPath().substring(base.getPath().length() + 1));
						
						// Size and CRC-32 are set on the entry before it is written.
						entry.setSize(buf.length);
						crc.reset();
						crc.update(buf);
						entry.setCrc(crc.getValue());
						zos.putNextEntry(entry);
						zos.write(buf, 0, buf.length);
					}
				}
				catch (IOException ex){
					throw ex;
				}
				finally{
					if (fis!=null)
						fis.close();
				}
			}
		}
	}				
	
}
