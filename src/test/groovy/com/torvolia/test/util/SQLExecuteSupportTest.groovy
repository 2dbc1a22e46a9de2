/*
 * Runs against the database in DbDetails, rebuilt before each test, and checks SQLExecuteSupport's
 * query, update and procedure methods. It also checks how connections are chosen and closed, the
 * spreadsheet database commands, the company lookup by name, and GenericTestUtil.main.
 */
package com.torvolia.test.util

import com.torvolia.seetest.map.DbDetails
import com.torvolia.test.persistence.ConnectionFetcher
import com.torvolia.test.util.spreadsheet.ExcelWorkbook
import com.torvolia.test.util.spreadsheet.Workbooks
import com.torvolia.test.util.spreadsheet.command.ExcelDBCommand
import org.testng.annotations.BeforeMethod
import org.testng.annotations.Test

import java.sql.Connection
import java.sql.DriverManager

import static com.torvolia.test.TestSupport.*
import static org.testng.Assert.*

class SQLExecuteSupportTest {

    @BeforeMethod
    void freshSchema() {
        // Dropping first lets schema.sql create the tables afresh, so no rows carry over between
        // tests.
        SQLExecuteSupport.execute('drop table if exists company, TABLE1')
        SQLExecuteSupport.execute(ClassLoader.getSystemResource('sql/schema.sql').text)
        // Creates as_integer, as_varchar, as_date and as_numeric, each taking s and returning r.
        // For example, as_integer('41') gives 42 and as_varchar('abc') gives 'ABC'; the procedure
        // calls below use them.
        ['integer': 's::integer + 1', 'varchar': 'upper(s)', 'date': 's::date', 'numeric': 's::numeric'].each { type, body ->
            SQLExecuteSupport.execute("create or replace function as_${type}(s varchar, out r ${type}) as 'select ${body}' language sql".toString())
        }
    }

    static Connection newConnection() {
        // A new connection, separate from the shared DbDetails one.
        DriverManager.getConnection(DbDetails.JDBC_URL, DbDetails.DB_USER, DbDetails.DB_PASSWORD)
    }

    @Test
    void runsQueriesUpdatesAndProceduresOnTheSharedConnection() {
        // A two-row insert returns the count 2.
        assertEquals(SQLExecuteSupport.executeUpdate("insert into company values (1, 'Acme'), (2, 'Beta')"), 2)
        // A parameter list with a null connection runs on the shared connection.
        assertEquals(SQLExecuteSupport.executeUpdate('update company set company_name = ? where company_id = ?', ['Bee', 2], null), 1)
        assertEquals(SQLExecuteSupport.executeSelectQuery('select * from company order by company_id'),
            [[company_id: 1, company_name: 'Acme'], [company_id: 2, company_name: 'Bee']])
        // Rows come back as lists in the select's column order.
        assertEquals(SQLExecuteSupport.executeSelectQueryReturnListofList('select company_name, company_id from company where company_id > ?', [1], null), [['Bee', 2]])
        assertEquals(SQLExecuteSupport.executeQuery('select company_id from company', 1), [[1], [2]])
        // As with JDBC execute, true means a result set and false an update.
        assertTrue(SQLExecuteSupport.execute('select 1'))
        assertFalse(SQLExecuteSupport.execute('delete from company where company_id = ?', [2], null))
        // The INTEGER out parameter's value is returned: '41' plus 1.
        assertEquals(SQLExecuteSupport.executeProc('{call as_integer(?, ?)}', ['41', groovy.sql.Sql.INTEGER], null), 42)
    }

    @Test
    void usesTheCallersConnectionAndElseClosesTheFetchedOne() {
        Connection own = newConnection()
        assertEquals(SQLExecuteSupport.executeSelectQuery('select 1 as one', own), [[one: 1]])
        // A caller's connection is left open.
        assertFalse(own.closed)
        Connection shared = DbDetails.dbConnection
        Connection fetched = null
        try {
            // With no shared connection, one is made by ConnectionFetcher's closure and closed
            // after the statement.
            DbDetails.dbConnection = null
            ConnectionFetcher.connectionCreatorClosure = { fetched = newConnection() }
            assertEquals(SQLExecuteSupport.executeUpdate("insert into TABLE1 values (11)"), 1)
            assertTrue(fetched.closed)
            ConnectionFetcher.connectionCreatorClosure = null
            // With neither a shared connection nor a closure, the call ends in a
            // NullPointerException.
            shouldFail(NullPointerException) { SQLExecuteSupport.execute('select 1') }
        } finally {
            // Restored in finally so the other tests keep the shared connection.
            DbDetails.dbConnection = shared
            ConnectionFetcher.connectionCreatorClosure = null
            own.close()
        }
    }

    @Test
    void spreadsheetRunsTheDatabaseCommands() {
        // Each row names a command in TAG, its input in 'in' and its expected value. The 'wrong'
        // row expects Seven for id 8, which holds Eight.
        String book = Workbooks.write('db.xls', [
            queries: [
                ['XPATH', 'TAG', 'in', 'expected'],
                ['insert', '@DBUPDATE()', "insert into company values (7, 'Seven'), (8, 'Eight')", '2 as int'],
                ['one', '@DBQUERY()', 'select company_id, company_name from company where company_id = 7', '[7, Seven]'],
                ['rows', '@DBQUERY()', "select company_id, timestamp '2026-12-01 10:30:00' from company order by 1", '!{rows}'],
                ['int', "@DBPROC('as_integer(?, ?)')", '[41, output:INTEGER]', '42 as int'],
                ['text', "@DBPROC('as_varchar(?, ?)')", '[abc, output:VARCHAR]', 'ABC'],
                ['date', "@DBPROC('as_date(?, ?)')", '[2026-12-01, output:DATE]', "@DP('12/1/26')"],
                ['decimal', "@DBPROC('as_numeric(?, ?)')", '[2.50, output:DECIMAL]', '2.5 as double'],
                ['wrong', '@DBQUERY()', 'select company_name from company where company_id = 8', '[Seven]']],
            rows: [['id', 'at'], ['7', '2026-12-01 10:30:00'], ['8', '2026-12-01 10:30:00']]])
        def model = new ExcelWorkbook(fileName: book).getSpreadsheetCommandModelsForSheetName(new ExcelDBCommand(), 'queries')[0]
        String message = shouldFail(AssertionError) { model.executeSpreadsheetCommands() }
        // 'wrong' is the ninth row counting the heading as row 1, and the single '::ROW:' shows
        // every other command matched.
        assertTrue(message.contains("[wrong::ROW:9 - {[<0> - EXPECTED:'Seven' (class java.lang.String) ACTUAL:'Eight'"), message)
        assertEquals(message.count('::ROW:'), 1, message)
    }

    @Test
    void companyIdIsLookedUpByName() {
        SQLExecuteSupport.executeUpdate("insert into company values (5, 'Acme')")
        assertEquals(new GenericTestUtil().getCompanyId('Acme'), 5)
        // An unknown name fails with a message naming it.
        assertTrue(shouldFail(AssertionError) { new GenericTestUtil().getCompanyId('Nobody') }.contains(' Company Nobody does not exist'))
    }

    @Test
    void mainWaitsOnTheTimeoutAndTheQuery() {
        // Gives the COL1>10 query in main a matching row.
        SQLExecuteSupport.executeUpdate('insert into TABLE1 values (12)')
        String printed = printedBy { GenericTestUtil.main() }
        assertTrue(printed.contains('GenericTestUtil.waitForConditionWithTimeout():: Timed out in 1'), printed)
        assertTrue(printed.contains('select COL1 from TABLE1 where COL1>10'))
    }
}
