/*
 * Holds math commands for workflow sheets. MAX, MIN and SUM reduce the given list, while ADD and
 * SUB keep a running total in the workflow context under RESULT_KEY, starting from 0.
 */
package com.torvolia.test.util.spreadsheet.command.workflow

import com.torvolia.test.util.spreadsheet.command.ExcelCommandExecContext

class MathWorkflowCommands implements ExcelCommandExecContext {
    private static final String RESULT_KEY = "WF.Math.Result"

    Object MAX(WorkflowContext data, List list) {
        return list.max()
    }

    Object MIN(WorkflowContext data, List list) {
        return list.min()
    }

    Object SUM(WorkflowContext data, List list) {
        return list.sum()
    }

    Object ADD(WorkflowContext data, List list) {
        // For example, with no stored total, ADD on [2, 3] stores 5, and a later SUB of 1 stores
        // 4.
        def res = data.get(RESULT_KEY, 0) + list.sum()
        data.put(RESULT_KEY, res)
        return res
    }

    Object ADD(WorkflowContext data, Object a) {
        return ADD(data, [a])
    }

    Object SUB(WorkflowContext data, Object s) {
        def nowRes = data.get(RESULT_KEY, 0)

        nowRes -= s
        data.put(RESULT_KEY, nowRes)

        return nowRes
    }
}
