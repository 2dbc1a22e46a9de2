/*
 * Checks GenericTestUtil's {CD±n} date placeholders in strings and XML trees, its timeout wait,
 * unique ids and default XML closure, and that TestNGBaseUtility turns empty or null nodes into
 * empty strings.
 */
package com.torvolia.test.util

import org.testng.annotations.Test

import static com.torvolia.test.TestSupport.*
import static org.testng.Assert.*

class GenericTestUtilTest {

    // Today plus n days in the format the placeholders are replaced with.
    static String days(int n) { (new Date() + n).format(GenericTestUtil.DATE_ONLY_FORMAT) }

    @Test
    void datePlaceholdersAreReplacedInTextAndXml() {
        assertEquals(GenericTestUtil.replaceDatePlaceHoldersInString('Ship {CD+2} now'), "Ship ${days(2)} now".toString())
        // A non-numeric offset leaves the placeholder as it is.
        assertEquals(GenericTestUtil.replaceDatePlaceHoldersInString('{CD+x}'), '{CD+x}')
        def root = new XmlParser().parseText('<o><a>{CD+2}</a><b>{ CD - 3 }</b><c>plain</c><a>x {CD+1}</a></o>')
        // Returns the replaced elements by name, with the second 'a' keyed 'a-2'. Spaces inside
        // the braces are allowed, and c, which has no placeholder, is absent.
        assertEquals(GenericTestUtil.replaceDatePlaceHoldersInAllChildElements_new(root), [a: days(2), b: days(-3), 'a-2': "x ${days(1)}".toString()])
        assertEquals(root.a*.text(), [days(2), "x ${days(1)}".toString()])
        assertEquals(root.c.text(), 'plain')
    }

    @Test
    void waitReturnsTheWaitedSecondsOrReportsTheTimeout() {
        int polls = 0
        // The condition is false on the first poll and true on the second, and the wait returns 1.
        assertEquals(GenericTestUtil.waitForConditionWithTimeout(5) { ++polls == 2 }, 1)
        // With a message and a timed-out condition, the wait fails with an AssertionError quoting
        // both.
        assertEquals(shouldFail(AssertionError) { GenericTestUtil.waitForConditionWithTimeout(1, 'never', { false }) },
            'GenericTestUtil.waitForConditionWithTimeout()::Timed out waiting 1 seconds :: never')
        // With no closure it prints a timeout line rather than throwing.
        assertTrue(printedBy { GenericTestUtil.waitForConditionWithTimeout(0) }.startsWith('GenericTestUtil.waitForConditionWithTimeout():: Timed out in 0 seconds :: '))
    }

    @Test
    void idsAndTheDefaultXmlClosure() {
        // The prefix is joined to 13 digits by an underscore; with no prefix, only the digits
        // remain.
        assertTrue(GenericTestUtil.getUniqueIdFor('order') ==~ /order_\d{13}/)
        assertTrue(GenericTestUtil.getUniqueIdFor() ==~ /\d{13}/)
        def root = new XmlParser().parseText('<o><a>1</a></o>')
        String printed = printedBy { new GenericTestUtil().TXMLProcessorClosure(root) }
        assertTrue(printed.contains('DEFAULT IMPL FROM GenericTestUtil. Product specific override required. txml:'))
        assertTrue(printed.contains('<a>1</a>'))
    }

    @Test
    void valuesFromXmlNodesAreNeverNull() {
        def root = new XmlParser().parseText('<o><a>1</a><b/></o>')
        TestNGBaseUtility utility = new TestNGBaseUtility()
        assertEquals(utility.getValueFromXMLNode(root.a[0]), '1')
        // An empty element, a null node and a null XML all give ''.
        assertEquals(utility.getValueFromXMLNode(root.b[0]), '')
        assertEquals(utility.getValueFromXMLNode(null), '')
        assertEquals(utility.getValueFromXML(null), '')
    }
}
