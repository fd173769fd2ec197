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
    passwd text,
    number text,
    active boolean NOT NULL DEFAULT true
);
INSERT INTO usertable (userid, firstname, lastname, passwd) VALUES ('admin', 'Administrator', 'Systemu', 'admin')
    ON CONFLICT (userid) DO NOTHING;
-- Groups (groupid: the group's name) and their members (oids of usertable and grouptable)
CREATE TABLE IF NOT EXISTS grouptable (
    oid numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    groupid text NOT NULL UNIQUE,
    description text
);
CREATE TABLE IF NOT EXISTS usergrouptable (
    userid numeric NOT NULL REFERENCES usertable (oid) ON DELETE CASCADE,
    groupid numeric NOT NULL REFERENCES grouptable (oid) ON DELETE CASCADE,
    PRIMARY KEY (userid, groupid)
);
INSERT INTO grouptable (groupid, description) VALUES ('SharkGroup', 'Grupa systemowa') ON CONFLICT (groupid) DO NOTHING;
INSERT INTO usergrouptable SELECT u.oid, g.oid FROM usertable u, grouptable g
    WHERE u.userid = 'admin' AND g.groupid = 'SharkGroup' ON CONFLICT DO NOTHING;

-- Organisation structure: units (tree by higherorganizationalunitid, the id as text), positions (in a unit,
-- under a higher position, held by one user: userid = usertable.oid and a row of pm_userposition), roles
CREATE TABLE IF NOT EXISTS pm_organizationalunits (
    id numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    organizationalunitname text,
    organizationalunitsymbol text NOT NULL UNIQUE,
    higherorganizationalunitid text,
    directorpositionid text
);
CREATE TABLE IF NOT EXISTS pm_positions (
    id numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    name text,
    symbol text NOT NULL UNIQUE,
    organizationalunitid text,
    higherpositionid text,
    userid numeric REFERENCES usertable (oid) ON DELETE SET NULL
);
CREATE TABLE IF NOT EXISTS pm_userposition (
    userid text NOT NULL,
    positionid text NOT NULL,
    PRIMARY KEY (userid, positionid)
);
CREATE TABLE IF NOT EXISTS pm_roles (
    id numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    roleid text NOT NULL UNIQUE,
    name text
);
CREATE TABLE IF NOT EXISTS pm_position_role (
    positionid numeric NOT NULL REFERENCES pm_positions (id) ON DELETE CASCADE,
    roleid numeric NOT NULL REFERENCES pm_roles (id) ON DELETE CASCADE,
    PRIMARY KEY (positionid, roleid)
);

-- Process definitions (packageid: the XPDL package); their data fields (type: STRING, INTEGER, FLOAT, DATETIME,
-- BOOLEAN; initialvalue: set when a process is created); their activities and the activities' extended attributes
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
    initialvalue text,
    PRIMARY KEY (processdefinitionid, id)
);
CREATE TABLE IF NOT EXISTS xpdl_activities (
    processdefinitionid text NOT NULL REFERENCES processdefinitions (processdefinitionid) ON DELETE CASCADE,
    id text NOT NULL,
    name text,
    PRIMARY KEY (processdefinitionid, id)
);
CREATE TABLE IF NOT EXISTS xpdl_extendedattributes (
    processdefinitionid text NOT NULL,
    activitydefinitionid text NOT NULL,
    name text NOT NULL,
    value text,
    FOREIGN KEY (processdefinitionid, activitydefinitionid) REFERENCES xpdl_activities ON DELETE CASCADE
);

-- The engine's states (numeric codes of processes.state and activities.state; open ones below 1000006):
-- 1000001 open.running, 1000003 open.not_running.not_started, 1000005 open.not_running.suspended,
-- 1000007 closed.completed, 1000009 closed.terminated, 1000011 closed.aborted
-- Process instances (id: <oid>_<definition id>; started: epoch ms) and their variables (the engine's context,
-- values as text: dates as yyyy-MM-dd HH:mm:ss); pm_processdata: the platform's saved copy that searches read
CREATE TABLE IF NOT EXISTS processes (
    oid numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    id text NOT NULL UNIQUE,
    processdefinition numeric NOT NULL REFERENCES processdefinitions (oid) ON DELETE CASCADE,
    state numeric NOT NULL DEFAULT 1000003,
    name text,
    started numeric
);
CREATE TABLE IF NOT EXISTS processvariables (
    processid text NOT NULL REFERENCES processes (id) ON DELETE CASCADE,
    id text NOT NULL,
    value text,
    PRIMARY KEY (processid, id)
);
CREATE TABLE IF NOT EXISTS pm_processdata (
    processid text NOT NULL REFERENCES processes (id) ON DELETE CASCADE,
    id text NOT NULL,
    value text,
    PRIMARY KEY (processid, id)
);
-- Activity instances (process: processes.oid; activated, accepted: epoch ms; action: the accept action taken),
-- the context an activity kept when it was accepted, the deadlines of activities (activity: activities.oid;
-- timelimit: epoch ms) and the assignments of users (resourceid) to activities
CREATE TABLE IF NOT EXISTS activities (
    oid numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    id text NOT NULL UNIQUE,
    processid text NOT NULL REFERENCES processes (id) ON DELETE CASCADE,
    process numeric NOT NULL,
    activitydefinitionid text NOT NULL,
    name text,
    resourceid text,
    state numeric NOT NULL DEFAULT 1000003,
    performer text,
    activated numeric,
    accepted numeric,
    action text
);
CREATE TABLE IF NOT EXISTS activityvariables (
    activityid text NOT NULL REFERENCES activities (id) ON DELETE CASCADE,
    id text NOT NULL,
    value text,
    PRIMARY KEY (activityid, id)
);
CREATE TABLE IF NOT EXISTS deadlines (
    activity numeric NOT NULL,
    timelimit numeric NOT NULL
);
CREATE TABLE IF NOT EXISTS assignmentstable (
    objectid numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    activityid text NOT NULL REFERENCES activities (id) ON DELETE CASCADE,
    activityprocessid text NOT NULL,
    resourceid text NOT NULL,
    activityprocessdefname text,
    activity numeric
);

-- Archive: devices and their directories; document classes (directoryid: where the class is stored; files are kept
-- in <storage.dir>/<class id>/; docclassindex 'true': full-text indexing at docclassindexpath; encrypt: files are
-- encrypted when indexed), their indexes (type text, integer, float or date) and actions. The stand-in creates one
-- table pm_idx000<class id> per class for its documents: id, fileid (the document's newest file), expirationdate
-- and a column i<index id> per index (values as text, dates yyyy-MM-dd)
CREATE TABLE IF NOT EXISTS pm_devices (
    id numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    name text NOT NULL UNIQUE
);
CREATE TABLE IF NOT EXISTS pm_directories (
    id numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    name text NOT NULL,
    deviceid numeric NOT NULL REFERENCES pm_devices (id) ON DELETE CASCADE
);
CREATE TABLE IF NOT EXISTS pm_docclasses (
    id numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    name text NOT NULL UNIQUE,
    directoryid numeric REFERENCES pm_directories (id) ON DELETE SET NULL,
    docclassindex text NOT NULL DEFAULT 'false',
    docclassindexpath text,
    encrypt boolean NOT NULL DEFAULT false
);
CREATE TABLE IF NOT EXISTS pm_docclassindexes (
    id numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    docclassid numeric NOT NULL REFERENCES pm_docclasses (id) ON DELETE CASCADE,
    name text NOT NULL,
    description text,
    type text NOT NULL DEFAULT 'text',
    startvalue text
);
-- Actions of a class run on an event (null: on every event); the stand-in records them when they run
CREATE TABLE IF NOT EXISTS pm_docclassactions (
    id numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    docclassid numeric NOT NULL REFERENCES pm_docclasses (id) ON DELETE CASCADE,
    name text NOT NULL,
    event text
);
CREATE TABLE IF NOT EXISTS pm_executedactions (
    actionid numeric NOT NULL REFERENCES pm_docclassactions (id) ON DELETE CASCADE,
    event text NOT NULL,
    fileid numeric NOT NULL,
    processid text,
    activityid text
);
-- Files: filename is the name on disk, unique (<id>_<name given>), as systemfilename; path: the class's folder
CREATE TABLE IF NOT EXISTS pm_files (
    id numeric PRIMARY KEY,
    docclassid numeric NOT NULL REFERENCES pm_docclasses (id) ON DELETE CASCADE,
    filename text NOT NULL,
    systemfilename text NOT NULL UNIQUE,
    path text NOT NULL,
    description text,
    uploader text,
    filedate timestamp,
    size numeric,
    compressed boolean NOT NULL DEFAULT false,
    encrypted boolean NOT NULL DEFAULT false,
    cipheralgorithm text,
    cipherkey text
);
-- Versions of the files of a document: one row per file; newestfileid is the document's newest file
CREATE TABLE IF NOT EXISTS pm_fileversions (
    id numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    fileid numeric NOT NULL UNIQUE REFERENCES pm_files (id) ON DELETE CASCADE,
    newestfileid numeric NOT NULL,
    version numeric NOT NULL,
    comment text,
    state text NOT NULL DEFAULT 'SAVED'
);
-- Files attached to processes, in the activity where they were added
CREATE TABLE IF NOT EXISTS pm_processfiles (
    processid text NOT NULL REFERENCES processes (id) ON DELETE CASCADE,
    activityid text,
    fileid numeric NOT NULL REFERENCES pm_files (id) ON DELETE CASCADE
);
-- Document templates (path: the .docx file) of process definitions, links, document views
CREATE TABLE IF NOT EXISTS pm_doctemplates (
    id numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    name text NOT NULL UNIQUE,
    path text NOT NULL,
    processdefinitionid text
);
CREATE TABLE IF NOT EXISTS pm_links (
    id numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    name text NOT NULL UNIQUE,
    url text
);
CREATE TABLE IF NOT EXISTS pm_documentviews (
    id numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    document_view_name text NOT NULL,
    proc_def_id text NOT NULL
);
-- Login domains (other than the platform's, whose users are checked by LDAP), rights of users and groups
-- (e.g. System.Archive.DocClasses.<class id>), and what full-text indexing was asked to index
CREATE TABLE IF NOT EXISTS pm_domains (
    id numeric PRIMARY KEY DEFAULT nextval('host_oid_seq'),
    name text NOT NULL UNIQUE
);
CREATE TABLE IF NOT EXISTS pm_rights (
    name text NOT NULL,
    userid text,
    groupid text
);
CREATE TABLE IF NOT EXISTS pm_fulltextindex (
    indexpath text,
    filepath text NOT NULL,
    fileid text NOT NULL,
    documentid text,
    docclassid text
);
