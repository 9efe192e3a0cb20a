-- The database update tool (DBTool): the pack script counts as run, and SQLSCRIPT is reachable as ABS.SQLSCRIPT, as
-- the command files of UpdateDBTool name it (Oracle keeps a user's tables in the schema of the user, here ABS; H2 in PUBLIC).
INSERT INTO SQLSCRIPT (SCRIPTNAME, ISSUCCESSFUL, CREATEDDATE) VALUES ('PACK_SCRIPT.sql', 'Y', SYSDATE);
CREATE SCHEMA ABS;
CREATE SYNONYM ABS.SQLSCRIPT FOR PUBLIC.SQLSCRIPT;
