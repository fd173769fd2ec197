/*
 * Declares one import strategy for groups, users, organisational units and positions, each given
 * as plain strings, plus a clean step and separate association calls.
 */
package com.valdador.cuf.plannedtask.administration.structure.helper;

public interface ImportStructureMode {

    void importGroup(String name, String description);

    void importUser(String userName, String firstName, String lastName, String password, String email, String number, String groups, String positions);

    void importOrgUnit(String name, String symbol, String higherOrgUnit, String directorPosition);

    void importPosition(String name, String symbol, String higherPosition, String orgUnit, String roles);

    void clean();

    /**
     * Repeats the unit fields except the name, so the unit is identified by its symbol alone.
     */
    void importOrgUnitAssotiations(String symbol, String higherOrgUnit, String directorPosition);

    void importPositionsAssotiations(String symbol, String higherPosition);
}
