/*
 * Wraps one spreadsheet command model as a TestNG test that runs either every command or just the
 * named one, and reports a name built from the workbook file, the sheet and the optional command.
 * When registered, the nested interceptor sorts the run's method instances with the comparator,
 * which reads each instance's execOrder, so tests run in ascending order.
 */
package com.torvolia.test.util.spreadsheet.command.factory

import com.torvolia.test.util.spreadsheet.command.ExcelSpreadsheetCommandModel

import org.testng.IMethodInstance
import org.testng.IMethodInterceptor
import org.testng.ITest
import org.testng.ITestContext
import org.testng.annotations.Test

/**
 * TestNG test that runs the spreadsheet commands of an ExcelSpreadsheetCommandModel,
 * optionally restricted to a single command.
 */
public class SpreadsheetCommandTest implements ITest {

    ExcelSpreadsheetCommandModel commandModel
    String command
    int execOrder

    // Orders test methods by the execOrder of their SpreadsheetCommandTest instances;
    // methods without such an instance compare as equal.
    public static class MyComparator implements Comparator<IMethodInstance> {
      public int compare(IMethodInstance o1, IMethodInstance o2) {
        if(o1 == null || o2 == null) {
          return 0
        }
        SpreadsheetCommandTest t1 = o1.getInstance() instanceof SpreadsheetCommandTest ? o1.getInstance() : null
        SpreadsheetCommandTest t2 = o2.getInstance() instanceof SpreadsheetCommandTest ? o2.getInstance() : null
        if(t1 == null || t2 == null) {
                println("o1: ${o1}\no2: ${o2}\nt1: ${t1}\nt2: ${t2}")
                return 0
        }
        // For orders 3 and 1 the result is positive, so the order-1 test sorts first.
        return t1.execOrder().compareTo(t2.execOrder())
      }
    }

    // Sorts the test methods of a run into execution order.
    public static class MyInterceptor implements IMethodInterceptor {
        public List<IMethodInstance> intercept(List<IMethodInstance> tests, ITestContext context) {
          // Sorts the list in place and returns that same list; the sort is stable, so tests with
          // equal orders keep their relative order.
          Collections.sort(tests, new MyComparator())
          return tests
        }
    }

    SpreadsheetCommandTest(ExcelSpreadsheetCommandModel commandModel, int order, String command=null) {
        this.commandModel = commandModel
        this.command = command
        this.execOrder = order
    }

    @Test
    void runSpreadsheetCommand() {
        // Groovy truth treats an empty string like null, so an empty command runs every command.
        if(command) {
            commandModel.executeSpreadsheetCommands(command)
        } else {
            commandModel.executeSpreadsheetCommands()
        }
    }

    public String getTestName() {
        def workbookFile = commandModel.excelWorkbook.fileName
        def sheetName = commandModel.sheetWrapper.sheetName
        String prefix = "${workbookFile}#${sheetName}"
        // With command "Login" this gives "book.xlsx#Sheet1#Login".
        return (command != null ? "${prefix}#${command}" : prefix)
    }

    public int execOrder() {
        return execOrder
    }

}
