/*
 * Checks Wrapper and MobileUtil against a recording Client, whose calls are read from Client.calls
 * as lists of method name followed by arguments. Wrapper is loaded once, before the tests, with
 * its static sleep replaced. Its pauses are collected in pauses instead of being slept, and the
 * calls made while its class initializes are kept in preparation. Each test clears Client.calls
 * before the actions it checks, so the assertions see only those actions.
 */
package com.torvolia.seetest.util

import com.experitest.client.Client
import com.torvolia.seetest.map.Map
import org.testng.annotations.BeforeClass
import org.testng.annotations.Test

import javax.xml.xpath.XPathFactory

import static com.torvolia.test.TestSupport.shouldFail
import static org.testng.Assert.*

class MobileTest {
    // Receives every millisecond value passed to Wrapper's static sleep once the replacement
    // metaclass is registered; it is static so the later test can read what class initialization
    // recorded.
    static List<Long> pauses = []
    // Copy of Client.calls taken right after Wrapper's static initializer ran, so the tests' own
    // clear() calls do not empty it.
    static List<List> preparation

    /** Loads Wrapper with its fixed pauses (about ten minutes for a device reboot) only recorded. */
    @BeforeClass
    static void loadWrapper() {
        // Cleared first so the snapshot holds only the calls made by Wrapper's initialization.
        Client.calls.clear()
        // Loads the class without initializing it, so the metaclass can be swapped before any of
        // its static code runs.
        Class wrapper = Class.forName('com.torvolia.seetest.util.Wrapper', false, MobileTest.classLoader)
        def emc = new ExpandoMetaClass(wrapper, true, true)
        // Each sleep(ms) now appends ms to pauses and returns at once, so the long preparation
        // pauses (300000 ms among them) cost nothing.
        emc.static.sleep = { long ms -> pauses << ms }
        emc.initialize()
        GroovySystem.metaClassRegistry.setMetaClass(wrapper, emc)
        // The second forName initializes the class, running its static preparation with the
        // recording sleep already in place.
        Class.forName(wrapper.name, true, wrapper.classLoader)
        preparation = new ArrayList(Client.calls)
    }

    @Test
    void wrapperPreparesTheDeviceAndSendsEachActionToTheAgent() {
        // The first element of each recorded call gives the order of the preparation steps.
        assertEquals(preparation*.getAt(0), ['generateReport', 'setDevice', 'reboot', 'setDevice', 'launch', 'launch',
            'clearDeviceLog', 'applicationClose', 'applicationClose', 'install', 'openDevice'])
        assertEquals(preparation[1], ['setDevice', 'ios_app:iPhone'])
        assertEquals(preparation[9], ['install', 'target/seetest-project/phonetop.ipa', true, false])
        // The recorded values are Longs, so they are turned into ints to equal the Integer
        // literals.
        assertEquals(pauses*.intValue(), [2000, 2000, 300000, 55000, 20000, 200000, 2000, 6000])
        Client.calls.clear()
        Client.typedTexts.clear()
        Wrapper wr = new Wrapper()
        wr.click('css=a')
        wr.nativeClick('Ok', 1)
        wr.elementSendText('name=user', 'ann')
        wr.swipe('Down')
        wr.launch('app', false)
        wr.release('d', true, false, false)
        wr.dragCoordinates(1, 2, 3, 4, 700)
        Wrapper.sendTextStatic('x')
        // The first two entries come from the Wrapper constructor. The rest show the defaults each
        // method adds: click('css=a') becomes zone 'WEB', index 0, count 1, nativeClick uses zone
        // 'NATIVE', and swipe adds 500 and 1000.
        assertEquals(Client.calls, [['setProjectBaseDirectory', 'target/seetest-project'], ['setReporter', 'xml', 'reports', 'test'],
            ['click', 'WEB', 'css=a', 0, 1], ['click', 'NATIVE', 'Ok', 1, 1], ['elementSendText', 'WEB', 'name=user', 0, 'ann'],
            ['swipe', 'Down', 500, 1000], ['launch', 'app', true, false], ['release', 'd', true, false, false],
            ['dragCoordinates', 1, 2, 3, 4, 700], ['sendText', 'x']])
        // These answers come from the recording Client after the actions above; getText gives
        // 'ann', the text sent to name=user.
        assertTrue(wr.isElementFound('name=user'))
        assertFalse(wr.nativeIsElementFound('name=other'))
        assertEquals(wr.getText(), 'ann')
        assertFalse(wr.applicationClose('app'))
        assertFalse(wr.swipeWhileNotFound('Down', 'text=x', true))
        wr.verifyElementFound('name=user')
        // The verify methods throw when the element's found state is not the expected one.
        shouldFail(Exception) { wr.verifyElementFound('name=other') }
        shouldFail(Exception) { wr.verifyElementNotFound('name=user') }
        shouldFail(Exception) { wr.nativeVerifyIn('name=user', 'Up', 'name=other') }
    }

    @Test
    void mobileUtilRunsItsStepsThroughOneWrapper() {
        MobileUtil util = new MobileUtil()
        // Cleared after MobileUtil is built, so only the four steps below are compared.
        Client.calls.clear()
        util.setDeviceAndLaunchApp(Map.device, Map.app)
        util.logInToApp('ann', 'secret')
        util.searchAndtickLeftCheckBoxInList('Apple', Map.chkLeftCheckBox)
        util.setDate('2026', '11', '24')
        // Sleeps are filtered out here and checked on their own below. setDate's parts ('2026',
        // '11', '24') end up as new Date(2026,11,24) in the JavaScript sent through
        // hybridRunJavascript.
        assertEquals(Client.calls.findAll { it[0] != 'sleep' }, [['setDevice', Map.device], ['applicationClose', Map.app],
            ['launch', Map.app, true, true], ['elementSendText', 'WEB', Map.edtUserName, 0, 'ann'],
            ['elementSendText', 'WEB', Map.edtPassword, 0, 'secret'], ['click', 'WEB', 'text=' + Map.btnSignIn, 0, 1],
            ['waitForElementToVanish', 'WEB', Map.maskString, 0, 90000],
            ['swipeWhileNotFound', 'Down', 500, 1000, 'WEB', 'text=Apple', 0, 1000, 8, false],
            ['clickIn', 'WEB', 'text=Apple', 0, 'Left', 'WEB', Map.chkLeftCheckBox, 0, 0, 0, 1],
            ['hybridRunJavascript', '', 0, "var dateItem=Ext.ComponentQuery.query('container[itemId=\"checkinactivity\"] [itemId=\"date\"]')[0];dateItem.setValue(new Date(2026,11,24));"]])
        // find gives the first sleep only; its argument is MobileUtil.gSleepTime.
        assertEquals(Client.calls.find { it[0] == 'sleep' }, ['sleep', MobileUtil.gSleepTime])
        // 'nn' is part of 'ann', the text sent to the user name field; the password field holds
        // 'secret', so 'ann' is not found there.
        assertTrue(util.checkTextInElement(Map.edtUserName, 'nn'))
        assertFalse(util.checkTextInElement(Map.edtPassword, 'ann'))
        assertTrue(util.isTextFoundInList(Map.edtUserName, 'ann'))
        assertTrue(util.nativeIsTextFoundInList(Map.edtUserName, 'ann'))
        // Compiling the mask locator without its 'xpath=' prefix makes a malformed XPath fail this
        // test.
        XPathFactory.newInstance().newXPath().compile(Map.maskString - 'xpath=')
        // shouldFail returns the AssertionError's message, so the exact logOut failure text is
        // compared.
        assertEquals(shouldFail(AssertionError) { util.logOut() }, 'Log Out not successful expected [true] but found [false]')
        assertEquals(util.loadSeeTestPropFile().getProperty('port'), '8889')
        assertEquals(util.loadEnvPropFile().getProperty('app'), Map.app)
        // A properties file that cannot be found gives empty Properties rather than an exception.
        assertTrue(util.loadPropFile('Missing.properties').isEmpty())
    }
}
