/*
 * Builds a new view in the repository database for a list of objects, by calling stored functions
 * and inserting rows into the mod tables over one JDBC connection. newView stores the caller's
 * connection in a field that every private helper reads. It then picks a free view name, creates
 * the view id, and fills in settings, layers, roots, one key per object, comment boxes and links
 * in a fixed order. Helpers report failure as -1 or false, and newView stops with false at the
 * first failed required step. A comment box is built by creating a comment object, writing its
 * text in numbered parts and then deleting any parts past the last one written.
 */
package com.brinorix.db.dao;

import com.brinorix.db.ConnectionFactory;
import com.brinorix.nuggetsfinder.models.CastObjectFx;
import com.brinorix.nuggetsfinder.models.MetricFx;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class EnlightenDaoImpl implements EnlightenDao {

	private static final Logger LOGGER = Logger.getLogger(EnlightenDaoImpl.class);

	/**
	 * Text of the comment box placed next to each object whose isLinkInLoop is true.
	 */
	private static final String LINK_IN_LOOP = "Link in Loop";
	
	/**
	 * Vertical step between consecutive object keys; each object is placed this far above the
	 * previous one.
	 */
	private static final int HEIGHT_DISTANCE = 175;
	
	/**
	 * Connection used by every helper; only newView sets it, so the helpers work only when called
	 * from there.
	 */
	private Connection c;

	/**
	 * Creates a new view and returns its newly created Object id.
	 * 
	 * @param viewName
	 * @return
	 * @throws SQLException
	 */
	private int createAndGetViewId(String viewName) throws SQLException {

		PreparedStatement stmt;

		// The stored function creates the view and returns its id; the name is bound twice, once
		// bare and once under a Default Folder path.
		stmt = c.prepareStatement("select i_mod(0, 'MOD', ?, 20070, 1, 214, 5, ?) MOD_ID");
		stmt.setString(1, viewName);
		stmt.setString(2, String.format("Default Folder/%s", viewName));

		// Returns -1 if the function yields no row or fails.
		return executeStoredProc(stmt);
	}

	/**
	 * Inserts an empty comment object and returns its id.
	 * 
	 * @return
	 * @throws SQLException
	 */
	private int insertIntoDecObj() throws SQLException {
		PreparedStatement stmt = c.prepareStatement("select I_DecObj(0, 20090, 4, 287, 'File', 10) ID");
		return executeStoredProc(stmt);
	}

	/**
	 * Writes the given text into ObjDsc, in parts of at most 250 characters.
	 * 
	 * @param objectId
	 * @param text
	 * @return OrdNum
	 * @throws SQLException
	 */
	private int objDscSetLine(int objectId, String text) throws SQLException {
		// One statement is prepared and reused for every chunk; only the text and the part number
		// change per call.
		PreparedStatement stmt = c.prepareStatement("select ObjDsc_SetLine(?, 22000, 0, 0, ?, ?, 0) ID");
		stmt.setInt(1, objectId);

		int OrdNum = 1;

		// DOTALL lets a chunk span line breaks, so newlines in the text are stored rather than
		// ending chunks; a 600-character text gives chunks of 250, 250 and 100 with part numbers
		// 1, 2 and 3.
		Pattern r = Pattern.compile(".{1,250}", Pattern.DOTALL);
		Matcher m = r.matcher(text);

		while (m.find()) {
			stmt.setString(2, m.group());
			stmt.setInt(3, OrdNum);
			// False keeps the statement open so the next chunk can reuse it; it is closed after the
			// last chunk.
			executeStoredProc(stmt, false);

			OrdNum++;
		}
		ConnectionFactory.closeConnection(null, stmt, null);

		// Returns one past the last part number written: 4 for the 600-character example, or 1 for
		// empty text, where nothing is written.
		return OrdNum;
	}

	/**
	 * Deletes all the rest of the comment's lines in ObjDsc.
	 * 
	 * @param objectId
	 * @param commentParts
	 * @return
	 * @throws SQLException
	 */
	private boolean objDscDelBlkPart(int objectId, int commentParts) throws SQLException {
		// Deletes parts numbered from commentParts up to 32767, which removes any parts beyond the
		// new text.
		PreparedStatement stmt = c.prepareStatement("select ObjDsc_DelBlkPart(?, 22000, 0, 0, ?, 32767) ID");
		stmt.setInt(1, objectId);
		stmt.setInt(2, commentParts);

		// Only a result of 0 counts as success; the -1 failure value from executeStoredProc gives
		// false.
		return (executeStoredProc(stmt) == 0) ? true : false;
	}
	
	private int createCommentObject(String text) throws SQLException {
		
		int objectId = insertIntoDecObj();

		if (objectId == -1) {
			return objectId;
		}

		// commentParts is the first unused part number, which is where the deletion below starts.
		int commentParts = objDscSetLine(objectId, text);
		
		/*
		 * Delete any parts of the comment beyond the ones just written.
		 */
		if (!objDscDelBlkPart(objectId, commentParts)) {
			return -1;	
		}
		
		return objectId;
	}

	/**
	 * Executes a stored procedure using a given prepared statement and returns the 1st (int) column
	 * of the first row in the result set.
	 * 
	 * @param stmt
	 * @return
	 */
	private Integer executeStoredProc(PreparedStatement stmt) {
		return executeStoredProc(stmt, true);
	}

	/**
	 * Executes a stored procedure using a given prepared statement and returns the 1st (int) column
	 * of the first row in the result set.
	 * 
	 * @param stmt
	 * @param closeStatement
	 * @return
	 */
	private Integer executeStoredProc(PreparedStatement stmt, boolean closeStatement) {
		
		ResultSet rs = null;

		try {
			rs = stmt.executeQuery();

			// Reads only column 1 of the first row; -1 is returned both for an empty result and,
			// below, for a failed query.
			return rs.next() ? rs.getInt(1) : -1;
		} catch (SQLException e) {
			LOGGER.error(e);
		} finally {
			// When closeStatement is false only the result set is closed, so the caller can rebind
			// and rerun stmt.
			ConnectionFactory.closeConnection(null, closeStatement ? stmt : null, rs);
		}

		return -1;
	}

	/**
	 * Executes a statement (INSERT, UPDATE, etc.).
	 * 
	 * @param stmt
	 * @return
	 */
	private boolean executeStatement(PreparedStatement stmt) {

		try {
			stmt.executeUpdate();
		} catch (SQLException e) {
			LOGGER.error(e);
			LOGGER.error(stmt.toString());
			return false;
		} finally {
			// The statement is closed whether or not the update succeeded, so each helper prepares
			// a fresh one.
			ConnectionFactory.closeConnection(null, stmt, null);
		}

		return true;
	}

	private boolean viewExists(String viewName) {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = c.prepareStatement("select 1 from mod where modnam = ?");
			stmt.setString(1, viewName);

			rs = stmt.executeQuery();

			// True as soon as any view with this exact name exists; a query failure returns false,
			// as if the name were free.
			return rs.next();

		} catch (SQLException e) {
			LOGGER.error(e);
		} finally {
			ConnectionFactory.closeConnection(null, stmt, rs);
		}

		return false;
	}

	private boolean updateModIdUsr(int modId) throws SQLException {
		PreparedStatement stmt = c.prepareStatement("update mod set idusr = 'OPE' where idmod = ?");
		stmt.setInt(1, modId);

		return executeStatement(stmt);
	}

	private boolean insertIntoModCom(int modId) throws SQLException {
		PreparedStatement stmt = c.prepareStatement("insert into modcom values (?, 0, 512, 513, 0, 0)");
		stmt.setInt(1, modId);

		return executeStatement(stmt);
	}

	private boolean insertIntoModDfc(int modId) throws SQLException {
		PreparedStatement stmt = c.prepareStatement("insert into moddfc values (?, 0, 7)");
		stmt.setInt(1, modId);

		return executeStatement(stmt);
	}

	private boolean insertIntoModLay(int modId, int layerId, String layername, int layVis) throws SQLException {
		// Values are bound in the order layer id, name, visibility, view id, followed by a literal
		// 0.
		PreparedStatement stmt = c.prepareStatement("insert into modlay values (?, ?, ?, ?, 0)");
		stmt.setInt(1, layerId);
		stmt.setString(2, layername);
		stmt.setInt(3, layVis);
		stmt.setInt(4, modId);

		return executeStatement(stmt);
	}

	private boolean insertIntoModVew(int modId) throws SQLException {
		PreparedStatement stmt = c.prepareStatement("insert into modvew values (?, 0, 256, 0, 0, 0, 0, 1000)");
		stmt.setInt(1, modId);

		return executeStatement(stmt);
	}

	private boolean insertIntoModDsprul(int modId) throws SQLException {
		// Adds one row per distinct idrul in dsprul, all tied to the new view.
		PreparedStatement stmt = c.prepareStatement("insert into moddsprul select distinct idrul, ?, 0 from dsprul");
		stmt.setInt(1, modId);

		return executeStatement(stmt);
	}

	private boolean insertIntoModRoot(int modId, List<CastObjectFx> castObjectList) throws SQLException {

		String questionMarks = "";

		for (CastObjectFx castObject : castObjectList) {
			// Builds one placeholder per object; for example, three objects give ?,?,?.
			questionMarks += (questionMarks == "" ? "?" : ",?");
		}

		// Inserts one root row per distinct application_id found for the listed objects.
		PreparedStatement stmt = c.prepareStatement(String.format("INSERT INTO modroot\n" + 
				"SELECT DISTINCT ?, 0, application_id, 256, 257\n" + 
				"  FROM ctt_object_applications\n" + 
				" WHERE object_id IN (%s)", questionMarks));
		// Placeholder 1 is the view id, so object ids start at index 2.
		stmt.setInt(1, modId);

		int paramIndex = 2;
		for (CastObjectFx castObject : castObjectList) {
			stmt.setInt(paramIndex, castObject.getObjectId());
			paramIndex++;
		}

		return executeStatement(stmt);
	}

	private boolean insertIntoModKey(int modId, int objectId, int x, int y) throws SQLException {
		// Object boxes use a default key size of 500 by 80.
		return insertIntoModKey(modId, objectId, x, y, 500, 80);
	}
	
	private boolean insertIntoModKey(int modId, int objectId, int x, int y, int width, int height) throws SQLException {
		PreparedStatement stmt = c.prepareStatement("insert into modkey values (?, 0, ?, 0, ?, ?, ?, ?, 0)");
		stmt.setInt(1, modId);
		stmt.setInt(2, objectId);
		stmt.setInt(3, x);
		stmt.setInt(4, y);
		stmt.setInt(5, width);
		stmt.setInt(6, height);

		return executeStatement(stmt);
	}

	private boolean insertIntoModLnk(int modId, List<CastObjectFx> castObjectList) throws SQLException {

		String questionMarks = "";

		for (CastObjectFx castObject : castObjectList) {
			questionMarks += (questionMarks == "" ? "?" : ",?");
		}

		
		// The same placeholder list fills both IN clauses, so only rows whose idclr and idcle are
		// both among the listed objects are copied.
		PreparedStatement stmt = c.prepareStatement(String.format("INSERT INTO modLnk\n" + 
				"SELECT DISTINCT ?, 0, f.idfus, 0, 2, E'\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000\\\\000'::bytea, 0, 0, 0, 1, a.acctyplo, a.acctyphi, 0\n" + 
				"  FROM acc a, fusacc f\n" + 
				" WHERE a.idacc = f.idacc\n" + 
				"   AND a.idclr IN (%s)\n" + 
				"   AND a.idcle IN (%s)", questionMarks, questionMarks));
		stmt.setInt(1, modId);

		// Object ids are bound twice in list order: for two objects, indices 2 and 3 fill the
		// idclr list and indices 4 and 5 fill the idcle list.
		int paramIndex = 2;
		for (CastObjectFx castObject : castObjectList) {
			stmt.setInt(paramIndex, castObject.getObjectId());
			paramIndex++;
		}
		for (CastObjectFx castObject : castObjectList) {
			stmt.setInt(paramIndex, castObject.getObjectId());
			paramIndex++;
		}
		
		return executeStatement(stmt);
	}

	@Override
	public boolean newView(Connection connection, String viewName, List<CastObjectFx> castObjectList) {

		// Every helper below reads this field, so it must be set before any of them runs.
		c = connection;
		String finalViewName = viewName;

		int viewNumber = 1;

		try {
			// Each candidate is built from the original name, so Report, Report#1 and Report#2 are
			// tried in turn until one is free.
			while (viewExists(finalViewName)) {
				finalViewName = String.format("%s#%d", viewName, viewNumber);
				viewNumber++;
			}

			if (!viewName.equals(finalViewName)) {
				LOGGER.info(String.format("View Name changed to %s", finalViewName));
			}

			int modId = createAndGetViewId(finalViewName);

			if (modId == -1) {
				return false;
			}

			// The required setup steps run in this order, and the first failure ends the method
			// with false.
			if (!updateModIdUsr(modId)) {
				return false;
			}
			if (!insertIntoModCom(modId)) {
				return false;
			}
			if (!insertIntoModDfc(modId)) {
				return false;
			}
			if (!insertIntoModDsprul(modId)) {
				return false;
			}
			if (!insertIntoModLay(modId, 0, "Default", 9)) {
				return false;
			}
			if (!insertIntoModLay(modId, 1, "Belongs To", 25)) {
				return false;
			}
			if (!insertIntoModLay(modId, 2, "Escalated", 9)) {
				return false;
			}
			if (!insertIntoModVew(modId)) {
				return false;
			}
			if (!insertIntoModRoot(modId, castObjectList)) {
				return false;
			}

			// Start position
			int x = 500;
			int y = 1300;

			// Each object gets a key at (x, y), and y drops by HEIGHT_DISTANCE per object, so
			// three objects sit at y 1300, 1125 and 950.
			for (CastObjectFx castObject : castObjectList) {
				if (!insertIntoModKey(modId, castObject.getObjectId(), x, y)) {
					return false;
				}

				if (castObject.isLinkInLoop()) {
					int linkInLoopId = createCommentObject(LINK_IN_LOOP);
					
					if (linkInLoopId != -1) {
						// The loop note sits 87 units below the object's key in a 151 by 35 box;
						// unlike the object key above, a failed comment or key insert here does
						// not stop the method.
						insertIntoModKey(modId, linkInLoopId, x, y + 87, 151, 35);
					}
				}
				
				if (castObject.hasAnyViolations(false)) {
					
					// The detail box shows the distinct rule count, the violation count and the
					// complexity, and is placed 600 units to the right of the object key.
					int violationsDetailId = createCommentObject(String.format("Rules Violated: %d\n" + 
							"Violations: %d\n" + 
							"Complexity: %d", castObject.getDistinctFullViolationCount(false), castObject.getFullViolationCount(false), castObject.getComplexity(false)));
							
					if (violationsDetailId != -1) {
						insertIntoModKey(modId, violationsDetailId, x + 600, y, 262, 141);
					}
				}
				
				y -= HEIGHT_DISTANCE;
			}

			String summary = "Violation details for all objects";
			// width tracks the longest line in characters and lines counts rows; together they
			// size the summary box below.
			int width = summary.length();
			int lines = 2;
			
			// Objects are listed in reverse order of castObjectList.
			for (int i = castObjectList.size() - 1; i >= 0; i--) {
				CastObjectFx castObject = castObjectList.get(i);
				
				String newLine = String.format("\n\n%s - %s", castObject.getObjectName(), castObject.getObjectType());
				summary += newLine;
				width = Math.max(width, newLine.length());
				// Each object heading adds 3 to lines, and each violation line below adds 1.
				lines += 3;
				
				for (MetricFx metric : castObject.getAllViolations(false).stream()
						.sorted((m1, m2) -> m2.getWeight().compareTo(m1.getWeight())).collect(Collectors.toList())) {
					
					// Each line reads like [9+C] 3 * name, where +C marks a critical metric; the
					// sort above puts the highest weights first.
					newLine = String.format("\n[%d%s] %d * %s", metric.getWeight(), metric.isCritical() ? "+C" : "",
							metric.getCount(), metric.getName());
					summary += newLine;
					width = Math.max(width, newLine.length());
					lines++;
				}
			}
			
			int summaryId = createCommentObject(summary);
			
			if (summaryId != -1) {
				insertIntoModKey(modId, summaryId, 2000, y, 13 * width, 38 * lines);
			}
			
			if (!insertIntoModLnk(modId, castObjectList)) {
				return false;
			}
			
			return true;
		} catch (SQLException e) {
			LOGGER.error(e);
			return false;
		}
	}
}
