/*
 * Runs a scheduled import of an organisational structure from an Excel workbook stored on the
 * server. It builds one sheet definition for each structure kind from the user, group, position
 * and org-unit mappings. It then reads the workbook through ExcelReader and wraps the resulting
 * sheets in StructureData. That data goes first to the Spring-managed StructureValidator with the
 * raw mode text, then to StructureImporter with a mode bean chosen from the same text, in the
 * order read, validate, resolve mode, import.
 */
package com.valdador.cuf.plannedtask.administration.structure;

import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.TaskParam;
import com.valdador.cuf.io.office.ExcelReader;
import com.valdador.cuf.io.office.model.ImportSheetDefinition;
import com.valdador.cuf.io.office.model.SheetDefinition;
import com.valdador.cuf.io.office.model.reader.StringValueReader;
import com.valdador.cuf.io.office.model.reader.ValueReader;
import com.valdador.cuf.plannedtask.administration.structure.helper.ImportStructureMode;
import com.valdador.cuf.plannedtask.administration.structure.helper.StructureData;
import com.valdador.cuf.plannedtask.administration.structure.helper.StructureImporter;
import com.valdador.cuf.plannedtask.administration.structure.helper.StructureMappings;
import com.valdador.cuf.plannedtask.administration.structure.helper.StructureValidator;
import com.valdador.cuf.plannedtask.administration.structure.helper.internal.GroupMappings;
import com.valdador.cuf.plannedtask.administration.structure.helper.internal.OrgUnitMappings;
import com.valdador.cuf.plannedtask.administration.structure.helper.internal.PositionMappings;
import com.valdador.cuf.plannedtask.administration.structure.helper.internal.UserMappings;
import com.valdador.cuf.util.ContextLogger;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.util.logging.LoggerLevel;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportOrgStructure {
    private static final Logger taskLog = LoggerFactory.getLogger("ScheduledTask");

    /**
     * Accepted values of the read_mode parameter. resolveMode compares them ignoring case, while
     * the validator receives the raw text unchanged.
     */
    public static final String APPEND = "APPEND";
    public static final String STANDARD = "STANDARD";
    public static final String OVERRIDE = "OVERRIDE";

    @AdvancedTask(
            name = "importStructure",
            description = "importStructure",
            cancelable = false,
            translator = AdvancedTask.Translator.I18N)
    public void importStructure(
            @TaskParam(name = "path_to_excel_file",
                    description = "path_to_excel_file") String path,
            @TaskParam(name = "read_mode",
                    description = "read_mode_desc") String mode) throws Exception {
        // Routes context logging to the task log at INFO for the whole run; the finally block
        // clears it even when reading, validation or import throws.
        ContextLogger.set(taskLog, LoggerLevel.INFO);
        try {
            ExcelReader er = new ExcelReader();
            List<ImportSheetDefinition> defs = buildDefs();
            File file = new File(path);
            // A missing or unreadable file only logs an error and returns normally, so the task
            // ends without an exception and nothing is imported.
            if (!file.exists() || !file.canRead()) {
                taskLog.error("Brak pliku lub praw do odczytu. Proszę sprawdzić czy podany plik istnieje na serwerze, gdzie zainstalowany jest system lub prawa dostępu do pliku: " + path);
                return;
            }
            List<SheetDefinition> struct;
            // The stream is closed as soon as the workbook has been read, before validation and
            // import start.
            try (FileInputStream in = new FileInputStream(path)) {
                struct = er.read(defs, in);
            }
            StructureData sd = new StructureData(struct);
            StructureValidator validator = SpringContext.getBean(StructureValidator.class);
            // Validation runs before the mode is resolved, so an unsupported mode string reaches
            // resolveMode only if the validator lets it through.
            validator.validateStructure(sd, mode);
            StructureImporter importer = new StructureImporter();
            importer.importStructure(sd, resolveMode(mode));
        } finally {
            ContextLogger.clear();
        }
    }

    private ImportSheetDefinition getSheetDefinitonForStructure(String name, StructureMappings structureMappings) {
        // Columns come from the reverse column mappings, and each of their keys gets its own
        // StringValueReader, so every mapped cell of the sheet is read as text.
        ImportSheetDefinition sheet = new ImportSheetDefinition(name, structureMappings.getReverseColumnMappings());
        Map<String, ValueReader> valueReaders = new HashMap<>();
        for (String key : structureMappings.getReverseColumnMappings().keySet()) {
            valueReaders.put(key, new StringValueReader());
        }
        sheet.setValueReaders(valueReaders);
        return sheet;
    }

    private List<ImportSheetDefinition> buildDefs() {
        List<ImportSheetDefinition> defs = new ArrayList<>();
        // One definition per structure kind, added in the order users, groups, positions,
        // organisational units; that list order is what the reader receives.
        defs.add(getSheetDefinitonForStructure("Użytkownicy", UserMappings.getInstance()));
        defs.add(getSheetDefinitonForStructure("Grupy", GroupMappings.getInstance()));
        defs.add(getSheetDefinitonForStructure("Stanowiska", PositionMappings.getInstance()));
        defs.add(getSheetDefinitonForStructure("Jednostki organizacyjne", OrgUnitMappings.getInstance()));
        return defs;
    }

    /**
     * Matching ignores case, so "append" or "Append" both select the append-mode bean. Any other
     * value throws IllegalArgumentException, and a null mode fails on the first comparison with a
     * NullPointerException.
     */
    private ImportStructureMode resolveMode(String mode) {
        if (mode.equalsIgnoreCase(APPEND)) {
            return SpringContext.getBean("importOrgStructureAppendMode");
        } else if (mode.equalsIgnoreCase(STANDARD)) {
            return SpringContext.getBean("importOrgStructureStandardMode");
        } else if (mode.equalsIgnoreCase(OVERRIDE)) {
            return SpringContext.getBean("importOrgStructureOverrideMode");
        }
        throw new IllegalArgumentException("Nie obsługiwany tryb importu: " + mode);
    }
}
