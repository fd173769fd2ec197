/*
 * Fills .docx templates with values, can render the result to PDF, and can store the file in an
 * archive. The archive entry points collect options and mappings and call prepareDocument. That
 * method loads the package, substitutes marker-wrapped variables in headers and footers, and
 * decides per table whether to fill it and keep its header. It then appends generated rows and
 * substitutes variables across the whole main document XML. Row values come either from
 * semicolon-separated column strings or, when a process id is given, from header placeholders
 * resolved against the mappings map, which is modified along the way. PDF output goes through
 * doc2PdfWithoutOO, which renders via XSL-FO and then trims trailing blank pages with PDFBox.
 */
package com.talrarex.CUF.util.extension.DocTemplates2Pdf;

import com.talrarex.CUF.util.extension.ArchiveServices;
import com.talrarex.CUF.util.extension.SharkClientFunctions;
import com.talrarex.util.Tools;
import com.talrarex.util.workflowData.ProcessData;
import com.valdador.pwfl.transaction.support.SharkTransactionCallback;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.util.PDFTextStripper;
import org.docx4j.Docx4J;
import org.docx4j.XmlUtils;
import org.docx4j.convert.out.FOSettings;
import org.docx4j.fonts.BestMatchingMapper;
import org.docx4j.fonts.Mapper;
import org.docx4j.jaxb.Context;
import org.docx4j.model.styles.StyleUtil;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.io.SaveToZipFile;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.JaxbXmlPart;
import org.docx4j.openpackaging.parts.WordprocessingML.FooterPart;
import org.docx4j.openpackaging.parts.WordprocessingML.HeaderPart;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.openpackaging.parts.relationships.RelationshipsPart;
import org.docx4j.relationships.Relationship;
import org.docx4j.wml.Document;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.PPr;
import org.docx4j.wml.R;
import org.docx4j.wml.RPr;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.TblGridCol;
import org.docx4j.wml.TblWidth;
import org.docx4j.wml.Tc;
import org.docx4j.wml.TcPr;
import org.docx4j.wml.Text;
import org.docx4j.wml.Tr;
import org.docx4j.wml.TrPr;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.springframework.transaction.TransactionStatus;

/**
 * All members are static, and the only shared state is the logger and the random source used for
 * file-name suffixes, so calls do not depend on one another.
 */
public class PrepeareDoc {

    public static Logger log = Logger.getLogger(PrepeareDoc.class);
    
    /**
     * Each table marker is recognised only when it is the whole text of a single-cell row among a
     * table's first two rows; prepareDocument then removes that row from the template.
     */
    public static final String TAB_TO_PROC_STR = "TABLE_TO_PROCESS_MARKER";            //wartość sCellValue
    public static final String TAB_NOT_TO_PROC_STR = "TABLE_NOT_TO_PROCESS_MARKER";    //wartość sCellValue
    /**
     * Sets only the header flag of its table, never the fill flag, so it can be combined with
     * either fill marker in the other of the first two rows.
     */
    public static final String TAB_WOUT_HDS_STRING = "TABLE_WITHOUT_HEADERS_MARKER";   //wartość sCellValue
    public static final String VARIABLE_MARKER = "@";
    /**
     * Shared across calls; it supplies the random part of intermediate and output file names, so
     * two calls made in the same millisecond are unlikely to pick the same name.
     */
    private static final SecureRandom random = new SecureRandom();
    
    
    /**
     * Reflows one cell's text. Words too wide for the column are cut into pieces that each end
     * with a newline, and words that fit are kept with a trailing space. Widths are Java2D string
     * bounds for the given font times an empirical scale, compared with the column width in dxa.
     * The caller later turns each newline into a w:br run. Empty words, produced by leading or
     * repeated spaces, are dropped, so a non-empty result always ends with a space or a newline.
     */
    private static String fitTextToColumn(String txt, int colWidth, String font, int fontSize, boolean isBold, boolean isItalic){
        log.trace("***fitTextToColumn(txt=" + txt + ",colWidth=" + colWidth + ",font=" +
                font + ",fontSize=" + fontSize + ",isBold=" + isBold + ",isItalic=" +
                isItalic + ")****");
        
        //tworzenie FontRenderContext
        AffineTransform af = new AffineTransform();
        // Antialiasing and fractional metrics are both on, so measured widths are fractional
        // rather than rounded to whole pixels.
        FontRenderContext fr = new FontRenderContext(af, true, true);
        
        //ustawianie stylu czcionki
        int style = Font.PLAIN;
        // Bold and italic are combined as bit flags; with neither flag set the style stays
        // Font.PLAIN.
        if(isBold && isItalic){
            style = Font.BOLD | Font.ITALIC;
        } else if(isBold){
            style = Font.BOLD;
        } else if(isItalic){
            style = Font.ITALIC;
        }
        
        //tworzenie f - czcionki o identycznych cechach
        Font f = new Font(font, style, fontSize);
        
        String newTxt = "";
        //korekta szerokosci kolumny (dxa)
        colWidth -= 100;
        
        // colWidth has already been reduced by 100 dxa, so every comparison below uses the
        // narrower width; a 2100-dxa grid column is treated as 2000.
        log.debug("Szerokosc kolumny: " + colWidth);
        //podzial tekstu na slowa
        String [] t = txt.split(" ");
        // Every measured width is multiplied by this scale before it is compared with colWidth. It
        // starts at 25, and integer division lowers it by one for each full 1000 dxa. For example,
        // colWidth 2000 gives scale 23, and colWidth 999 keeps 25.
        double scale = 25;
        
        //kazde pelne 1000 dxa szerokosci kolumny zmniejsza wspolczynnik skali o 1
        scale -= colWidth/1000;
        
        //dodawanie slow do komorki, tak aby nie nachodzily na siebie
        for(int i = 0; i < t.length; i++){

            //bieżące słowo
            String w = t[i];
            log.debug("s\u0142owo: " + w);
            //szerokosc wyrazu w komorce
            double width = f.getStringBounds(w, fr).getWidth() * scale;
            log.debug("szeroko\u015b\u0107 s\u0142owa: " + width);
            
            // Worked case: with scale 23 and colWidth 2000, a word measuring 100 units scores
            // 2300, which exceeds 2000. The word is therefore split into ceil(2300 / 2000) = 2
            // planned pieces.
            if(width > colWidth){
                log.debug("s\u0142owo si\u0119 nie miesci w kolumnie");
                int lines = (int)Math.ceil(width / colWidth);
                int offset = 0;
                
                log.debug("S\u0142owo zostanie rozbite na okolo " + lines + " linii");
                
                //liczba znakow w slowie
                int len = w.length();
                // k counts the planned pieces. It can be stepped back at the end of the loop body
                // so that an extra piece is produced when the planned count leaves characters
                // over.
                int k = 0;
                //dla kazdej linii ze slowa
                while(k < lines){

                    //linia - skladowa slowa
                    String line = w.substring(offset, Math.min(w.length(), len/lines + offset));
                    // The first guess is an equal share of characters, len/lines from the current
                    // offset. It is shrunk while too wide and then grown one character at a time.
                    // The result is the longest prefix from offset that fits, assuming width grows
                    // with length.
                    double lw = f.getStringBounds(line, fr).getWidth() * scale;
                    //na wypadek gdyby szerokosc linii przekraczala dostepne dla niej miejsce
                    while(lw > colWidth){
                        line = line.substring(0, line.length() - 1);
                        lw = f.getStringBounds(line, fr).getWidth() * scale;
                    }

                    int endLine;
                    //zwiekszanie dlugosci line o 1 znak w kazdej iteracij
                    do {
                        // Each pass tries the piece one character longer. On overflow the extra
                        // character is dropped and the loop stops; at the word's end the loop
                        // stops with the whole remainder.
                        endLine = Math.min(line.length() + 1 + offset, w.length());
                        line = w.substring(offset, endLine);
                        lw = f.getStringBounds(line, fr).getWidth() * scale;
                        if(lw > colWidth){
                            line = line.substring(0, line.length() - 1);   
                            break;
                        }
                        if(endLine == w.length()){
                            break;
                        }
                    }
                    while(true);
                    
                    //update offsetu - skoku do kolejnej czesci slowa
                    offset += line.length();
                    //dopisywanie linii do calkowitego tekstu
                    log.debug("dodaje linie: " + line);
                    // Each piece of a split word ends with a newline, so whatever follows, split
                    // or not, starts on its own line in the cell.
                    newTxt += line + "\n";
                    //jesli po ostatniej zaplanowanej linii zostala reszta slowa, dodawana jest kolejna linia
                    if(k + 1 == lines && offset < w.length() && !Tools.isNullOrEmpty(line)){
                        k--;
                    }
                    k++;                
                }
            } else{
                // Empty strings from leading or consecutive spaces are skipped. A fitting word
                // keeps one trailing space so that the next word stays separated.
                if(!Tools.isNullOrEmpty(w)){
                    log.debug("s\u0142owo miesci sie w kolumnie");
                    newTxt += w + " ";
                }
            }
        }
        return newTxt;
    }
    
    
    /**
     * Metoda ma za zadanie pobrać i uzupełnić tabele w szablonie .docx danymi
     * z listy tabel oraz uzupełnić zmienne, a następnie wygenerować plik .pdf.
     * 
     * @param sInputFilePathOldDocx Ścieżka do starego pliku wejściowego.
     * @param sOutputFilePathPdf Ścieżka do pliku wyjście
     * @param mMappings Mapa id zmienna - wartość zmiennej
     * @param lTables Lista map z wartościami tabel (klucze: t<nr tabeli>c<nr kolumny>)
     * @param sVariablesMarker Znak wyznaczający zmienne w szablonie
     * @param sProcessId Id procesu (nie wymagane)
     * @param lWhichTables Lista wartośći boolean informująca, które z tabel mają
     * zostać uzupełnione.
     * @param lWhichHeaders Lista wartości boolean informujące, które nagłówki
     * należy zachować.
     * @return plik pdf lub null
     */
    public static File prepeareWordDocument(
            String sInputFilePathOldDocx, 
            String sOutputFilePathPdf, 
            Map<String, Object> mMappings, 
            List<Map<String, String>> lTables,
            String  sVariablesMarker,
            String sProcessId, List<Boolean> lWhichTables, List<Boolean> lWhichHeaders)
    {
    	// Always requests PDF output; the returned file is whatever prepareDocument returns, which
    	// is null on any failure.
    	return prepareDocument(sInputFilePathOldDocx, 
    	        sOutputFilePathPdf, 
                mMappings, 
                lTables,
                sVariablesMarker,
                sProcessId, lWhichTables, lWhichHeaders, true);
    }
    
    
    /**
     * Metoda ma za zadanie pobrać i uzupełnić tabele w szablonie .docx danymi
     * z listy tabel (lub ze zmiennych procesu) oraz uzupełnić zmienne.
     * 
     * @param sInputFilePathOldDocx Ścieżka do starego pliku wejściowego.
     * @param sOutputFilePathPdf Ścieżka do pliku wyjście
     * @param mMappings Mapa id zmienna - wartość zmiennej
     * @param lTables Lista map z wartościami tabel (klucze: t<nr tabeli>c<nr kolumny>)
     * @param sVariablesMarker Znak wyznaczający zmienne w szablonie
     * @param sProcessId Id procesu (nie wymagane)
     * @param lWhichTables Lista wartośći boolean informująca, które z tabel mają
     * zostać uzupełnione.
     * @param lWhichHeaders Lista wartości boolean informujące, które nagłówki
     * należy zachować.
     * @param pdf true - wynikiem jest plik .pdf, false - plik .docx
     * @return plik wynikowy lub null
     */
    public static File prepareDocument(
            String sInputFilePathOldDocx, 
            String sOutputFilePathPdf, 
            Map<String, Object> mMappings, 
            List<Map<String, String>> lTables,
            String  sVariablesMarker,
            String sProcessId, List<Boolean> lWhichTables, List<Boolean> lWhichHeaders, boolean pdf)
    {
        // Order matters. Headers and footers are substituted first, then tables are filled, and
        // only then is the main document marshalled, substituted and unmarshalled. That way the
        // placeholders left in table header cells by the table step are replaced in the same pass.
        // Every exception ends in the catch at the bottom and a null result, as do the early
        // returns for a missing table list or mismatched flag sizes.
        log.trace("************************* prepareDocument() ********************");
        //Lista flag tabel do uzupełnienia:
        List<Boolean> lWhichTablesTmp ;
        //Tabela z uwidocznionymi nagłówakmi:
        List<Boolean> lWhichHeadersTmp ;
 
        // Path of the intermediate .docx; it is used only in PDF mode and deleted after
        // conversion.
        String sOutputFilePathNewDocx = "";
        try{
            log.debug("Pobieranie WMLPackage dla pliku: " + sInputFilePathOldDocx);
            WordprocessingMLPackage wordMLPackage = WordprocessingMLPackage.load(new File(sInputFilePathOldDocx));
            log.debug("Pobieranie WMLPackage powiodlo sie.");
            log.debug("Pobieranie MainDocumentPart.");
            MainDocumentPart documentPart = wordMLPackage.getMainDocumentPart();
            log.debug("Pobieranie MainDocumentPart powiodlo sie.");
            
            // Header and footer parts are replaced on the package itself, so the save further down
            // writes them out together with the main document.
            prepareHeaderFooter(wordMLPackage, mMappings, sVariablesMarker);
            log.debug("Header and footer prepared correctly.");

            //pobieranie node'ow z XML'a
            log.debug("Pobieranie JAXBElement - DocumentElement.");
            Document wmlDocumentEl = documentPart.getJaxbElement();
            log.debug("Pobieranie JAXBElement powiodlo sie.");
            log.debug("Pobieranie wezlow table z dokumentu.");
            // The XPath '//w:tbl' returns every table in the main document part, including tables
            // nested in cells. The flag lists and lTables are indexed by position in this list.
            List<Object> lNodes = documentPart.getJAXBNodesViaXPath("//w:tbl", false);
            // A null node list ends the generation before anything is written.
            if(lNodes == null)
                return null;
            log.debug("Pobieranie wezlow z tabelami powiodlo sie.");
            
            List<Tbl> lTbls = new ArrayList<Tbl>();
            // The Tmp lists collect marker results, one entry per table; the caller's lists or the
            // defaults are merged into them below.
            lWhichTablesTmp = new ArrayList<Boolean>();
            lWhichHeadersTmp = new ArrayList<Boolean>();
            List<String> lTableValues = null; 
            
            // gdy flagi nie zostaly podane, sa ustalane na podstawie tabel w dokumencie
            if(lWhichTables == null && lWhichHeaders == null)
            {
                // The resolver is used only when both lists are null. The lists become non-null
                // here, so the marker-based defaults further down are skipped, although marker
                // rows are still detected and removed. If just one list is null, the resolver is
                // not used and that list falls back to the markers.
                lWhichTables = new ArrayList<Boolean>();
                lWhichHeaders = new ArrayList<Boolean>();
                DynamicTablesResolver resolver = new DynamicTablesResolver();
                List<TableInfo> tablesInfo = resolver.getTables(documentPart);
                for(TableInfo tbls : tablesInfo)
                {
                    // A dynamic table is filled, and a headerless table gets false as its header
                    // flag.
                    lWhichTables.add(tbls.isDynamic());
                    lWhichHeaders.add(!tbls.isHeaderless());
                }
            }
            
            for(int i = 0; i < lNodes.size(); i++){
                log.debug("Pobieranie w\u0119z\u0142a dla i = " + String.valueOf(i));
                //pobierane wszystkie tabele z pliku
                
                JAXBElement jaxbeTmp = (JAXBElement) lNodes.get(i);
                JAXBElement<Tbl> elem = null;
                
                //pobieranie wezlow z z tabelami
                if(jaxbeTmp != null && jaxbeTmp.getDeclaredType().toString().equalsIgnoreCase("class org.docx4j.wml.Tbl")){
                    log.debug("Wezel jest tabela."); 
                    elem = (JAXBElement) lNodes.get(i);
                }
                
                log.debug("Pobieranie wartosci wezla tabeli.");
                // pobieranie wartosci
                Tbl tbl = elem.getValue();
                lTbls.add(tbl);
                
                log.debug("Pobieranie wezla tabeli powiodlo sie.");
            }        
            
            //pobieranie pierwszego wiersza z kazdej tabeli
            for (int i = 0; i < lTbls.size(); i++)
            {
                // A null entry means no marker has been seen for this table yet. The checks below
                // replace the last element, which is this table's entry, and the defaults later
                // fill any entry still null.
                lWhichTablesTmp.add(null);
                lWhichHeadersTmp.add(null);					
                log.debug("Pobranie wierszy z tabeli.");
                // These rows are the live content of the template table, so removing marker rows
                // from this list changes the table in the package.
                List<Object> lCurrentTableRows = lTbls.get(i).getContent();
				
                if (lCurrentTableRows != null && lCurrentTableRows.size() > 0){
                    log.debug("Pobieranie wierszy z tabeli powiod\u0142o si\u0119, liczba wierszy = " + String.valueOf(lCurrentTableRows.size()));
					
                    //pierwsze 2 wiersze moga zawierac znaczniki przetwarzania tabeli:
                    if (lCurrentTableRows.size() >= 2){
                        log.debug("Liczba wierszy >= 2.");

                        //Z pierwszych dwóch wierszy pobierane są tu informacje o sposobie uzupełnienia tabeli:
                        for (int j = 0; j < 2; j++){
                            // Only the first two rows are scanned, and only when the table has at
                            // least two rows, so markers in a one-row table are never recognised.
                            Tr tr = null;
                            try{    
                                log.debug("Pobieranie obiektu Tr dla wiersza j = " + String.valueOf(j));
                                // Content at this position that is not a Tr fails the cast and
                                // leaves tr null, so that row is treated as no marker.
                                tr = (Tr)lCurrentTableRows.get(j);    
                            } catch (ClassCastException e) {}
                            if(tr != null){
                                log.debug("Pobieranie obiektu Tr powiod\u0142o si\u0119.");
                                log.debug("Pobieranie warto\u015bci kom\u00f3rek dla wiersza j = " + String.valueOf(j));
                                List<Object> cells = tr.getContent();
                                // A marker row has exactly one cell; rows with more cells are
                                // ordinary rows and leave the flags alone.
                                if(cells.size() == 1 && cells.get(0) != null){
                                    log.debug("Pierwszy wiersz posiada tylko jedn\u0105 kolumn\u0119, mo\u017ce by\u0107 znacznikiem.");
                                    log.debug("Pobieranie elementu kom\u00f3rki.");
                                    JAXBElement<Tc> tcElem = (JAXBElement) cells.get(0);
                                    Tc tc = null;
                                    if(tcElem != null){
                                        log.debug("Pobieranie elementu kom\u00f3rki powiod\u0142o si\u0119.");
                                        log.debug("Pobieranie listy warto\u015bci kom\u00f3rki.");
                                        tc = tcElem.getValue();
                                        } else{
                                        log.debug("B\u0141\u0104D - Problem z pobraniem elementu kom\u00f3rki.");
                                    }
                                    String sCellValue = null;
                                    if(tc != null){
                                        log.debug("Pobieranie listy warto\u015bci kom\u00f3rki powiod\u0142o si\u0119.");
                                        List<Object> lCellValues = tc.getContent();
                                        if(lCellValues != null && lCellValues.size() > 0 && lCellValues.get(0) != null){
                                            log.debug("Pobieranie pierwszej warto\u015bci z listy powiod\u0142o si\u0119.");
                                            // The string form of the cell's first content element
                                            // must equal a marker constant exactly. For example, a
                                            // row holding only TABLE_WITHOUT_HEADERS_MARKER sets
                                            // this table's header flag to false.
                                            sCellValue = String.valueOf(lCellValues.get(0));
                                            log.debug("sCellValue = " + sCellValue);
                                            if(sCellValue.compareTo(TAB_TO_PROC_STR) == 0){
                                                log.debug("sCellValue to znacznik przetwarzania tabeli.");
                                                // Removing the last element and adding a new one
                                                // replaces this table's entry, because the current
                                                // table's placeholder is always the list's last
                                                // element at this point.
                                                lWhichTablesTmp.remove(lWhichTablesTmp.size()-1);
                                                lWhichTablesTmp.add(true);
                                            }
                                            if(sCellValue.compareTo(TAB_NOT_TO_PROC_STR) == 0){
                                                log.debug("sCellValue to znacznik wy\u0142\u0105czaj\u0105cy domy\u015blne przetwarzanie tabeli.");
                                                lWhichTablesTmp.remove(lWhichTablesTmp.size()-1);
                                                lWhichTablesTmp.add(false);
                                            }
                                            if(sCellValue.compareTo(TAB_WOUT_HDS_STRING) == 0){
                                                log.debug("sCellValue to znacznik usuni\u0119cia nag\u0142\u00f3wka.");
                                                lWhichHeadersTmp.remove(lWhichHeadersTmp.size()-1);
                                                lWhichHeadersTmp.add(false);
                                            }
                                        }  else {
                                            log.debug("B\u0141\u0104D - problem z pobraniem pierwszej warto\u015bci z listy.");
                                        }                                            
                                    } else{
                                        log.debug("B\u0141\u0104D - Problem z pobraniem warto\u015bci kom\u00f3rki.");
                                    }
                                } else{
                                    log.debug("Pierwszy wiersz posiada wi\u0119cej ni\u017c jedn\u0105 kolumn\u0119, nie jest znacznikiem.");
                                }
                            } else {
                                log.debug("Problem z pobraniem obiektu Tr dla wiersza.");
                            }
                        }
                    } else {
                        log.debug("Tabela posiada tylko jeden wiersz.");
                    }
                } else{
                    log.debug("B\u0141\u0104D - Problem z pobieraniem wierszy tabeli.");
                }
                //wiersze znaczników są usuwane (oba!)
                log.debug("Usuwanie wierszy znacznikowych.");
                // Removal assumes marker rows come first: one row goes for a fill marker and one
                // for the header marker. For example, rows [TABLE_TO_PROCESS_MARKER,
                // TABLE_WITHOUT_HEADERS_MARKER, header, pattern] become [header, pattern]. The
                // header flag is only ever set to false, so a non-null header flag always means a
                // marker row.
                if(lWhichTablesTmp.get(i) != null){
                    log.debug("Wiersz znacznikowy przetwarzania tabeli - usuni\u0119ty.");
                    lCurrentTableRows.remove(0);
                }        
                if(lWhichHeadersTmp.get(i) != null && !lWhichHeadersTmp.get(i)){
                    log.debug("Wiersz znacznikowy usuni\u0119cia nag\u0142\u00f3wka tabeli - usuni\u0119ty.");
                    lCurrentTableRows.remove(0);
                }
                log.debug("Usuwanie wierszy znacznikowych powiod\u0142o si\u0119.");
            }
            
            log.debug("Ustawianie flag wszystkich tabel.");            
            // This is the default for tables without a fill marker. It stays true when the
            // document has no fill markers at all and turns false as soon as any table carries
            // one.
            boolean bTablesToProcessMarkers = true;
            //ustawianie flag przetwarzania tabel w lWhichTablesTmp
            if (lWhichTables == null){
              log.debug("lWhichTables = null.");
              //są flagi do przetwarzania
              if (   lWhichTablesTmp.contains(true)
                  || lWhichTablesTmp.contains(false))
              {
                // Example: three tables where only the second has TABLE_TO_PROCESS_MARKER give
                // [false, true, false], while a document with no fill markers gives [true, true,
                // true].
                bTablesToProcessMarkers = false;
              }
              for(int i = 0; i < lNodes.size(); i++){
                if(lWhichTablesTmp.get(i) == null){
                    // Removing at i and then adding at i replaces the null entry in place without
                    // shifting the other tables' flags.
                    lWhichTablesTmp.remove(i);
                    lWhichTablesTmp.add(i, bTablesToProcessMarkers);
                }
              }
            } else{
                log.debug("lWhichTables != null.");
                log.debug("Przepisanie warto\u015bci z lWhichTables do lWhichTablesTmp.");
                // Caller-supplied flags override the marker results entirely, but the marker rows
                // have already been removed; the size check below applies to the caller's list.
                lWhichTablesTmp.clear();
                lWhichTablesTmp.addAll(lWhichTables);
                log.debug("Przepisanie warto\u015bci powiod\u0142o si\u0119.");
            }
            if(lWhichHeaders == null){
                log.debug("lWhichHeaders = null.");
                for(int i = 0; i < lNodes.size(); i++){
                    if(lWhichHeadersTmp.get(i) == null){
                        lWhichHeadersTmp.remove(i);
                        // Tables without a header marker keep their header row.
                        lWhichHeadersTmp.add(i, true);
                    }
                }
            } else{
                log.debug("lWhichHeaders != null.");
                log.debug("Przepisanie warto\u015bci z lWhichHeaders do lWhichHeadersTmp.");
                lWhichHeadersTmp.clear();
                lWhichHeadersTmp.addAll(lWhichHeaders);
                log.debug("Przepisanie warto\u015bci powiod\u0142o si\u0119.");
            }
            log.debug("Ustawianie flag powiodlo sie.");
            log.debug("lWhichTablesTmp: ");
            log.debug(lWhichTablesTmp);
            log.debug("lWhichHeadersTmp: ");
            log.debug(lWhichHeadersTmp);
            // A flag list without exactly one entry per table stops the generation with null
            // before anything is filled or saved.
            if(lWhichTablesTmp.size() != lNodes.size()){
                log.error("B\u0141\u0104D - liczba tabel do uzupelnienia na liscie lWhichTables jest r\u00f3\u017cna od liczby tabel w dokumencie");
                return null;
            }
            if(lWhichHeadersTmp.size() != lNodes.size()){
                log.error("B\u0141\u0104D - liczba tabel na liscie lWhichHeaders jest r\u00f3\u017cna od liczby tabel w dokumencie");
                return null;
            }
            log.debug("Przygotowanie wartosci do uzpelnienia tabel.");
            /*
             * Od tego miejsca rozpoczyna się przygotowywanie wartości do uzupełnienia
             * tabel. Foreach pojedynczej tabeli.
             */
            for(int i = 0; i < lTbls.size(); i++){
                // Tables flagged false are left as in the template, apart from marker rows already
                // removed above.
                if(lWhichTablesTmp.get(i)){
                    log.debug("Ustawianie formatowania wierszy w tabeli.");
                    // Holds one map per paragraph of the pattern row, each with that paragraph's
                    // PPr under the key 'pPr'. The createTableWithValues methods read this list by
                    // column index.
                    List<Map<String, Object>> lParagraphsProperties = new ArrayList<Map<String, Object>>();
                    TrPr rowProperties = null;
                    log.debug("Pobieranie wierszy z tabeli i = " + String.valueOf(i));
                    List<Object> lCurrentTableRows = lTbls.get(i).getContent();
                    log.debug("Pobieranie wierszy z tabeli powiod\u0142o si\u0119.");
                    if(lCurrentTableRows != null && lCurrentTableRows.size() > 0){
                        log.debug("Tabla nie jest pusta.");
                        // whichRow picks the pattern row whose formatting is copied. iDefaultRowNo
                        // is the number of leading rows kept by the clean-up; 1 keeps the header
                        // row.
                        int whichRow = 0;
                        int iDefaultRowNo = 1;
                        // A single-row table yields no captured formatting, so its generated rows
                        // get no pattern paragraph or row properties.
                        if(lCurrentTableRows.size() > 1)
                        { 
                            //Jeśli tabela ma więcej niż 1 wiersz (nagłówek i wiersz wzorcowy),
                            //brane jest formatowanie z drugiego wiersza w tabeli.
                            log.debug("Formatowanie wierszy jest pobierane z drugiego wiersza tabeli (nie z nag\u0142\u00f3wka).");
                            whichRow = 1;         
                    
                            log.debug("Pobieranie paragraf\u00f3w tekstowych(kolumn) z wiersza definiujacego formatowanie.");
                            //pobieranie paragrafów tekstowych(kolumn) z wiersza definiujacego formatowanie.
                            List<Object> lParagraphs = documentPart.getJAXBNodesViaXPath("./w:tc/w:p", lCurrentTableRows.get(whichRow), false);
                            //pobieranie formatowana komórek:
                            if(lParagraphs != null && lParagraphs.size() > 0){
                                log.debug("Pobieranie paragraf\u00f3w tekstowych (kolumn) powiodlo sie. Liczba kolumn: " + String.valueOf(lParagraphs.size()));
                                log.debug("Pobieranie formatowania poszczegolnych kolumn.");
                                for(int j = 0; j < lParagraphs.size(); j++){
                                    Map<String, Object> mParagraphProperties = new HashMap<String, Object>();
                                    P pParagraph = (P)lParagraphs.get(j);
                                    PPr paragraph_pPr = pParagraph.getPPr();
                                    mParagraphProperties.put("pPr", paragraph_pPr);
                                    lParagraphsProperties.add(mParagraphProperties);
                                }
                                log.debug("Pobieranie formatowania dla poszczegolnych kolumn powiodlo sie.");
                                log.debug(lParagraphsProperties);
                            }
                            log.debug("Pobieranie w\u0142a\u015bciwo\u015bci wiersza z wiersza definiujacego formatowanie.");
                            //pobieranie właściwości wiersza z wiersza definiujacego formatowanie                    
                            rowProperties = ((Tr) lCurrentTableRows.get(whichRow)).getTrPr();
                        }
                        log.debug("Pobieranie wartosci do uzpelnienia tabeli.");
                        // There are two filling modes. With a process id, column values come from
                        // header placeholders looked up in mMappings. Without one, they come from
                        // lTables.get(i) with keys t<n>c<m>.
                        if(!Tools.isNullOrEmpty(sProcessId)){
                            log.debug("sProcessId rozne od null i nie jest puste.");
                            log.debug("Pobieranie wezlow z wartosciami komorek z tabeli, dla wiersza: " + String.valueOf(i));
                            log.debug("Pobieranie wezlow z wartosciami komorek powiodlo sie.");
                            // Header text is read from row 0 here, before the clean-up below
                            // deletes any rows.
                            String sTableHeaders = "";
                            Tr tr = (Tr)lCurrentTableRows.get(0);
                            List<Object> lTcElements = tr.getContent();
                            int iColumnsCount = 0;
                            log.debug("Pobieranie naglowkow.");
                            for(int j = 0; j < lTcElements.size(); j++){    
                                Tc tc = null;
                                try{
                                    // Only cells wrapped in a JAXBElement are counted as columns.
                                    // The string form of each counted cell's first block element
                                    // is appended with no separator in between.
                                    JAXBElement<Tc> tcElem = (JAXBElement)lTcElements.get(j);
                                    tc = tcElem.getValue();
                                    iColumnsCount++;
                                } catch (ClassCastException e) {}
                                if(tc != null){
                                    sTableHeaders += String.valueOf(tc.getEGBlockLevelElts().get(0));                    
                                }
                            }
                            log.debug("Pobieranie naglowkow powiodlo sie.");
                            log.debug(sTableHeaders);
                            log.debug("lWhichHeadersTmp dla i = " + String.valueOf(i) + " = " + String.valueOf(lWhichHeadersTmp.get(i)));
                            // Without a header every row is deleted, leaving an empty table for
                            // the generated rows.
                            if(!lWhichHeadersTmp.get(i)){
                                log.debug("W tabeli o indeksie " + String.valueOf(i) + " nag\u0142\u00f3wek ma zosta\u0107 usuni\u0119ty.");
                                iDefaultRowNo = 0;
                        }

                        log.debug("Usuwanie wiersza z nag\u0142\u00f3wkiem.");
                        // Deletes from the end so that only the first iDefaultRowNo rows remain;
                        // with the header kept, the pattern row and any sample rows are removed.
                        while(lCurrentTableRows.size() > iDefaultRowNo)
                            lCurrentTableRows.remove(lCurrentTableRows.size()-1);
                        log.debug("Usuwanie wierszy powiodlo sie.");

                        // The process definition id is fetched inside a Shark transaction run by
                        // SharkTransactionTemplate. It is used below to look up header variable
                        // ids in ProcessData.getProcessVariableIdNameMap.
                        String sProcDefId =
                            new SharkTransactionTemplate()
                        .execute( new SharkTransactionCallback<String>() {                    
                               @Override
                               public String doInSharkTransaction(SharkTransaction transaction,
                               TransactionStatus status) throws Exception {
                                   return Shark.getInstance().getAdminInterface().getAdminMisc().
                                           getProcessDefinitionId(transaction, sProcessId);
                               }
                        });
                        new ProcessData();

                        //usuwanie znacznika VariableMarker: @"Data"@
                        //z nagłówków tabeli
                        sTableHeaders = sTableHeaders.substring(1, sTableHeaders.length()-1);
                        log.debug("Usuniecie nadmiarowych znacznikow zmiennych.");
                        log.debug(sTableHeaders);
                        sTableHeaders = sTableHeaders.replace(sVariablesMarker + sVariablesMarker, sVariablesMarker);
                        log.debug("Usuniecie nadmiarowych znacznikow zmiennych powiodlo sie.");
                        log.debug(sTableHeaders);
                        log.debug("Splitowanie zmiennych.");
                        // String.split treats the marker as a regular expression, not as literal
                        // text.
                        String[] saTableHeadersAsProcessVariables = sTableHeaders.split(sVariablesMarker);
                        log.debug("Splitowanie zmiennych powiodlo sie.");
                        log.debug(saTableHeadersAsProcessVariables);
                        log.debug("Ustawianie naglowkow.");	
                        
                        try{			   		
                            // Holds one entry per column, each a semicolon-separated list of that
                            // column's values, in column order.
                            lTableValues = new ArrayList<String>();

                            /*
                             * W tej części nagłówki są interpretowane
                             * w wypełnianie komórek. Nagłówek
                             * może składać się ze zmiennej i jej formatu
                             * oddzielonych znakiem |. Uwzględniane są
                             * tylko nagłówki w liczbie kolumn tabeli.*/
                            for (int j=0; j < saTableHeadersAsProcessVariables.length; ++j)
                            {
                                // Headers beyond the counted columns are ignored, so lTableValues
                                // never has more entries than the header row has cells.
                                if ( j < iColumnsCount )
                                {
                                    if(saTableHeadersAsProcessVariables[j].contains("|"))
                                    {
                                        // For 'name|format', the column gets the value of 'name',
                                        // and the whole header key is mapped to the text after the
                                        // bar, so the header cell later shows that text. Example:
                                        // 'amount|0.00' with amount = '1;2' adds '1;2' and maps
                                        // 'amount|0.00' to '0.00'. A header ending in the bar
                                        // yields a one-element array, and the resulting exception
                                        // makes the method return null.
                                        String[] tmp = saTableHeadersAsProcessVariables[j].split("\\|");
                                        Object o = mMappings.get(tmp[0]);
                                        if ( o != null )
                                        { 
                                            lTableValues.add(mMappings.get(tmp[0]).toString());
                                            mMappings.put(saTableHeadersAsProcessVariables[j], 
                                                        tmp[1]);
                                        }
                                        else
                                            lTableValues.add("");
                                    }
                                    else if ( mMappings.get(saTableHeadersAsProcessVariables[j]) != null )
                                    {
                                        // The value is read before the mapping is overwritten. The
                                        // key is then remapped to its entry in
                                        // ProcessData.getProcessVariableIdNameMap, which the
                                        // header placeholder will show. A missing entry there
                                        // throws, and the whole call returns null.
                                        lTableValues.add
                                        (   mMappings.get(saTableHeadersAsProcessVariables[j]).toString()   );
                                        mMappings.put(   saTableHeadersAsProcessVariables[j], 
                                                         ProcessData.getProcessVariableIdNameMap(sProcDefId).
                                                         get(saTableHeadersAsProcessVariables[j]).toString() );
                                    }
                                    else
                                        lTableValues.add("");
                                }
                            }
                        } catch(Exception e){
                            // Any failure while resolving headers abandons the whole document, not
                            // just this table.
                            log.debug("B\u0141\u0104D - problem z ustawianiem nag\u0142\u00f3wk\u00f3w.");
                            log.error(e.getMessage(), e);
                            return null;
                        }   
                        log.debug("Ustawianie naglowkow powiodlo sie.");
                        log.debug(mMappings);
                        log.debug("Tworzenie tabel z wypelnionymi wartosciami.");
                        // Generated rows copy the pattern row's properties and each column's
                        // paragraph formatting captured above.
                        createTableWithValues(documentPart, lTbls.get(i), lTableValues, lParagraphsProperties, rowProperties);
                        log.debug("Tworzenie tabel z wypelnionymi wartosciami powiodlo sie.");
                    } else {
                        log.debug("sProcessId = null");	
                        log.debug("Tworzenie tabel z wypelnionymi wartosciami.");		
                        // This branch leaves the table's existing rows in place and appends the
                        // new rows after them. lTables is indexed by table position in the
                        // document, so it needs an entry at every index that is filled.
                        createTableWithValues(documentPart, i, lTbls.get(i), lTables.get(i), lParagraphsProperties);
                        log.debug("Tworzenie tabel z wypelnionymi wartosciami powiodlo sie.");
                    }
                }  else {
                    log.error("B\u0141\u0104D - tabela nr" + String.valueOf(i+1) + " w szablonie " + sInputFilePathOldDocx + " nie zawiera wierszy.");
                }
                }   
            else{
                log.debug("Tabla o indeksie: " + String.valueOf(i) + " nie ma byc uzupelniana"); 
            }
            }
            log.debug("MarshalToString.");
            // Substitution works on the whole main document as one XML string, including the
            // header placeholders and generated rows produced above.
            String xml = XmlUtils.marshaltoString(wmlDocumentEl, true);
            log.debug("MarshalToString powiodlo sie.");
            log.debug("Uzupe\u0142nianie zmiennych w szablonie.");
            //uzupelnienie zmiennych z listy:
            String tmp = replaceVariablesInTemplate(xml, mMappings, sVariablesMarker);
            log.debug("Uzupelnianie zmiennych w szablonie powiodlo sie.");
            log.debug("UnmarshalString");
            Object obj = XmlUtils.unmarshalString(tmp);
            log.debug("UnmarshalString powiodlo sie.");
            log.debug("Ustawianie elementu JAXB na uzupelniony wartosciami.");
            // The unmarshalled object replaces the main document content; wmlDocumentEl and the
            // Tbl objects collected above are no longer the package's content after this.
            documentPart.setJaxbElement((org.docx4j.wml.Document) obj);
            log.debug("Ustawianie elementu JAXB powiodlo sie.");
            log.debug("Zapis to pliku docx.");
          
            //zapis zmodyfikowanej zawartości dokumentu
            SaveToZipFile saver = new SaveToZipFile(wordMLPackage);
            // In .docx mode the result is written straight to the path passed as
            // sOutputFilePathPdf.
            if (!pdf) {
                saver.save(sOutputFilePathPdf);
                return new File(sOutputFilePathPdf);
            } else {
                // In PDF mode an intermediate .docx is saved next to the template. Its name
                // replaces every '.docx' in the template path with '_', the current milliseconds
                // and a random number, followed by '.docx'.
                sOutputFilePathNewDocx = sInputFilePathOldDocx.replace(".docx", 
                        "_" + String.valueOf(System.currentTimeMillis()) + Math.abs(random.nextInt()) + ".docx");
                saver.save(sOutputFilePathNewDocx);

                log.debug("Zapis do pliku docx powiodl sie: " + sOutputFilePathNewDocx);
                File f = new File(sOutputFilePathNewDocx);
                log.debug(f.getAbsolutePath());
                // A missing intermediate file ends with null before any conversion is attempted.
                if(!f.exists()){
                    log.error("B\u0141\u0104D - nowy dokument si\u0119 nie utworzy\u0142, nie ma uzupelnionego szablonu .docx: " + sOutputFilePathNewDocx);
                    return null;
                }
                log.debug("Wygenerowanie pliku .pdf");
                // The conversion result may be null; the intermediate .docx is deleted either way,
                // and a failed delete is only logged.
                File tmpFile = doc2PdfWithoutOO(sOutputFilePathNewDocx, sOutputFilePathPdf);
                log.debug("Wygenerowanie pliku .pdf powiodlo sie: " + sOutputFilePathPdf);
                log.debug("Usuniecie uzupelnionego szablonu docx: " + sOutputFilePathNewDocx);
                if(!f.delete()){
                    log.error(" - problem z usuni\u0119ciem pliku.");
                }
                return tmpFile;
            }
        }
        // dla wszystkich wyjątków: zwróć null
        catch(Exception e){
            log.error(e.getMessage(), e);
            log.debug("B\u0141\u0104D - przy pobieraniu w\u0119z\u0142\u00f3w z tabelami (z pliku XML - XPath)");
            return null;
        }    
    }    
    
    
    //podstawia wartosci zmiennych z mapy w naglowkach i stopkach dokumentu
    public static void prepareHeaderFooter(WordprocessingMLPackage wordMLPackage, 
            Map<String, Object> mappings, String sVariablesMarker) {
        // Walks the main part's relationships and substitutes variables in every part linked with
        // the header or footer relationship type. Relationships of other types, such as images,
        // are ignored.
        RelationshipsPart rp = wordMLPackage.getMainDocumentPart().getRelationshipsPart();
        for (Relationship r : rp.getRelationships().getRelationship()) {
            if (r.getType().equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/header")) {
                // The cast relies on the relationship type: a header relationship resolves to a
                // HeaderPart, and a footer relationship to a FooterPart.
                HeaderPart hp = (HeaderPart) rp.getPart(r);
                replaceVariablesAndSave(hp, mappings, sVariablesMarker);
                log.debug("Header replaced correctly");
            } else if (r.getType().equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/footer")) {
                FooterPart fp = (FooterPart) rp.getPart(r);
                replaceVariablesAndSave(fp, mappings, sVariablesMarker);
                log.debug("Footer replaced correctly");
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    private static <E> void replaceVariablesAndSave(JaxbXmlPart<E> part, Map<String, Object> mappings, 
            String sVariablesMarker) {
        // A relationship that resolves to no part gives null, and nothing is substituted for it.
        if(part == null) {
            return;
        }
        // Round-trips the part through XML text: marshal, replace placeholders, unmarshal and set
        // the new root. The same string-level rules as for the main document therefore apply to
        // headers and footers.
        String xmlContent = org.docx4j.XmlUtils.marshaltoString(part.getJaxbElement(), true);
        String hfPart = replaceVariablesInTemplate(xmlContent, mappings, sVariablesMarker);
        try {
            Object partElement = org.docx4j.XmlUtils.unmarshalString(hfPart);
            part.setJaxbElement((E)partElement);
        } catch (JAXBException ex) {
            // The failure is rethrown unchecked; when called from prepareDocument it still lands
            // in that method's catch and gives a null result.
            throw new IllegalStateException("Setting header/footer failed.", ex);
        }
    }
    
    
    /**
     * Appends one row per value of column 1, reading column strings from mValues under keys
     * 't<table+1>c<col+1>'. The column count is mValues.size(), so the map must hold exactly the
     * keys t<n>c1 to t<n>c<size>. Example: with iTableNr 0, t1c1 = 'a;b' and t1c2 = 'x;y' append
     * the rows (a, x) and (b, y).
     */
    public static void createTableWithValues(MainDocumentPart mdp, 
                int iTableNr, Tbl table, Map<String, String> mValues, 
                List<Map<String, Object>> lParagraphProperties){
        log.trace("************************* createTableWithValues() ********************");
        log.debug("Tworzenie tabeli nr: " + String.valueOf(iTableNr));
        int iSize = mValues.size();
        log.debug("mValues.size() = " + String.valueOf(iSize));
        int iRowsNr = 0;
        
        ArrayList<String[]> alColumns = new ArrayList<String[]>();
        log.debug("Przygotowanie wartosci tabelarycznych.");
        for(int i = 0; i < iSize; i++){
            // The split limit of -1 keeps trailing empty fields, so 'a;;' gives three values, the
            // last two empty.
            alColumns.add(mValues.get("t" + String.valueOf(iTableNr+1) + "c" + 
                    String.valueOf(i+1)).split(";", -1));
        }
        log.debug("Przygotowanie wartosci tabelarycznych powiodlo sie.");
        log.debug(alColumns);
        // The row count comes from the first column. Every other column needs at least that many
        // values, otherwise the array access below throws and prepareDocument returns null.
        iRowsNr = alColumns.get(0).length;

        log.debug("Uzupe\u0142nianie warto\u015bci tabelarycznych.");
        for(int i = 0; i < iRowsNr; i++){
            Tr tr = Context.getWmlObjectFactory().createTr();
            
            // Rows are added after whatever rows the table already has.
            table.getEGContentRowContent().add(tr);
            for(int j = 0; j < iSize; j++){
                Tc tc = Context.getWmlObjectFactory().createTc();
                tr.getEGContentCellContent().add(tc);
                
                // try to set the width of the column
                TcPr tcPr = Context.getWmlObjectFactory().createTcPr(); 
                tc.setTcPr(tcPr);

                TblWidth cellWidth = Context.getWmlObjectFactory().createTblWidth();
                tcPr.setTcW(cellWidth);
                cellWidth.setType("dxa");
                //TODO: readed from children grids
                cellWidth.setW(BigInteger.valueOf(2));
                
                // The paragraph starts as one run with one text node; the try block rebuilds it as
                // separate runs wherever the value contains a newline.
                P p = mdp.createParagraphOfText(alColumns.get(j)[i]);
                try{

                    PPr pPr = null;
                    // Columns beyond the captured pattern paragraphs get no paragraph properties.
                    if(lParagraphProperties.size() > j){
                        pPr = (PPr) lParagraphProperties.get(j).get("pPr");
                       
                    }
                    p.setPPr(pPr);
                    //create line breaks (cell has more rows)
                    ObjectFactory factory = Context.getWmlObjectFactory();
                    R r = (R) p.getContent().get(0);
                    Text t = (Text) r.getContent().get(0);
                    log.debug(t.getValue());
                    String[] rows = t.getValue().split("\n");
                    int index = 0;
                    // The original single run is removed. Each line becomes its own run, and a
                    // break run goes between lines but not after the last, so 'a\nb' becomes
                    // run(a), run(br), run(b).
                    p.getContent().remove(r);
                    
                    for(String row : rows) {
                        R run = factory.createR();
                        Text text = factory.createText();
                        text.setValue(row);
                        run.getContent().add(text);
                        p.getContent().add(run);
                        if(pPr != null){
                            // Each run gets run properties built from the pattern paragraph's own
                            // rPr, so the pattern's text formatting carries over to every line.
                            RPr rPr = StyleUtil.
                                        apply(pPr.getRPr(), factory.createRPr());
                            run.setRPr(rPr);
                        }
                        if(index < rows.length-1){
                            R brRun = factory.createR();
                            brRun.getContent().add(factory.createBr());
                            p.getContent().add(brRun);
                        }
                        index++;
                     }

                }catch(Exception e){
                    // On any failure the paragraph falls back to plain text with no paragraph
                    // properties, and a newline then stays inside a single text node.
                    p = mdp.createParagraphOfText(alColumns.get(j)[i]);
                }

                
                
                tc.getEGBlockLevelElts().add(p);
            }
        }
        log.debug("Uzupe\u0142nienie warto\u015bci tabelarycznych powiod\u0142o si\u0119.");
    }    
    
    public static void createTableWithValues(MainDocumentPart mdp, Tbl table, 
            List<String> lValues, List<Map<String, Object>> lParagraphProperties){
        // Same as the five-argument form, but with no row properties, so generated rows get no
        // copied row formatting.
        createTableWithValues(mdp, table, lValues, lParagraphProperties, null);
    }
    
    
    public static void createTableWithValues(MainDocumentPart mdp, Tbl table, 
            List<String> lValues, List<Map<String, Object>> lParagraphProperties, TrPr rowProperties){
        // Appends rows up to the longest column's value count, each with one cell per entry of
        // lValues. Cell widths come from the matching grid column, and text is reflowed by
        // fitTextToColumn using the column's pattern font. Each newline becomes a line-break run.
        // lValues is modified in place.
        log.trace("************************* createTableWithValues() ********************");
        
        //Zamiana: @ - na "Xsuncode-atX"
        for(int i = 0; i < lValues.size(); i++){
            // Only the literal '@' is hidden, whatever marker the document uses, so values
            // containing '@' pass the later variable pass unchanged. replaceVariablesInTemplate
            // turns the token back into '@' as its last step.
            lValues.set(i, lValues.get(i).replaceAll("@", "Xsuncode-atX"));
        }
        
        int iSize = lValues.size();
        log.debug("mValues.size() = " + String.valueOf(iSize));
        int iRowsNr = 0;
        
        ArrayList<String[]> alColumns = new ArrayList<String[]>();
        log.debug("Splitowanie wartosci tabelarycznych.");
        for(int i = 0; i < iSize; i++){
            // Example: ['a;b;c', 'x;y'] gives three rows, and the third row's second cell is empty
            // because that column has only two values.
            alColumns.add(lValues.get(i).split(";", -1));
            int tmpLength = alColumns.get(i).length;
            
            if( tmpLength > iRowsNr)
                iRowsNr = tmpLength;
        }
        log.debug("Splitowanie wartosci tabelarycznych powiodlo sie.");
        log.debug(alColumns);
        ObjectFactory factory = null;
        log.debug("Uzupe\u0142nianie warto\u015bci tabelarycznych.");
        for(int i = 0; i < iRowsNr; i++){                       
            Tr tr = Context.getWmlObjectFactory().createTr();

            if(rowProperties != null){
                // Each row gets its own deep copy of the pattern row properties instead of sharing
                // one object.
                TrPr trPr = org.docx4j.XmlUtils.deepCopy(rowProperties, mdp.getJAXBContext());
                tr.setTrPr(trPr);
            }
            
            table.getEGContentRowContent().add(tr);
            for(int j = 0; j < iSize; j++){
                Tc tc = Context.getWmlObjectFactory().createTc();
                tr.getEGContentCellContent().add(tc);
                
                // try to set the width of the column
                TcPr tcPr = Context.getWmlObjectFactory().createTcPr(); 
		tc.setTcPr(tcPr);
		
		TblWidth cellWidth = Context.getWmlObjectFactory().createTblWidth();
                tcPr.setTcW(cellWidth);
                cellWidth.setType("dxa");
                
                // The table grid must have a gridCol for every value column; the width of column j
                // is used both for the cell width and for reflowing its text.
                TblGridCol tgc = table.getTblGrid().getGridCol().get(j);
                int colWidth = tgc.getW().intValue();
		cellWidth.setW(BigInteger.valueOf(colWidth));
                
                P p = null;
                // Columns with fewer values than the row count get an empty paragraph in the
                // remaining rows.
                if(i < alColumns.get(j).length){		
                    String txt = alColumns.get(j)[i];                

                    //proba wczytania czcionki
                    PPr ppr = null;
                    // These defaults apply when the pattern paragraph lacks a setting. A missing
                    // element anywhere in the pPr/rPr chain throws inside its own try and leaves
                    // that default in place. size is in points, as java.awt.Font expects.
                    String font = "Times New Roman";
                    boolean isBold = false;
                    boolean isItalic = false;
                    int size = 12;
                    if(j < lParagraphProperties.size()){
                        ppr = (PPr)lParagraphProperties.get(j).get("pPr");

                        try{                    
                                font = ppr.getRPr().getRFonts().getAscii();
                        }catch(Exception e){
                                log.debug("nie mozna wczytac czcionki");
                        }
                        try{
                                isBold = ppr.getRPr().getB().isVal();
                        }catch(Exception e){}
                        try{
                                isItalic = ppr.getRPr().getI().isVal();
                        }catch(Exception e){}
                        try{
                            log.debug(ppr.getRPr().getSz().getVal().doubleValue());
                                // w:sz is in half-points, so halving and rounding up gives points:
                                // sz 21 gives 11, and sz 24 gives 12.
                                size = (int)Math.ceil(ppr.getRPr().getSz().getVal().doubleValue() / 2);
                        }catch(Exception e){
                            log.error(e, e);
                        }

                        log.debug(colWidth);
                    }
                    // Example: a 2100-dxa grid column is reflowed against 2000 units with scale 23
                    // inside fitTextToColumn.
                    String newTxt = fitTextToColumn(txt, colWidth, font, size, isBold, isItalic);                

                    try{
                        p = mdp.createParagraphOfText(newTxt);
                        p.setPPr(ppr);
                        //create line breaks (cell has more rows)
                        factory = Context.getWmlObjectFactory();
                        R r = (R) p.getContent().get(0);
                        Text t = (Text) r.getContent().get(0);
                        log.debug(t.getValue());
                        String[] rows = t.getValue().split("\n");
                        int index = 0;
                        // Rebuilt the same way as in the map-based method: one run per line, with
                        // a break run between lines.
                        p.getContent().remove(r);

                        for(String row : rows) {
                            R run = factory.createR();
                            Text text = factory.createText();
                            text.setValue(row);
                            run.getContent().add(text);
                            p.getContent().add(run);
                            if(ppr != null){
                                RPr rPr = StyleUtil.
                                        apply(ppr.getRPr(), factory.createRPr());
                                run.setRPr(rPr);
                            }
                            if(index < rows.length-1){
                                R brRun = factory.createR();
                                brRun.getContent().add(factory.createBr());
                                p.getContent().add(brRun);
                            }
                            index++;
                        }

                    }catch(Exception e){
                        // The fallback paragraph keeps the reflowed text, newlines included, in
                        // one run; its paragraph properties are set just below.
                        p = mdp.createParagraphOfText(newTxt);
                    }
                }else{
                        p = mdp.createParagraphOfText("");
                }
                
                //Utworzony paragraf dodawany jest do komórki, z formatowaniem
                //kolumny, jeśli zostało określone.
                if(p != null){
                    // Paragraph properties are assigned again here so the fallback paragraph also
                    // gets its column's formatting. Every generated paragraph in a column receives
                    // that column's pattern PPr.
                    if(j < lParagraphProperties.size()){
                        p.setPPr((PPr)lParagraphProperties.get(j).get("pPr"));
                    }
                    tc.getContent().add(p);
                }
                else{
                    log.debug("B\u0141\u0104D - problem z utworzeniem komorki tesktowej.");
                }
            }
        }	
        log.debug("Uzupe\u0142nienie warto\u015bci tabelarycznych powiod\u0142o si\u0119.");
    }
    
    public static String replaceVariablesInTemplate(String sTemplate, Map<String, Object> mVariables, 
            String sVariablesMarker){
        // Substitutes placeholders of the form marker + key + marker in an XML string. Split
        // placeholders are first merged into continuous text. Each non-null value is then
        // formatted, XML-escaped and replaced literally, and keys with null values leave their
        // placeholders untouched. Keys are handled in map iteration order, so a value that
        // contains another placeholder is replaced only if that key comes later.
        log.trace("************************* replaceVariablesInTemplate() ********************");
        String newTemplate = sTemplate;
        
        /*scalanie wezlow tekstowych XML, na ktore zostaly podzielone zmienne*/
        log.debug("Scalanie wez\u0142\u00f3w tekstowych.");
        newTemplate = mergeVariablesTextNodes(newTemplate, sVariablesMarker);
        log.debug("Scalanie w\u0119z\u0142\u00f3w tesktowych powiod\u0142o si\u0119.");
        
        //Podstawianie zmiennych
        log.debug(mVariables);
        log.debug("Podstawianie zmiennych.");
        for(String s: mVariables.keySet()){
            Object value = mVariables.get(s);
            if(null != value){
                String tmp = parseValue(value);
                // '&' is escaped first so that the '&' of the entities added for '<' and '>' is
                // not escaped a second time.
                tmp = tmp.replace("&", "&amp;");
                tmp = tmp.replace("<", "&lt;");
                tmp = tmp.replace(">", "&gt;");
                if(tmp.contains("\r\n")){
                    // A CRLF closes the current w:t, inserts a w:br and opens a new w:t, which
                    // assumes the placeholder sits inside a w:t element; 'a\r\nb' becomes
                    // 'a</w:t><w:br/><w:t>b'. A lone LF is left as is.
                    tmp = tmp.replace("\r\n", "</w:t><w:br/><w:t>");
                    newTemplate = newTemplate.replace(sVariablesMarker + s + sVariablesMarker, tmp);
                }else{
                    newTemplate = newTemplate.replace(sVariablesMarker + s + sVariablesMarker, tmp);
                }
            }
        }
        log.debug("Podstawianie zmiennych powiodlo sie.");
        //Przywrocenie znakow @ w wartosciach tabel
        return newTemplate.replaceAll("Xsuncode-atX", "@");
    }
    
    private static String parseValue(Object value){
        // Dates get the fixed 'yyyy-MM-dd HH:mm:ss' pattern in the JVM's default time zone; any
        // other value uses toString.
        if(value instanceof Date){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(value);
        }
        return value.toString();
    }
    
    /*
     * Merge component text nodes into one with sVariablesMarker (marker) */
    public static String mergeVariablesTextNodes(String sTemplate, String sVariablesMarker){
        // A placeholder split across runs has tags between its two markers. This removes every tag
        // between a pair of markers in the same paragraph, leaving continuous placeholder text.
        // Example: '@na</w:t></w:r><w:r><w:t>me@' becomes '@name@'. Text outside marker pairs is
        // not touched.
        log.trace("************************* mergeVariablesTextNodes(String template, String variablesMarker) ********************");
        StringBuffer mergedString = new StringBuffer(sTemplate);
        int lastIndexOfMarker = 0;
        
        log.debug("Wyszukiwanie i scalanie wezlow, kt\u00f3re zosta\u0142y podzielone.");
        while(mergedString.indexOf(sVariablesMarker, lastIndexOfMarker) > 0){
            //Szacowanie indexow markera obejmujcych zmienna
            int startIndex = mergedString.indexOf(sVariablesMarker, lastIndexOfMarker);
            // The next search starts just after this start marker, so when a pair is rejected
            // below, its would-be end marker becomes the next start candidate.
            lastIndexOfMarker = startIndex + 1;
            int endIndex = mergedString.indexOf(sVariablesMarker, lastIndexOfMarker);
            if(endIndex < 0){
                break;
            }
            //znacznik bez pary w akapicie (np. w adresie e-mail) nie zaczyna zmiennej
            if(mergedString.substring(startIndex, endIndex).contains("</w:p>")){
                continue;
            }
            
            //Wywalanie tagów
            StringBuffer tmp = new StringBuffer(mergedString.substring(startIndex, endIndex + 1));
            // tmp starts with the marker, so any '<' sits at an index above 0. Each pass deletes
            // '<', then the next '>', then the characters between them, which removes one whole
            // tag.
            while(tmp.indexOf("<") > 0){
                int newStartIndex = tmp.indexOf("<");
                tmp.deleteCharAt(newStartIndex);
                int newEndIndex = tmp.indexOf(">");
                tmp.deleteCharAt(newEndIndex);
                // After the loop the cleaned text replaces the original span, and the search
                // resumes one past the closing marker, so a closing marker is never reused as an
                // opening one.
                tmp.delete(newStartIndex, newEndIndex);
            }
            
            //adding the clean variable to buffer
            mergedString.replace(startIndex, endIndex + 1, tmp.toString());
            
            //setting new last Marker Index
            lastIndexOfMarker = mergedString.indexOf(sVariablesMarker, lastIndexOfMarker) + 1;
        }
        log.debug("Wyszukiwanie i scalanie wezlow, kt\u00f3re zosta\u0142y podzielone powiodlo sie.");
        return mergedString.toString();
    }

    /**
     * Metoda tworzy plik .pdf ze ścieżki docx (szablon w formacie .docx)
     * i zapisuje go do podanej ścieżki pliku.
     * @param sInputFilePathDocx ścieżka do szablonu
     * @param sOutputFilePathPdf ścieżka do pliku wyjściowego .pdf
     * @return Plik .pdf
     */
    public static File doc2PdfWithoutOO(String sInputFilePathDocx, String sOutputFilePathPdf){
        // Returns the output file when rendering succeeded and null otherwise. A load failure, an
        // output stream that cannot be opened, or any Throwable during rendering all end with
        // null, and a partly written PDF is deleted.
        File outputFilePdf = null;
        
        log.trace("************************* doc2PdfWithout(String sInputFilePathDocx, String sOutputFilePathPdf) ********************");
        try{
            log.debug("\u0141adowanie WMLPackage z pliku: " + sInputFilePathDocx);
            WordprocessingMLPackage wordMLPackage = WordprocessingMLPackage.load(
                                                new File(sInputFilePathDocx));
            if(wordMLPackage != null){
                log.debug("\u0141adowanie WMLPackage powiod\u0142o si\u0119.");
                
                log.debug("WMLPackage conversion");            
                //mapowanie czcionek aplikacji mapperem pod PDF        

                Mapper fontMapper = new BestMatchingMapper();
                
                try{
                    // A mapper failure is only logged, and conversion continues with the package's
                    // current font mapping.
                    wordMLPackage.setFontMapper(fontMapper);
                }catch(Exception e){
                    log.error(e.getMessage(), e);
                    log.debug("B\u0141\u0104D - problem z mapperem!");
                }
                log.debug("WMLPackage conversion powiod\u0142o si\u0119.");
                log.debug("Tworzenie pliku .fo");
                // The FO dump goes next to the input as '<input>.fo' and is deleted after
                // conversion, whether or not it succeeded.
                File tmp = new File(sInputFilePathDocx+".fo");
                log.debug("Tworzenie pliku .fo powiod\u0142o si\u0119.");
                log.debug("SetSaveFO pliku .fo");
                FOSettings foSettings = Docx4J.createFOSettings();
                foSettings.setFoDumpFile(tmp);
                foSettings.setWmlPackage(wordMLPackage);
 
                log.debug("SetSaveFO powiod\u0142o si\u0119.");
                outputFilePdf = new File(sOutputFilePathPdf);
                /*konwersja pdf na podstawie fo*/
                
                try {
                    log.debug("Stworzenie FileOutputStream dla pliku: " + sOutputFilePathPdf);
                    OutputStream os = new FileOutputStream(outputFilePdf);
 
                    try {
                        log.debug("Ustawienie FileOutputStream.");
                        // FLAG_EXPORT_PREFER_XSL selects docx4j's XSLT-based export path; the
                        // rendered document is written into os.
                        Docx4J.toFO(foSettings, os, Docx4J.FLAG_EXPORT_PREFER_XSL);
                        log.debug("Ustawienie FileOutputStream powiod\u0142o si\u0119.");
                    } 
                    catch (Throwable e) {
                        log.error(e.getMessage(), e);
                        log.debug("B\u0141\u0104D - brak pliku, problem z utworzeniem pliku .pdf");
                        outputFilePdf = null;
                    }
                    try {
                        // The stream is closed before the file is either deleted or reopened by
                        // PDFBox below.
                        os.close();
                    } catch (IOException e) {
                        log.error(e.getMessage(), e);
                    }
                    if(outputFilePdf == null){
                        new File(sOutputFilePathPdf).delete();
                    }else{
                        // Trailing blank pages are removed in place; any error there is only
                        // logged, and the PDF is kept as rendered.
                        removeBlankPages(sOutputFilePathPdf);
                    }
                    log.debug("Zapisano do " + sOutputFilePathPdf);
                } 
                catch (FileNotFoundException e) {
                    log.error(e.getMessage(), e);                    
                    log.debug("B\u0141\u0104D - brak pliku, problem z utworzeniem pliku .pdf");
                    outputFilePdf = null;
                }    

                if(!tmp.delete()){
                    log.debug("B\u0141\u0104D - problem z usuni\u0119ciem pliku .fo");
                }
            }
            else{
                log.error("B\u0141\u0104D - przy tworzeniu PdfConversion");
            }
        }
        catch (Docx4JException e) {
            log.error(e.getMessage(), e);
            log.debug("B\u0141\u0104D - przy tworzeniu wordMLPackage z pliku .docx");
        }
        
        return outputFilePdf;
    }
    
    /**
     * Removes blank pages from the end of the PDF and saves it back to the same path. Scanning
     * from the back stops at the first page with any non-whitespace text, so blank pages earlier
     * on stay. Example: in five pages where 4 and 5 have no text, pages 5 and 4 go and page 3 ends
     * the scan. A page with images but no extractable text counts as blank.
     */
    private static void removeBlankPages(String sFilePathPdf){
        File input = new File(sFilePathPdf); // The original PDF
        PDDocument doc = null;
        
        try {
        doc = PDDocument.load(input);
        List list = doc.getDocumentCatalog().getAllPages();
            // Find the first page with some text in it by working backwards
            for (int i = list.size(); i > 0; i --) {
                PDFTextStripper reader = new PDFTextStripper();
                // PDFTextStripper pages are 1-based while the page list is 0-based, so page i is
                // removed through list.get(i-1).
                reader.setStartPage(i);
                reader.setEndPage(i);
                String pageText = reader.getText(doc);
                
                //in case only normal invisible characters :
                pageText = pageText.replaceAll("\\s+","");
                if(pageText.length() != 0)
                    break;
                else
                    doc.removePage((PDPage)list.get(i-1));
            }
            // The document is saved even when no page was removed.
            doc.save(sFilePathPdf); // save modified document
            log.debug("Deleting blank pages completed");
        } catch (IOException e) {
            log.debug("ERROR - problem while deleting blank pages from a PDF file");
        }catch (COSVisitorException e) {
            log.debug("ERROR - problem while deleting blank pages from a PDF file");
        } finally {
            try {
                // Closing in finally releases the PDFBox document on both success and failure.
                if(doc != null) doc.close();
            } catch (IOException e) {
                log.debug("ERROR - problem while closing a PDF file");
            }
        }
    }
    
    /**
     * Tworzy plik .pdf z szablonu .docx i dodaje go do archiwum.
     * 
     * Nastepujace argumenty mozna przekazac w mapie optionalParameters:
     * 
     * -> "String"              - documentNewVersion
     * -> "String"              - documentDescription
     * -> "String[]"            - documentIndices
     * -> "String"              - variablesMarker (wymagany)
     * -> "String"              - processId
     * -> "List<Boolean>"       - whichTables
     * -> "List<Boolean>"       - whichHeaders
     * 
     * @return id dokumentu w archiwum lub -1
     */
    public static Long createPdfAndSaveInArchive(String sInputFilePathOldDocx, String sOutputDocClassName, 
                HashMap<String, String> hmMappings, List<Map<String, String>> lTables, Map<String, Object> mOptionalParameters){
        // PDF variant of createDocAndSaveInArchive.
        return createDocAndSaveInArchive(sInputFilePathOldDocx, sOutputDocClassName,
                hmMappings, lTables, mOptionalParameters, true);
    }

    public static Long createDocAndSaveInArchive(String sInputFilePathOldDocx, String sOutputDocClassName, 
                HashMap<String, String> hmMappings, List<Map<String, String>> lTables, Map<String, Object> mOptionalParameters, boolean pdf){
        // Returns the archive id, or -1 when the marker is missing or empty, generation fails or
        // anything throws. A negative id from the archive call is also passed back. The generated
        // file is deleted after the archive call whatever the id, and also on failure.
        log.trace("************************* Long createDocAndSaveInArchive() ********************");
        String sVariablesMarker;
        
        Calendar c = Calendar.getInstance();
        Long archivePdfFileId = new Long(-1);
        File f = null;
        try{
            sVariablesMarker = "";
            log.debug("Pobieranie znacznika zmiennych - variablesMarker");
            
            //Pobieranie variablesMarker
            if(mOptionalParameters.containsKey("variablesMarker")){
                log.debug("Znacznik zmiennych znajduje si\u0119 w mapie.");
                // toString accepts a marker of any type by its string form; a null value throws
                // here and is caught below, giving -1.
                sVariablesMarker = mOptionalParameters.get("variablesMarker").toString();
                if(!Tools.isNullOrEmpty(sVariablesMarker)){
                    log.debug("Pobieranie variablesMarker powiod\u0142o si\u0119.");
                    //Ustawianie nazwy pliku wyjściowego
                    log.debug("Ustawianie nazwy pliku wyj\u015bciowego");
                    // Example: '/t/form.docx' becomes '/t/form_' followed by the milliseconds and
                    // a random number, then '.pdf' or '.docx'. Every '.docx' in the path is
                    // replaced, and a path without '.docx' only gets the extension appended.
                    String sOutputFilePath = 
                        sInputFilePathOldDocx.replace(".docx", 
                        "_" + String.valueOf(c.getTimeInMillis()) + Math.abs(random.nextInt()));
                    if (pdf) {
                        sOutputFilePath += ".pdf";
                    } else {
                        sOutputFilePath += ".docx";
                    }
                    // An empty process id makes prepareDocument fill tables from lTables instead
                    // of from header placeholders.
                    String sProcessId = "";
                    
                    //Pobieranie id procesu    
                    if(mOptionalParameters.containsKey("processId")){
                        sProcessId = (String)mOptionalParameters.get("processId");
                        log.debug("ProcessId znajduje si\u0119 w mapie mOptionalParameters.");
                        log.debug(sProcessId);
                    }
                    
                    List<Boolean> lWhichTables = null;
                    //Pobieranie listy lWhichTables-boolean
                    if(mOptionalParameters.containsKey("whichTables")){
                        // The cast only checks that the value is a List; its elements are checked
                        // when prepareDocument reads them, and a failure there also ends with -1.
                        lWhichTables = (List<Boolean>)mOptionalParameters.get("whichTables");
                        log.debug("lWhichTables znajduje si\u0119 w mapie mOptionalParameters.");
                        log.debug(lWhichTables);
                    }
                    
                    List<Boolean> lWhichHeaders = null;
                    //Pobieranie listy lWhichHeaders-boolean
                    if(mOptionalParameters.containsKey("whichHeaders")){
                        lWhichHeaders = (List<Boolean>) mOptionalParameters.get("whichHeaders");
                        log.debug("lWhichHeaders znajduje si\u0119 w mapie mOptionalParameters.");
                        log.debug(lWhichHeaders);
                    }
                    
                    // prepareDocument writes into the mappings while filling tables, so working on
                    // a copy keeps the caller's hmMappings unchanged.
                    Map<String, Object> mMappingsTmp = new HashMap<String, Object>();
                    mMappingsTmp.putAll(hmMappings);
                    
                    
                    //Generowanie dokumntu
                    log.debug(mMappingsTmp);
                    log.debug("Generowanie dokumentu z szablonu .docx");
                    f = prepareDocument(sInputFilePathOldDocx, sOutputFilePath, mMappingsTmp, lTables, 
                            sVariablesMarker, sProcessId, lWhichTables, lWhichHeaders, pdf);
                    log.debug("Generowanie dokumentu z szablonu .docx powiod\u0142o si\u0119.");
                    
                    File pdfFile = f;

                    // A missing or empty file counts as a failed generation.
                    if(f != null && f.length() > 0){
                        log.debug("Dokumentu wygenerowa\u0142 si\u0119.");
                        // Passed to the archive as the string 'FALSE' unless the caller supplies
                        // documentNewVersion.
                        String documentNewVersion = "FALSE";
                        if(mOptionalParameters.containsKey("documentNewVersion")){
                            documentNewVersion = mOptionalParameters.get("documentNewVersion").toString();
                            log.debug("documentNewVersion znajduje si\u0119 w mapie mOptionalParameters.");
                            log.debug(documentNewVersion);
                        }
                        //opis dokumentu - domyslnie nazwa klasy dokumentow
                        String documentDescription = sOutputDocClassName;
                        if(mOptionalParameters.containsKey("documentDescription")){
                            documentDescription = mOptionalParameters.get("documentDescription").toString();
                            log.debug("documentDescription znajduje si\u0119 w mapie mOptionalParameters.");
                            log.debug(documentDescription);
                        }
                        /*-------- Dalej: dodawanie pdfa do archiwum ---------*/
                        String[] asIndices = new String[0];
                        if(mOptionalParameters.containsKey("documentIndices")){
                            // The value must be a String[]; any other type throws
                            // ClassCastException, and the method returns -1.
                            asIndices = (String[])mOptionalParameters.get("documentIndices");
                            log.debug("documentIndices znajduje si\u0119 w mapie mOptionalParameters.");
                            log.debug(asIndices);
                    }

                    //podlaczenie dokumentu do archiwum
                    log.debug("Pod\u0142\u0105czanie dokumentu do archiwum.");
                    // The file is stored under the document class name with the indices,
                    // description and version flag collected above.
                    archivePdfFileId = new Long(ArchiveServices.AddFileToArchive(
                            sOutputDocClassName, asIndices, 
                            pdfFile, documentDescription,
                            documentNewVersion, "admin"));
                    if(archivePdfFileId >= 0){
                        log.debug("Pod\u0142\u0105czenie dokumentu powiod\u0142o si\u0119. Id = " + String.valueOf(archivePdfFileId));
                    }
                    else{
                        log.error("Problem z pod\u0142\u0105czeniem dokumentu do archiwum (id < 0)");
                    }
                    // The local file is removed whether or not archiving returned a valid id.
                    if (!f.delete()) {
                        log.error("B\u0141\u0104D - Problem z usuni\u0119ciem pliku - mo\u017ce jest otwarty");
                    }
                    
                }else{
                    log.error("B\u0141\u0104D - Nie utworzy\u0142 si\u0119 plik .pdf");
                    if (f != null) {
                        f.delete();
                    }
                }
            }else{
                log.error("B\u0141\u0104D - variablesMarker jest null lub jest pusty");
            }
        }else{
            log.error("B\u0141\u0104D - mapa optionalParameters nie posiada koniecznego klucza: variablesMarker");
        }
    }catch(Exception e){
        // deleteQuietly accepts null and does not throw, so this cleanup cannot replace the
        // original exception.
        FileUtils.deleteQuietly(f);
        archivePdfFileId = new Long(-1);
        log.error(e.getMessage(), e);
        }
        
        return archivePdfFileId;
    }
    
    /**
     * Tworzy plik .pdf z szablonu .docx, uzupełniając go wartościami
     * z mapy kontekstowej procesu, i dodaje go do archiwum.
     * 
     * Nastepujace argumenty mozna przekazac w mapie optionalParameters:
     * 
     * -> "String"              - documentNewVersion
     * -> "String"              - documentDescription
     * -> "String[]"            - documentIndices
     * -> "String"              - variablesMarker (wymagany)
     * -> "List<Boolean>"       - whichTables
     * -> "List<Boolean>"       - whichHeaders
     * 
     * @return id dokumentu w archiwum lub -1
     */    
    public static Long createPdfAndSaveInArchive(String sInputFilePathOldDocx, String sOutputDocClassName, 
            String sProcessId, Map<String, Object> mOptionalParameters){
        // Builds the mappings from the process context map, fetched inside a Shark transaction,
        // and delegates with null lTables. A process id makes prepareDocument read table values
        // from header placeholders instead. The id is also written into the caller's
        // mOptionalParameters map.
        HashMap<String, String> hmMappings = new HashMap<String,String>();
        Long lDocId = new Long(-1); //tworzenie plku pdf nie powiodlo sie
        try{
            if(!Tools.isNullOrEmpty(sProcessId)){
                log.debug("Dodawanie sProcessId do mapy mOptionalParameters. sProcessId = " + sProcessId);
                mOptionalParameters.put("processId", sProcessId);
                log.debug("Pobieranie mapy kontekstowej procesu - GetProcessContextMap.");
                Map<String, Object> mContextMap = 
                        new SharkTransactionTemplate().execute(new SharkTransactionCallback<Map<String, Object>>() {
                   @Override
                   public Map<String, Object> doInSharkTransaction(SharkTransaction transaction,
                   TransactionStatus status) throws Exception {
                       return SharkClientFunctions.getProcessContextMap(transaction, sProcessId);
                   }
               });
               
               // A null or empty context map ends with -1 without opening the template.
               if(mContextMap != null && mContextMap.size() > 0){
                    for(String key : mContextMap.keySet()){
                        // String.valueOf turns a null value into the text 'null' and dates into
                        // their toString form, so parseValue's date pattern never applies on this
                        // path.
                        hmMappings.put(key, String.valueOf(mContextMap.get(key)));
                    }
                    lDocId = createPdfAndSaveInArchive(sInputFilePathOldDocx, sOutputDocClassName, hmMappings, (List)null, mOptionalParameters);      
               } else{
                    log.error("B\u0141AD - problem z pobieraniem mapy konekstowej procesu - mapa jest r\u00f3wna null lub nie zawiera element\u00f3w.");
               }
            } else{
                log.error("B\u0141\u0104D - sProcessId jest r\u00f3wne null lub puste.");
            }
        } catch (Exception e){
            lDocId = new Long(-1);
            log.error(e.getMessage(), e);
        }
        return lDocId;
    }

    /**
     * Tworzy plik .pdf z szablonu .docx, uzupełniając go wartościami
     * z podanej mapy, i dodaje go do archiwum.
     * 
     * Nastepujace argumenty mozna przekazac w mapie optionalParameters:
     * 
     * -> "String"              - documentNewVersion
     * -> "String"              - documentDescription
     * -> "String[]"            - documentIndices
     * -> "String"              - variablesMarker (wymagany)
     * -> "List<Boolean>"       - whichTables
     * -> "List<Boolean>"       - whichHeaders
     * 
     * @return id dokumentu w archiwum lub -1
     */    
    public static Long createPdfAndSaveInArchive(String sInputFilePathOldDocx, String sOutputDocClassName, 
            Map<String, Object> mMappings, String sProcessId, Map<String, Object> mOptionalParameters){

        // Works like the process-context overload but with caller-given mappings. The process id
        // is still required; it is used only to choose header-based table filling and to find the
        // process definition.
        HashMap<String, String> hmMappings = new HashMap<String,String>();
        Long lDocId = new Long(-1); //tworzenie plku pdf nie powiodlo sie
        try{
            if(!Tools.isNullOrEmpty(sProcessId)){
                log.debug("Dodawanie sProcessId do mapy mOptionalParameters. sProcessId = " + sProcessId);
                mOptionalParameters.put("processId", sProcessId);
                for(String key : mMappings.keySet()){
                    // Values are stringified here too, so a null value becomes the text 'null' in
                    // the document.
                    hmMappings.put(key, String.valueOf(mMappings.get(key)));
                }
                lDocId = createPdfAndSaveInArchive(sInputFilePathOldDocx, sOutputDocClassName, hmMappings, (List)null, mOptionalParameters);               
            } else{
                log.error("B\u0141\u0104D - sProcessId jest r\u00f3wne null lub puste.");
            }
        } catch (Exception e){
            lDocId = new Long(-1);
            log.error(e.getMessage(), e);
           
        }
        return lDocId;
    }

}
