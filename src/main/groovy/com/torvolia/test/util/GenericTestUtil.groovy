/*
 * Test helpers for text and timing: date placeholders such as "{CD+2}" in XML node text become a
 * short date that many days from today, and a polling wait calls a closure until it returns true
 * or a deadline passes. Other helpers build time-based unique ids, look up a company id through
 * SQLExecuteSupport, and supply a default closure that only prints the XML. The static block
 * filters stack frames, which shapes the wait's timeout report.
 */
package com.torvolia.test.util

import groovy.time.TimeCategory
import groovy.xml.XmlUtil
import org.codehaus.groovy.runtime.StackTraceUtils

class GenericTestUtil {
  String companyName = "Dummy Company"
  String userName = "Dummy User"
  /**
   * Groups are prefix, signed day offset and suffix; "Ship {CD+2} now" gives "Ship ", "+2" and "
   * now".
   */
  static final String CURRENT_DATE_PATTERN = /(.*)\{[\s]*CD[\s]*([-+][\s0-9]+?)[\s]*\}(.*)/
  static final String UNIQ_TC_ID_SUFFIX_FORMAT = "yyyyMMdd-HHmmss"
  static final String SHORT_DTTM_FORMAT = "M/d/yy HH:mm"
  static final String DATE_ONLY_FORMAT = "M/d/yy"

  static {
    // Keep only frames from non-library classes in sanitized stack traces
    StackTraceUtils.addClassTest { className ->
      !["org.", "java.", "sun.", "groovy."].any { className.startsWith(it) }
    }
  }

  /**
   * A null or empty objId yields only the millisecond timestamp; otherwise "objId_" comes before
   * it.
   */
  static getUniqueIdFor(String objId = "") {
    "${objId ? objId + '_' : ''}${System.currentTimeMillis()}"
  }

  static replaceDatePlaceHoldersInAllChildElements_new(root) {
    def modifiedKeyVal = [:]
    //Modify the dates
    // Leaf elements only: a parent's text() holds its children's text too, and replacing its
    // value would drop the children.
    def allTxmlDateElements = root.'**'.findAll{
        (it instanceof Node) && !it.children().any { it instanceof Node } && (it.text() =~ CURRENT_DATE_PATTERN).matches() }
    allTxmlDateElements.each { node ->
      String replacedDateStr = replaceDatePlaceHoldersInString(node.text())
      node.value = replacedDateStr
      //To handle duplicate keys appending a number
      def propertiesKey
      def nodeName = node.name()
      def indx =  modifiedKeyVal.keySet().grep(~/${nodeName}.*/).size()
      propertiesKey = "${nodeName}${indx > 0 ? -(indx+1) : ''}"
      modifiedKeyVal[propertiesKey as String]=node.value()
    }
    // Map of node name to its replaced text; nodes sharing a name get the keys name, name-2, ...
    modifiedKeyVal
  }

  static replaceDatePlaceHoldersInString(String str) {
    def retVal = str
    def matcher = (str =~ CURRENT_DATE_PATTERN )
    if(matcher) {
      assert matcher[0].size() == 4 : "Date format in txml incorrect for ${str}"
      // Strips whitespace and plus signs, so "+ 5" becomes 5 while "-3" stays -3.
      int diffDays = matcher[0][2].replaceAll("[\\s+]+","") as int
      String remainder = ''
      if(matcher[0].size() > 2) {
        remainder = matcher[0][3]
      }
      // Groovy's Date plus an int adds whole days.
      def date = new Date() + diffDays
      retVal = ("${matcher[0][1]}${date.format(DATE_ONLY_FORMAT)}${remainder}" as String)
    }
    retVal
  }

  /**
   * General utility to perform busy wait with given timeout and poll time.
   * Default poll rate is one second and no default for timeout.
   *
   * @return the duration of wait in *seconds*
   */
  static waitForConditionWithTimeout(int timeOutInSecs, Closure  closure={return false},int pollIntervalInSec=1){
    waitForConditionWithTimeout(timeOutInSecs,null,closure,pollIntervalInSec)
  }

  /**
     * General utility to perform busy wait with given timeout and poll time.
     * Default poll rate is one second and no default for timeout.
     *
     * @return the duration of wait in *seconds*
     */
  static waitForConditionWithTimeout(int timeOutInSecs,String assertionMessage,Closure  closure,int pollIntervalInSec=1){
    def waitEndTime = null
    use(TimeCategory){
      waitEndTime = timeOutInSecs.seconds.from.now
    }

    boolean exitConditionSatisfied = false
    def startTime = new Date()
    // A timeout of zero or less never runs the closure, so the wait reports a timeout at once.
    while(new Date().before(waitEndTime)){
      exitConditionSatisfied = closure.call()
      if(exitConditionSatisfied){
        break
      }else{
        // Sleeping after a false result can carry the wait past the deadline by up to one poll
        // interval.
        sleep( pollIntervalInSec * 1000)
      }
    }
    def endTime = new Date()
    def duration = null
    use(TimeCategory){
      duration = (endTime - startTime).toMilliseconds().intdiv(1000) as int
    }
    if(!exitConditionSatisfied){
      // Only a message makes a timeout fail; without one it prints the caller's last sanitized
      // frame and returns normally.
      if(assertionMessage){
        throw StackTraceUtils.sanitize(new AssertionError("GenericTestUtil.waitForConditionWithTimeout()::Timed out waiting ${timeOutInSecs} seconds :: ${assertionMessage}", null))
      }else{
        def stackElementArr = StackTraceUtils.sanitize(new Exception()).stackTrace
        println("GenericTestUtil.waitForConditionWithTimeout():: Timed out in ${duration} seconds :: ${stackElementArr[-1]}")
      }
    }
    duration
  }

  def getCompanyId(String companyNameStr) {
    def companyId = null
    use(SQLExecuteSupport) {
      def resultListOfList = SQLExecuteSupport.executeQuery("""select company_id from company where company_name='${companyNameStr}'""", 1)
      // Exactly one matching row is required; zero or duplicate company names fail the assertion.
      assert resultListOfList.size() == 1 : " Company ${companyNameStr} does not exist"
      companyId = resultListOfList[0][0]
    }
    companyId
  }

  /**
   * Default closure that serializes the root and prints it.
   */
  def getTXMLProcessorClosure() {
    { root ->
      String finalXml = XmlUtil.serialize(root)
      println properties
      println "DEFAULT IMPL FROM GenericTestUtil. Product specific override required. txml:\n ${finalXml}"
    }
  }

  static void main(String ... args){
    // The default closure never returns true, so this call waits the full ten seconds and prints a
    // timeout.
    waitForConditionWithTimeout(10)
    waitForConditionWithTimeout(10){use(SQLExecuteSupport){SQLExecuteSupport.executeQuery("""select COL1 from TABLE1 where COL1>10""", 1).size() >0 }}
  }
}
