/*
 * Imports a structure in three steps. Raw rows are converted to string maps through
 * StructureAdapter, then checked by StructureValidator. The chosen mode then builds users from the
 * rows sorted by userName and finally removes unused elements. The mode is held in a field of this
 * Spring bean, and readStructure reads it from there.
 */
package com.valdador.cuf.plannedtask.administration.helper;

import com.valdador.cuf.util.ContextLogger;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.exception.GroupAlreadyExistException;
import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;
import com.valdador.pwfl.administration.user.exception.UserAlreadyExistException;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.util.SpringContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class StructureImporter {

    private static final Logger log = ContextLogger.getLogger(StructureImporter.class);
    private ImportStructureMode mode;

    public void setMode(ImportStructureMode mode) {
        this.mode = mode;
    }

    public void importStructure(List<Map<String, Object>> rawData,
            StructureMappings mappings,
            ImportStructureMode mode) throws UserNotFoundException,
            GroupNotFoundException,
            UserAlreadyExistException,
            GroupAlreadyExistException {
        List<Map<String, String>> converted = convertData(rawData, mappings);
        validate(converted);
        // The mode must be stored before readStructure runs; calling readStructure with no mode
        // set fails with NullPointerException.
        this.mode = mode;
        readStructure(converted);
    }

    public void validate(List<Map<String, String>> converted) {
        StructureValidator validator = SpringContext.getBean(StructureValidator.class);
        validator.validateStructure(converted);
    }

    public List<Map<String, String>> convertData(List<Map<String, Object>> rawData,
            StructureMappings mappings) {
        StructureAdapter sa = SpringContext.getBean(StructureAdapter.class);
        List<Map<String, String>> converted = sa.convertImportingStructure(rawData, mappings);
        // This throws IllegalArgumentException if the adapter added or dropped rows, which stops
        // the import before validation.
        Assert.isTrue(rawData.size() == converted.size(), "Przekonwertowane dane mają inny rozmiar");
        log.debug("Konwersja struktury zakończona powodzeniem");
        return converted;
    }

    public void readStructure(List<Map<String, String>> structure) throws UserNotFoundException,
            GroupNotFoundException,
            UserAlreadyExistException,
            GroupAlreadyExistException {

        // Sorting in place puts all rows of one user next to each other. The skip below depends on
        // that grouping, and the caller's list is reordered.
        Collections.sort(structure, userNameComparator);
        for (int i = 0; i < structure.size(); i++) {
            Map<String, String> row = structure.get(i);
            User user = mode.buildUser(row, i, structure);
            log.trace("Read row: {}", row);
            // a user has one row per position; skip the rows already consumed
            if (user != null && user.getPositions().size() > 0) {
                // If a user built at index 4 has 3 positions, i becomes 6 and the loop moves to 7,
                // skipping the two rows already used. A null user or one with no positions
                // advances by one row.
                i += user.getPositions().size() - 1;
            }
        }
        // This runs only after every row has been processed, so the mode sees the complete
        // imported structure.
        mode.removeUnusedElements();
    }

    Comparator<Map<String, String>> userNameComparator = new Comparator<Map<String, String>>() {
        @Override
        public int compare(Map<String, String> m1, Map<String, String> m2) {
            // The order is case-sensitive and lexical, and a row without a userName throws
            // NullPointerException.
            return m1.get("userName").compareTo(m2.get("userName"));
        }
    };
}
