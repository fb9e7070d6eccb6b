-- Stand-in for the virtual system tables of an OpenEdge database: schema pub with the tables and
-- columns that the queries in db.progress read, and the figures of one small sample database.
-- stubs/openedge-server loads it into H2. They are ordinary tables: change the figures with SQL.
CREATE SCHEMA pub;

CREATE TABLE pub."_ActSummary" ("_Summary-DbAccesses" BIGINT, "_Summary-DbReads" BIGINT,
	"_Summary-Flushed" BIGINT, "_Summary-Chkpts" BIGINT);
INSERT INTO pub."_ActSummary" VALUES (120000, 3600, 42, 7);

CREATE TABLE pub."_connect" ("_Connect-Type" VARCHAR(8));
INSERT INTO pub."_connect" VALUES ('BROK'), ('SELF'), ('REMC'), ('REMC'), ('BTCH'), ('APSV'), ('WDOG');

CREATE TABLE pub."_startup" ("_startup-locktable" INT, "_startup-MaxUsers" INT);
INSERT INTO pub."_startup" VALUES (8192, 20);

CREATE TABLE pub."_DbStatus" ("_DbStatus-NumLocks" INT, "_DbStatus-MostLocks" INT);
INSERT INTO pub."_DbStatus" VALUES (12, 140);

-- Sizes in KB.
CREATE TABLE pub."_Filelist" ("_FileList-Name" VARCHAR(255), "_FileList-Size" BIGINT);
INSERT INTO pub."_Filelist" VALUES ('/db/sample.db', 64), ('/db/sample.b1', 2048),
	('/db/sample.d1', 4096), ('/db/sample_7.d1', 10240);

CREATE TABLE pub."_AreaExtent" ("_Area-number" INT, "_Extent-path" VARCHAR(255));
INSERT INTO pub."_AreaExtent" VALUES (3, '/db/sample.b1'), (6, '/db/sample.d1'), (7, '/db/sample_7.d1');

CREATE TABLE pub."_Area" ("_Area-number" INT, "_Area-name" VARCHAR(64));
INSERT INTO pub."_Area" VALUES (3, 'Primary Recovery Area'), (6, 'Schema Area'), (7, 'Data Area');
