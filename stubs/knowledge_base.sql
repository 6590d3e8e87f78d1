-- Stand-in for the analysis knowledge base: NOT the real one. It was written from the project's
-- own queries (com.brinorix.db and com.brinorix.db.dao) and holds only the tables, the columns
-- and the four stored functions that those queries use. Columns whose meaning the queries do not
-- show are named by their position (col2, ...). It is created in the current schema:
--   psql -c 'CREATE SCHEMA nuggets_sample' && PGOPTIONS=-csearch_path=nuggets_sample psql -f stubs/knowledge_base.sql

-- Packages installed in the schema (ServerUtil lists schemas holding ADG_LOCAL_APPW).
CREATE TABLE sys_package_version (package_name varchar(255), version varchar(255));

-- Objects and the links between them.
CREATE TABLE cdt_objects (
    object_id integer PRIMARY KEY,
    object_name varchar(255),
    object_fullname varchar(1000),
    object_type_str varchar(255),
    object_language_name varchar(255)
);
CREATE TABLE ctv_links (link_id integer PRIMARY KEY, caller_id integer, called_id integer);
CREATE TABLE acc (idacc integer PRIMARY KEY, idclr integer, idcle integer, acctyplo integer, acctyphi integer);
CREATE TABLE fusacc (idfus integer, idacc integer);
CREATE TABLE ctt_object_applications (object_id integer, application_id integer);

-- Object properties (ObjInf) and their descriptions (ObjDscRef).
CREATE TABLE objinf (idobj integer, inftyp integer, infsubtyp integer, infval integer);
CREATE TABLE objdscref (inftyp integer, infsubtyp integer, dsc varchar(255));

-- Rule results, metrics and the metric tree (rule -> technical criterion -> health factor).
CREATE TABLE dss_metric_results (object_id integer, metric_id integer);
CREATE TABLE dss_metric_types (metric_id integer PRIMARY KEY, metric_name varchar(255), metric_type integer);
CREATE TABLE dss_metric_type_trees (
    metric_id integer,
    metric_parent_id integer,
    aggregate_weight integer,
    metric_critical integer
);
CREATE TABLE dsprul (idrul integer);

-- Views (mod) and what a view holds.
CREATE TABLE mod (idmod serial PRIMARY KEY, modnam varchar(255), idusr varchar(30), modfld varchar(1000));
CREATE TABLE modcom (idmod integer, col2 integer, col3 integer, col4 integer, col5 integer, col6 integer);
CREATE TABLE moddfc (idmod integer, col2 integer, col3 integer);
CREATE TABLE moddsprul (idrul integer, idmod integer, col3 integer);
CREATE TABLE modlay (idlay integer, laynam varchar(255), layvis integer, idmod integer, col5 integer);
CREATE TABLE modvew (idmod integer, col2 integer, col3 integer, col4 integer, col5 integer, col6 integer,
    col7 integer, col8 integer);
CREATE TABLE modroot (idmod integer, col2 integer, application_id integer, col4 integer, col5 integer);
CREATE TABLE modkey (idmod integer, col2 integer, idobj integer, col4 integer, x integer, y integer,
    width integer, height integer, col9 integer);
CREATE TABLE modlnk (idmod integer, col2 integer, idfus integer, col4 integer, col5 integer, col6 bytea,
    col7 integer, col8 integer, col9 integer, col10 integer, acctyplo integer, acctyphi integer, col13 integer);

-- Comment objects and the parts of their text.
CREATE SEQUENCE decobj_seq START 1000000;
CREATE TABLE decobj (iddec integer PRIMARY KEY, dectyp integer, decnam varchar(255));
CREATE TABLE objdsc (idobj integer, inftyp integer, infsubtyp integer, blkno integer, ordnum integer,
    infval varchar(250), PRIMARY KEY (idobj, inftyp, infsubtyp, blkno, ordnum));

-- Creates a view named p_name and returns its id. Only the name and the folder are kept.
CREATE FUNCTION i_mod(p_id integer, p_kind text, p_name text, p_type integer, p_a integer, p_b integer,
                      p_c integer, p_folder text) RETURNS integer AS $$
    INSERT INTO mod (modnam, modfld) VALUES (p_name, p_folder) RETURNING idmod;
$$ LANGUAGE sql;

-- Creates a comment object and returns its id. Only its type and name are kept.
CREATE FUNCTION i_decobj(p_id integer, p_type integer, p_a integer, p_b integer, p_name text,
                         p_c integer) RETURNS integer AS $$
    INSERT INTO decobj (iddec, dectyp, decnam) VALUES (nextval('decobj_seq'), p_type, p_name) RETURNING iddec;
$$ LANGUAGE sql;

-- Stores part p_ordnum of an object's text, replacing what that part held. Returns 0.
CREATE FUNCTION objdsc_setline(p_idobj integer, p_inftyp integer, p_infsubtyp integer, p_blkno integer,
                               p_text text, p_ordnum integer, p_flag integer) RETURNS integer AS $$
    INSERT INTO objdsc VALUES (p_idobj, p_inftyp, p_infsubtyp, p_blkno, p_ordnum, p_text)
        ON CONFLICT (idobj, inftyp, infsubtyp, blkno, ordnum) DO UPDATE SET infval = EXCLUDED.infval;
    SELECT 0;
$$ LANGUAGE sql;

-- Deletes the parts numbered p_from to p_to of an object's text. Returns 0.
CREATE FUNCTION objdsc_delblkpart(p_idobj integer, p_inftyp integer, p_infsubtyp integer, p_blkno integer,
                                  p_from integer, p_to integer) RETURNS integer AS $$
    DELETE FROM objdsc WHERE idobj = p_idobj AND inftyp = p_inftyp AND infsubtyp = p_infsubtyp
        AND blkno = p_blkno AND ordnum BETWEEN p_from AND p_to;
    SELECT 0;
$$ LANGUAGE sql;
