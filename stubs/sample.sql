-- Sample application for the knowledge base stand-in (knowledge_base.sql): a small order system
-- in PL/SQL and Java. Load it into the same schema, after knowledge_base.sql. From the table
-- T_ORDERS, looking for callers, the search finds three chains; the default display filters show
-- one: T_ORDERS <- INSERT_ORDER <- OrderDao.save <- OrderService.placeOrder (link in loop) <-
-- OrderServlet.doPost.

INSERT INTO sys_package_version VALUES ('ADG_LOCAL_APPW', '8.3.0');

INSERT INTO cdt_objects VALUES
    (1, 'T_ORDERS', 'SHOP.T_ORDERS', 'Table', 'PL/SQL'),
    (2, 'INSERT_ORDER', 'SHOP.ORDERS_PKG.INSERT_ORDER', 'PL/SQL Procedure', 'PL/SQL'),
    (3, 'save', 'com.shop.dao.OrderDao.save', 'Java Method', 'Java'),
    (4, 'placeOrder', 'com.shop.service.OrderService.placeOrder', 'Java Method', 'Java'),
    (5, 'doPost', 'com.shop.web.OrderServlet.doPost', 'Java Method', 'Java'),
    (6, 'order.jsp', '/web/order.jsp', 'JSP Page', 'JSP'),
    (7, 'run', 'com.shop.batch.OrderBatch.run', 'Java Method', 'Java'),
    (8, 'countOrders', 'com.shop.dao.ReportDao.countOrders', 'Java Method', 'Java'),
    (9, 'monthly', 'com.shop.service.ReportService.monthly', 'Java Method', 'Java'),
    (10, 'T_CUSTOMERS', 'SHOP.T_CUSTOMERS', 'Table', 'PL/SQL');

-- Calls: caller -> called. save and placeOrder call each other (a loop).
INSERT INTO ctv_links VALUES
    (101, 2, 1), (102, 3, 2), (103, 4, 3), (104, 3, 4), (105, 5, 4), (106, 6, 5), (107, 7, 2),
    (108, 8, 1), (109, 9, 8);
INSERT INTO acc SELECT link_id, caller_id, called_id, 1, 0 FROM ctv_links;
INSERT INTO fusacc SELECT link_id + 1000, link_id FROM ctv_links;
-- The two links of the loop are links in loop.
INSERT INTO objinf VALUES (1103, 110, 17, 1), (1104, 110, 17, 1);
INSERT INTO ctt_object_applications SELECT object_id, 1 FROM cdt_objects;

INSERT INTO objdscref VALUES (9, 2, 'Integration Complexity');
INSERT INTO objinf VALUES (2, 9, 2, 12), (3, 9, 2, 7), (4, 9, 2, 5), (5, 9, 2, 9), (7, 9, 2, 3), (8, 9, 2, 4),
    (9, 9, 2, 2);

-- Rules: a rule's tree entry has the id one below its own. Health factors: 60017 Total Quality
-- Index, 60013 Robustness, 60014 Efficiency, 60016 Security.
INSERT INTO dss_metric_types VALUES
    (7101, 'Avoid empty catch blocks', 2),
    (7201, 'Avoid SQL queries inside loops', 2),
    (7301, 'Avoid using SELECT *', 2),
    (7401, 'Avoid hard-coded passwords', 2),
    (7501, 'Avoid methods with too many parameters', 2),
    (7601, 'Avoid unreferenced methods', 2);
INSERT INTO dss_metric_type_trees VALUES
    (61001, 60017, 10, 0), (61001, 60013, 5, 0),
    (61002, 60017, 10, 0), (61002, 60014, 10, 0),
    (61003, 60017, 10, 0), (61003, 60016, 10, 0),
    (7100, 61001, 9, 1), (7200, 61002, 9, 0), (7300, 61002, 8, 0), (7400, 61003, 9, 1), (7500, 61001, 3, 0),
    (7600, 61001, 2, 0);
INSERT INTO dss_metric_results VALUES
    (2, 7201), (2, 7201), (2, 7501),
    (3, 7301), (3, 7101),
    (4, 7601),
    (5, 7401), (5, 7101),
    (7, 7501),
    (8, 7201),
    (9, 7601);
INSERT INTO dsprul VALUES (1), (2), (3);

-- A second schema that the Connection dialog must not list: it has no ADG_LOCAL_APPW row.
CREATE SCHEMA IF NOT EXISTS nuggets_central;
CREATE TABLE IF NOT EXISTS nuggets_central.sys_package_version (package_name varchar(255), version varchar(255));
INSERT INTO nuggets_central.sys_package_version
    SELECT 'ADG_CENTRAL', '8.3.0' WHERE NOT EXISTS (SELECT 1 FROM nuggets_central.sys_package_version);
