-- Schema of the stand-in host (stubs/, not part of CUF): the host's state, created at start when missing.
-- Users, document classes, templates and process definitions are added to these tables with SQL.
CREATE SEQUENCE IF NOT EXISTS host_oid_seq START 1000;

-- Users of the platform (Shark's usertable; passwd is the stand-in's plain password)
CREATE TABLE IF NOT EXISTS usertable (
    oid numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    userid text NOT NULL UNIQUE,
    firstname text,
    lastname text,
    email text,
    passwd text
);
INSERT INTO usertable (userid, firstname, lastname, passwd) VALUES ('admin', 'Administrator', 'Systemu', 'admin')
    ON CONFLICT (userid) DO NOTHING;

-- Process definitions (packageid: the XPDL package), their data fields (type: STRING, INTEGER, FLOAT, DATETIME, BOOLEAN)
CREATE TABLE IF NOT EXISTS processdefinitions (
    oid numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    processdefinitionid text NOT NULL UNIQUE,
    name text,
    packageid text NOT NULL
);
CREATE TABLE IF NOT EXISTS xpdl_datafields (
    processdefinitionid text NOT NULL REFERENCES processdefinitions (processdefinitionid) ON DELETE CASCADE,
    id text NOT NULL,
    name text,
    type text NOT NULL DEFAULT 'STRING',
    PRIMARY KEY (processdefinitionid, id)
);

-- Process instances (state: the numeric Shark state, open below 1000006; started: epoch ms)
CREATE TABLE IF NOT EXISTS processes (
    oid numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    id text NOT NULL UNIQUE,
    processdefinition numeric NOT NULL REFERENCES processdefinitions (oid) ON DELETE CASCADE,
    state numeric NOT NULL DEFAULT 1000001,
    name text,
    started numeric
);
